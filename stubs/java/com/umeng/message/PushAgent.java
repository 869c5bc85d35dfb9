// Stand-in for the Umeng push SDK's PushAgent: keeps the enabled state, receives no pushes.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;
	private boolean enabled;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void enable() {
		enabled = true;
	}

	public void enable(IUmengCallback callback) {
		enable();
		callback.onSuccess();
	}
}
