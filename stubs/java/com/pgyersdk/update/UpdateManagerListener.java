// Stand-in for the Pgyer update SDK's UpdateManagerListener.
package com.pgyersdk.update;

public abstract class UpdateManagerListener {

	public abstract void onUpdateAvailable(String result);

	public abstract void onNoUpdateAvailable();
}
