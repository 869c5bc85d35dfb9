/*
 * Shows a list of users that a person follows (type 0) or that follow them (any other type), for
 * either the signed-in account or another user. The intent's "type" and "userid" extras pick the
 * title and the server endpoint. A GET request's JSON reply is turned into UserBean rows and
 * appended to the list behind the adapter. A tapped row's position is kept so that a later
 * DelFocusEvent from the EventBus can drop that row.
 */
package com.jaldavan.wybz.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.MyFollowAdapter;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.http.MyRequest;
import com.jaldavan.wybz.http.RequestInterface;
import com.jaldavan.wybz.ui.BaseListActivity;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.annotation.ViewInject;
import com.jaldavan.wybz.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注/粉丝
 */
@ContentView(R.layout.activity_listview_default)
public class MyFollowActivity extends BaseListActivity {
	@ViewInject(R.id.ll_loading)
	LinearLayout ll_loading;
	@ViewInject(R.id.ll_nodata)
	LinearLayout ll_nodata;
	@ViewInject(R.id.listview)
	ListView mListView;
	
	/**
	 * 0 means follows; any other value means fans. Read from the intent extras in initData.
	 */
	int type;
	MyFollowAdapter mAdapter;
	List<UserBean> fovBeanList;
	List<UserBean> mList;
	String userid;
	/**
	 * Position of the last tapped row; the event handler removes this index.
	 */
	int selectPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	/**
	 * The row to remove is the one tapped last. If selectPos is out of range, the exception is
	 * only printed and the list stays as it was.
	 */
	public void onEventMainThread(Event.DelFocusEvent event) {
		// Only a row of my own follows goes when its user is no longer followed.
		if (type != 0 || !userid.equals(userId)) return;
		try{
			mList.remove(selectPos);
			mAdapter.notifyDataSetChanged();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void initView() {
		// Registered here and unregistered in onDestroy, so events are only delivered while the
		// activity exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public void initEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserBean bean = mList.get(position);
				selectPos = position;
				Intent intent = new Intent(MyFollowActivity.this,
						UserInfoActivity.class);
				intent.putExtra("authorid", bean.getUserid());
				startActivity(intent);
				overridePendingTransition(R.anim.right_in_anim,
						R.anim.left_out_anim);
			}
		});

	}

	@Override
	public void initData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			type = b.getInt("type", 0);
			userid = b.getString("userid");
		}
		fovBeanList = new ArrayList<UserBean>();
		mList = new ArrayList<UserBean>();
		mAdapter = new MyFollowAdapter(this, mList, type);
		mListView.setAdapter(mAdapter);
		
		// When the userid extra equals the inherited userId, the title reads "my follows" or "my
		// fans"; otherwise it reads plain "follows" or "fans".
		if (userid.equals(userId)) {
			tv_center.setText((type == 0) ? "我的关注"
					: "我的粉丝");
		} else {
			tv_center.setText((type == 0) ? "关注" : "粉丝");
		}

		loadData();
	}

	void loadData() {
		String flag = "";
		if (type == 0) {
			flag = "myfocus";
		} else
			flag = "myfans";

		String params;
		// Own list: one id plus flag. Someone else's list: both ids. For example, type 1 for
		// another user gives
		// /getotherfocusfans.php?userid=<userId>&otheruserid=<userid>&flag=myfans.
		if (userid.equals(userId)) {
			 params = "/getfocusfans.php?userid="
					+ userid
					+ "&flag=" + flag;
		}else{
			 params = "/getotherfocusfans.php?userid="
					+ userId 
					+ "&otheruserid=" + userid
					+ "&flag=" + flag;
		}
		MyRequest.RequestGet(context, params,
				new RequestInterface() {

					@Override
					public void onMyError(String values) {
					}

					@Override
					public void onMySuccess(String values) {
						loadDataSuccess(values);
					}

					@Override
					public void onLoadingStart() {
						showLoading(ll_loading);
					}

					@Override
					public void onLoadingFinish() {
						disMissLoading();
					}
				});
	}

	@Override
	public void loadDataSuccess(String result) {
		try {
			JSONObject resultObj = new JSONObject(result);
			int errorCode = resultObj.getInt("errorcode");
			// Any nonzero errorcode leaves the list unchanged. The items array sits at
			// data.info.resultlist.items.
			if (errorCode == 0) {
				String strObj = resultObj.getJSONObject("data")
						.getJSONObject("info").getJSONObject("resultlist")
						.getString("items");
				
				fovBeanList = new Gson().fromJson(strObj,
						new TypeToken<List<UserBean>>() {
						}.getType());
				
				// Remember which users the logged-in user follows
				if(userid.equals(PreferencesUtils.getUserId(context)) && type == 0){
					for (UserBean userBean : fovBeanList) {
						// Stores an "iscancel"+id flag set to true for each user the account
						// follows, keyed per followed user.
						PreferencesUtils.putBoolean("iscancel"+userBean.getUserid(), true, context);
					}
				}
				// Appends rather than replaces, so rows already in mList stay. The no-data view is
				// shown only when the combined list is empty.
				mList.addAll(fovBeanList);
				mAdapter.notifyDataSetChanged();
				
				if (mList.size() == 0)
					ll_nodata.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
