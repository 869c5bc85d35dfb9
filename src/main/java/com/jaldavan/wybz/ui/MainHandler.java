package com.jaldavan.wybz.ui;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.bean.PageBean;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The home feed on the main thread: 1 the home page (ads, the hot set, the first page of newest
 * works), 2 another hot set, 3 the next page of newest works, 4 the ad pager's turn; -1 a failed
 * request, which ends whichever was loading.
 */
final class MainHandler extends Handler {

	private static final Type LIST = new TypeToken<List<MusicBean>>() {
	}.getType();
	private final Gson gson = new Gson();
	private final MainFragment fragment;

	MainHandler(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4:
			// 轮播：最后一页之后回到第一页
			if (fragment.adAdapter.getCount() != 0) {
				fragment.adPager.setCurrentItem((fragment.adPager.getCurrentItem() + 1) % fragment.adAdapter.getCount());
			}
			return;
		case 1:
			fragment.loading = false;
			fragment.refreshLayout.setRefreshing(false);
			break;
		case 3:
			fragment.loadingMore = false;
			break;
		case -1:
			fragment.loading = false;
			fragment.loadingMore = false;
			fragment.refreshLayout.setRefreshing(false);
			break;
		}
		if (msg.what == -1 || !ParseUtils.checkCode((String) msg.obj)) {
			ToastUtils.toast(fragment.getActivity(), "加载失败");
			return;
		}
		try {
			JSONObject info = new JSONObject((String) msg.obj).getJSONObject("data").getJSONObject("info");
			if (msg.what == 1) {
				// the pager turns from the first home page on, once
				if (fragment.adAdapter.getCount() == 0) {
					fragment.schedulePolling();
				}
				fragment.adAdapter.setData(list(info, "bannerlist"));
				fragment.gridAdapter.setData(list(info, "hotlist"));
				fragment.listAdapter.setData(list(info, "newestlist"));
			} else if (msg.what == 2) {
				fragment.gridAdapter.setData(list(info, "worklist"));
				return;
			} else {
				fragment.listAdapter.addData(list(info, "worklist"));
			}
			// the next page's start, "-1" after the last
			fragment.page = gson.fromJson(info.getString("page"), PageBean.class);
		} catch (JSONException e) {
			ToastUtils.toast(fragment.getActivity(), "加载失败");
		}
	}

	private List<MusicBean> list(JSONObject info, String name) throws JSONException {
		return gson.fromJson(info.getJSONObject(name).getString("items"), LIST);
	}
}
