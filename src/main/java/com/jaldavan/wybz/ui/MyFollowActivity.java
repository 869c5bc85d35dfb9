/*
 * Lists either the users someone follows or their fans. The "type" extra chooses which (0 for
 * follows, anything else for fans), and the "userid" extra says whose. initData builds the request
 * URL, parses the reply with Gson into UserBean items and appends them to mList, which the adapter
 * displays. Tapping a row remembers its index and opens UserInfoActivity. When an EventBus
 * DelFocusEvent later arrives on the main thread, the row at that index can be removed from the
 * own-follows list. Registration with EventBus in onCreate is undone in onDestroy.
 */
package com.jaldavan.wybz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.MyFollowAdapter;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFollowActivity extends BaseActivity {

	private ListView mListView;

	/**
	 * Result of the latest parse; mList is the list the adapter reads.
	 */
	private List<UserBean> fovBeanList;

	private MyFollowAdapter mAdapter;
	private int type;
	private String userid;

	private List<UserBean> mList;
	private int selectPos;// 当前选中的用户位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfollow);
		// Registered before loading, so events posted while this screen exists reach
		// onEventMainThread.
		EventBus.getDefault().register(this);
		initView();
		initEvent();
		initData();
	}

	public void onEventMainThread(Event.DelFocusEvent event) {
		// Only a row of my own follows goes when its user is no longer followed.
		if (type != 0 || !userid.equals(userId)) return;
		// Removes the row at selectPos, the last row tapped, on the assumption that the event
		// refers to that user. An index out of range is caught and printed instead of crashing.
		try {
			mList.remove(selectPos);
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so EventBus stops holding and calling this finished activity.
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listView);
	}

	private void initEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mList directly, because this list has no header rows.
				UserBean userBean = mList.get(position);
				selectPos = position;
				Intent intent = new Intent(MyFollowActivity.this,
						UserInfoActivity.class);
				intent.putExtra("authorid", userBean.getUserid());
				intent.putExtra("author", userBean.getName());
				intent.putExtra("headurl", userBean.getHeadurl());
				startActivity(intent);
			}
		});
	}

	private void initData() {
		showPd();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, type stays 0 and userid stays null, and the userid.equals calls
			// below need it. Callers must therefore pass "userid".
			type = bundle.getInt("type", 0);
			userid = bundle.getString("userid");
		}
		fovBeanList = new ArrayList<UserBean>();
		mList = new ArrayList<UserBean>();
		mAdapter = new MyFollowAdapter(MyFollowActivity.this, mList, type);
		mListView.setAdapter(mAdapter);
		String flag;
		// flag tells the server which of the two lists to return.
		if (type == 0) {
			flag = "myfocus";
		} else {
			flag = "myfans";
		}
		if (userid.equals(PreferencesUtils.getUserId(context))) {// 自己的账号
			tv_center.setText(type == 0 ? "我的关注" : "我的粉丝");
		} else {// 别人的账号
			tv_center.setText(type == 0 ? "关注" : "粉丝");
		}
		String myid = PreferencesUtils.getUserId(context);
		final String url;
		// Own lists pass just the user id; another user's lists also send the viewer's id. For
		// example, viewer 7 looking at the fans of 42 requests
		// "/getotherfocusfans.php?userid=7&otheruserid=42&flag=myfans".
		if (userid.equals(myid)) {// 我的好友
			url = "/getfocusfans.php?userid=" + userid + "&flag=" + flag;
		} else {// 其他好友
			url = "/getotherfocusfans.php?userid=" + myid + "&otheruserid="
					+ userid + "&flag=" + flag;
		}
		MyHttpClient.get(url, null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The progress dialog is closed on both outcomes.
				cancelPd();
				ToastUtils.toast(context, "load fail!");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				cancelPd();
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					int errorcode = jsonObject.getInt("errorcode");
					// The items sit at data.info.resultlist.items. Any non-zero error code leaves
					// the list empty and shows no message.
					if (errorcode == 0) {
						String data = jsonObject.getJSONObject("data")
								.getJSONObject("info")
								.getJSONObject("resultlist").getString("items");
						fovBeanList = new Gson().fromJson(data,
								new TypeToken<List<UserBean>>() {
								}.getType());
						// For the user's own follows list, each user gets a true "iscancel"
						// preference keyed by id, for example "iscancel42" for user 42.
						if (userid.equals(PreferencesUtils.getUserId(context))
								&& type == 0) {
							for (UserBean userBean : fovBeanList) {
								PreferencesUtils.putBoolean("iscancel"
										+ userBean.getUserid(), true, context);
							}
						}
						// Appended rather than replaced. mList is the instance the adapter was
						// built with, so notifyDataSetChanged shows the new rows.
						mList.addAll(fovBeanList);
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
