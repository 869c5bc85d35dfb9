/*
 * Shows two kinds of song templates: a hot list in a ListView and DIY templates in a ViewPager,
 * and plays a preview of each template's audio. Both lists load over HTTP in initData. The
 * callbacks pass the raw response to mHandler, which parses it on the main thread and feeds the
 * adapters. A play request runs on a pool thread that downloads the audio into a cache file, waits
 * a second, then sends mHandler a message carrying the item id. The canPlay flag decides whether
 * such a late message still starts playback: user actions and onStart set it, and onPause clears
 * it.
 */
package com.jaldavan.wybz.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.DiyAdapter;
import com.jaldavan.wybz.adapter.TemplateAdapter;
import com.jaldavan.wybz.bean.TemplateBean;
import com.jaldavan.wybz.common.ITemplateMusicListener;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.MyThreadPool;
import com.jaldavan.wybz.common.PlayMediaInstance;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.HttpUtils;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import java.util.List;

import org.apache.http.Header;

public class MakeSongActivity extends BaseActivity implements
		View.OnClickListener {
	private DiyAdapter diyAdapter;
	private TemplateAdapter templateAdapter;
	private ListView hotLv;
	private View topView;
	private View diyView;
	private TextView hot1Tv;
	private TextView diy1Tv;
	private TextView hot2Tv;
	private TextView diy2Tv;
	private ImageView leftIv;
	private TextView makeTv;
	private ImageView rightIv;
	private ViewPager typeVp;
	private ToastUtils toastUtils = new ToastUtils(this);

	/**
	 * Parsed hot templates, replaced as a whole each time message 1 arrives.
	 */
	private List<TemplateBean> templateList;
	/**
	 * Parsed DIY templates. Index i matches pager page i, which the page listener, the make button
	 * and onStart rely on when they call get with the current page.
	 */
	private List<TemplateBean> diyList;
	/**
	 * Checked when a download finishes. It is true after a user play request, a page change or
	 * onStart, and false after onPause, so audio fetched in the background stays silent once the
	 * screen is paused.
	 */
	private boolean canPlay = false;
	private Context context = this;

	/**
	 * Runs on the main thread. It receives the HTTP results (what 1 and 2, with the raw response
	 * string in obj) and the play requests from the download tasks (what 0 for DIY, 3 for hot,
	 * with the item id in obj).
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 热门模板列表数据
				if (msg.obj != null) {
					templateList = ParseUtils.parseTemplateList(msg.obj
							.toString());
					templateAdapter.setData(templateList);
				}
				break;
			case 2:// diy模板列表数据
				if (msg.obj != null) {
					diyList = ParseUtils.parseTemplateList(msg.obj.toString());
					diyAdapter.setData(MakeSongActivity.this, diyList);
					// Starts a preview of the first DIY template; playDiyMusic does nothing unless
					// the DIY panel is showing.
					if (diyList.size() > 0)
						playDiyMusic(diyList.get(0));
				}
				break;
			case 0:// 播放DIY模板
				// Stops whatever is playing before the canPlay check, so even a request the gate
				// blocks silences the previous preview.
				stopMusic();
				if (msg.obj != null) {
					if (canPlay) {
						// Passes the same "diytype_" prefix that playDiyMusic used for the cache
						// path, together with the item id.
						PlayMediaInstance.getInstance().setData("diytype_",
								msg.obj.toString());
					}
				}
				break;
			case 3:// 播放模板
				stopMusic();
				if (msg.obj != null) {
					if (canPlay) {
						PlayMediaInstance.getInstance().setData("template_",
								msg.obj.toString());
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_makesong);
		PushAgent.getInstance(context).onAppStart();
		setActivityTitle("我的创作");

		hotLv = (ListView) findViewById(R.id.song_lv_hot);
		topView = findViewById(R.id.song_layout_top);
		diyView = findViewById(R.id.song_layout_diy);
		hot1Tv = (TextView) findViewById(R.id.song_tv_hot1);
		diy1Tv = (TextView) findViewById(R.id.song_tv_diy1);
		hot2Tv = (TextView) findViewById(R.id.song_tv_hot2);
		diy2Tv = (TextView) findViewById(R.id.song_tv_diy2);
		makeTv = (TextView) findViewById(R.id.song_tv_make);
		leftIv = (ImageView) findViewById(R.id.song_iv_left);
		rightIv = (ImageView) findViewById(R.id.song_iv_right);
		typeVp = (ViewPager) findViewById(R.id.song_vp_type);

		hot1Tv.setOnClickListener(this);
		diy1Tv.setOnClickListener(this);
		hot2Tv.setOnClickListener(this);
		diy2Tv.setOnClickListener(this);
		makeTv.setOnClickListener(this);
		leftIv.setOnClickListener(this);
		rightIv.setOnClickListener(this);

		hotLv.setHeaderDividersEnabled(false);
		// Two header rows sit above the templates, so list positions 0 and 1 are headers and the
		// first template is at position 2.
		hotLv.addHeaderView(getHeaderView());
		hotLv.addHeaderView(getHeaderView2());

		templateAdapter = new TemplateAdapter(this, R.layout.item_make_hot);
		// Row play buttons route here. onPlayMusic opens the canPlay gate before starting the
		// download, so the message that comes back is allowed to play.
		templateAdapter.setITemplateMusicListener(new ITemplateMusicListener() {

			@Override
			public void onPlayMusic(TemplateBean tb) {
				canPlay = true;
				playTemplateMusic(tb);
			}

			@Override
			public void onStopMusic() {
				stopMusic();
			}
		});
		hotLv.setAdapter(templateAdapter);

		diyAdapter = new DiyAdapter();
		typeVp.setAdapter(diyAdapter);

		hotLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The floating top bar appears only once the first header has scrolled away. With
				// firstVisibleItem 0 it is hidden; with 1 or more it is shown. The visibility
				// checks avoid setting the same state again on every scroll callback.
				if (firstVisibleItem == 0) {
					if (topView.getVisibility() == View.VISIBLE)
						topView.setVisibility(View.GONE);
				} else {
					if (topView.getVisibility() == View.GONE)
						topView.setVisibility(View.VISIBLE);
				}
			}
		});

		typeVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int position,
					float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(final int position) {
				// 切换页面后延时一秒播放当前DIY模板
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						canPlay = true;
						playDiyMusic(diyList.get(position));
					}
				}, 1000);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		initData();
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		/** 热门模板列表数据 */
		MyHttpClient.get(MyHttpClient.getHotTemplateUrl(), null,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Only the raw body is passed on; parsing happens in mHandler on the main
						// thread.
						mHandler.sendMessage(mHandler.obtainMessage(1,
								responseString));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mHandler.sendEmptyMessage(-1);
					}
				});

		/** diy模板列表数据 */
		MyHttpClient.get(MyHttpClient.getDiyTemplateUrl(), null,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						mHandler.sendMessage(mHandler.obtainMessage(2,
								responseString));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mHandler.sendEmptyMessage(-2);
					}
				});
	}

	private View getHeaderView() {
		// Inflated with no parent. Its hot and DIY images share this activity's onClick with the
		// buttons in the layout.
		View headerView = getLayoutInflater().inflate(R.layout.view_header_song,
				null);
		headerView.findViewById(R.id.song_iv_hot).setOnClickListener(this);
		headerView.findViewById(R.id.song_iv_diy).setOnClickListener(this);
		return headerView;
	}

	private View getHeaderView2() {
		View headerView = getLayoutInflater().inflate(
				R.layout.view_header_song2, null);
		headerView.findViewById(R.id.song_tv_hot).setOnClickListener(this);
		headerView.findViewById(R.id.song_tv_diy).setOnClickListener(this);
		return headerView;
	}

	@Override
	public void onClick(View v) {
		// Each action has four entry points: the two in-layout tabs and one button in each list
		// header, so tapping any of them acts the same.
		switch (v.getId()) {
		case R.id.song_tv_hot1:
		case R.id.song_tv_hot2:
		case R.id.song_iv_hot:
		case R.id.song_tv_hot:
			showHotView();
			break;
		case R.id.song_tv_diy1:
		case R.id.song_tv_diy2:
		case R.id.song_iv_diy:
		case R.id.song_tv_diy:
			// Every DIY entry point only shows a notice here.
			toastUtils
					.toast_short(this, "DIY通道暂未开启，敬请期待！！");
			break;
		case R.id.song_iv_left:
			// Paging stays within bounds. With three pages, left at page 0 and right at page 2 do
			// nothing.
			if (typeVp.getCurrentItem() > 0)
				typeVp.setCurrentItem(typeVp.getCurrentItem() - 1);
			break;
		case R.id.song_iv_right:
			if (typeVp.getCurrentItem() < diyAdapter.getCount() - 1)
				typeVp.setCurrentItem(typeVp.getCurrentItem() + 1);
			break;
		case R.id.song_tv_make:
			// Ignored until the DIY list has loaded with a template. The current pager page picks
			// the template whose id goes to DiyActivity.
			if (diyList != null && diyList.size() > 0) {
				Intent intent = new Intent(this, DiyActivity.class);
				intent.putExtra("id",
						diyList.get(typeVp.getCurrentItem()).getItemid());
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Stops the preview before hiding the DIY panel, because playback is not tied to which panel
	 * is visible.
	 */
	private void showHotView() {
		stopMusic();
		hotLv.setVisibility(View.VISIBLE);
		diyView.setVisibility(View.GONE);
	}

	private void showDiyView() {
		stopMusic();
		diyView.setVisibility(View.VISIBLE);
		hotLv.setVisibility(View.GONE);
		// Resets the hidden list to its first row.
		hotLv.setSelection(0);
		if (diyList != null && diyList.size() > 0)
			playDiyMusic(diyList.get(typeVp.getCurrentItem()));
	}

	private void playTemplateMusic(final TemplateBean tb) {
		// Ignores requests while the hot list is hidden, so a row callback cannot start audio
		// behind the DIY panel.
		if (hotLv.getVisibility() == View.VISIBLE) {
			stopMusic();
			MyThreadPool.getInstance().doTask(new Runnable() {
				@Override
				public void run() {
					try {
						// The cache path is keyed by "template_" plus the item id, so each
						// template has its own file. For example, item 15 maps to the name built
						// from "template_15".
						String playurl = FileUtils
								.getMusicCachePath("template_"
										+ tb.getItemid());
						boolean result = FileUtils.saveFile(
								playurl,
								HttpUtils
										.getInputStreamFormUrl(tb
												.getPlayurl()));
						// If saving fails, nothing is sent and no playback starts. Exceptions from
						// the download or the sleep are printed and also end the task.
						if (result) {
							// 延时一秒后再播放: waits here, on the pool thread, not on the main one
							Thread.sleep(1000);
							mHandler.sendMessage(mHandler
									.obtainMessage(3, tb.getItemid()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void playDiyMusic(final TemplateBean tb) {
		if (diyView.getVisibility() == View.VISIBLE) {
			stopMusic();
			templateAdapter.initView();
			MyThreadPool.getInstance().doTask(new Runnable() {
				@Override
				public void run() {
					try {
						// DIY previews use the "diytype_" prefix, so a DIY item and a hot item
						// with the same id get separate cache paths.
						String playurl = FileUtils
								.getMusicCachePath("diytype_"
										+ tb.getItemid());
						boolean result = FileUtils.saveFile(
								playurl,
								HttpUtils
										.getInputStreamFormUrl(tb
												.getPlayurl()));
						if (result) {
							// 延时一秒后再播放: waits here, on the pool thread, not on the main one
							Thread.sleep(1000);
							mHandler.sendMessage(mHandler
									.obtainMessage(0, tb.getItemid()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 停止当前播放的音乐
	 */
	private void stopMusic() {
		// Shared by every switch: both play paths, the handler's play branches, panel changes and
		// onPause.
		PlayMediaInstance.getInstance().stopMediaPlay();
	}

	@Override
	protected void onPause() {
		// The gate is cleared before stopping, so a download that finishes after the pause posts a
		// message that mHandler then ignores.
		canPlay = false;
		stopMusic();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops any visible toast once the screen is no longer shown.
		toastUtils.cancelToast();
	}

	@Override
	protected void onStart() {
		// Reopens the gate first, so the DIY preview restarted below can pass the check in
		// mHandler.
		canPlay = true;
		super.onStart();
		if (diyView.getVisibility() == View.VISIBLE) {
			playDiyMusic(diyList.get(typeVp.getCurrentItem()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
