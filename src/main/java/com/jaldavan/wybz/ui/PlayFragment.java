/*
 * Drives the playback screen by binding to and starting PlayService, then mirroring the service's
 * current track into the views. A Timer ticks every second: it posts message 6 to mHandler for the
 * elapsed time, sets the seek bar, and reloads the display when the service's track title no
 * longer matches the title shown. Taps on play/pause, previous and next go to the binder. Like,
 * favorite, comment and download send requests, and each callback posts a code to mHandler:
 * positive on success, usually with the response text, negative on failure; mHandler turns these
 * into view updates or toasts. setItemid has to run first so a binder exists, and hiding the
 * fragment stops the timer while showing it restarts it.
 */
package com.jaldavan.wybz.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.CommentAdapter;
import com.jaldavan.wybz.bean.CommentBean;
import com.jaldavan.wybz.bean.FovBean;
import com.jaldavan.wybz.bean.MusicDetailBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.MyCommon;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.MyImageLoader;
import com.jaldavan.wybz.common.MyThreadPool;
import com.jaldavan.wybz.service.PlayService;
import com.jaldavan.wybz.utils.ActivityUtils;
import com.jaldavan.wybz.utils.FileUtils;
import com.jaldavan.wybz.utils.HttpUtils;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.SystemUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.ui.widget.dialog.CommentDialog;
import com.jaldavan.wybz.ui.widget.dialog.CommentDialog.ICommentListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Silences the lint warning for the anonymous Handler subclass in mHandler, which holds an
 * implicit reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class PlayFragment extends BasePlayFragment implements OnClickListener {

	private ImageView ppIv, picIv, nextIv, preIv, downloadIv, xingIv, lovev,
			commentIv,fov1Iv, fov2Iv, fov3Iv, fov4Iv, fovMoreIv;

	private RelativeLayout rl_back;

	private TextView titleTv, authorTv, xingTv, loveTv, readTv, lyricsTv,
			starttimeTv, endtimeTv, commentTv, timeTv, shareTv;

	private SeekBar progressSb;

	private PlayService.MusicBinder musicBinder;
	/**
	 * Created on the first setItemid call and then reused, so later calls only replace the id and
	 * from extras and start the service again without binding a second time.
	 */
	private Intent serviceIntent;
	/**
	 * Track shown on screen, replaced by updateData and by the timer; every network action checks
	 * it first and does nothing, or toasts for download, while it is null.
	 */
	private MusicDetailBean currMdb;

	/**
	 * Null means no poll is running; startTimer and closeTimer use that marker so at most one
	 * Timer exists at a time.
	 */
	private Timer timer;
	
	private ListView commentLv;
	private CommentAdapter commentAdapter;

	/**
	 * X position of the last ACTION_DOWN on the root view, compared on ACTION_UP to detect a
	 * rightward swipe.
	 */
	private float downX;
	
	/**
	 * Built on the first comment tap and reused afterwards; mHandler case 7 dismisses and clears
	 * it.
	 */
	private CommentDialog commentDialog;

	/** 连接服务的管理 **/
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// musicBinder stays null until this runs. The timer tick and the previous, play and next
			// taps check for null before using it.
			musicBinder = (PlayService.MusicBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reports an app start to the Umeng push SDK each time the view is created.
		PushAgent.getInstance(getActivity()).onAppStart();
		// Inflated without a parent, so the root element's layout parameters from the XML are not
		// resolved against container.
		final View rootView = inflater.inflate(R.layout.fragment_play, null);
		authorTv = (TextView) rootView.findViewById(R.id.play_tv_author);
		readTv = (TextView) rootView.findViewById(R.id.play_tv_read);
		titleTv = (TextView) rootView.findViewById(R.id.play_tv_title);

		ppIv = (ImageView) rootView.findViewById(R.id.play_iv_pp);
		picIv = (ImageView) rootView.findViewById(R.id.play_iv_pic);
		preIv = (ImageView) rootView.findViewById(R.id.play_iv_pre);
		nextIv = (ImageView) rootView.findViewById(R.id.play_iv_next);
		rl_back = (RelativeLayout) rootView.findViewById(R.id.rl_back);

		downloadIv = (ImageView) rootView.findViewById(R.id.play_iv_download);

		xingTv = (TextView) rootView.findViewById(R.id.play_tv_xing);
		xingIv = (ImageView) rootView.findViewById(R.id.play_iv_xing);
		loveTv = (TextView) rootView.findViewById(R.id.play_tv_love);
		lyricsTv = (TextView) rootView.findViewById(R.id.play_tv_lyrics);

		progressSb = (SeekBar) rootView.findViewById(R.id.play_sb_progress);

		starttimeTv = (TextView) rootView.findViewById(R.id.play_tv_starttime);
		endtimeTv = (TextView) rootView.findViewById(R.id.play_tv_endtime);

		commentTv = (TextView) rootView.findViewById(R.id.play_tv_comment);
		timeTv = (TextView) rootView.findViewById(R.id.play_tv_time);

		fov1Iv = (ImageView) rootView.findViewById(R.id.play_iv_fov1);
		fov2Iv = (ImageView) rootView.findViewById(R.id.play_iv_fov2);
		fov3Iv = (ImageView) rootView.findViewById(R.id.play_iv_fov3);
		fov4Iv = (ImageView) rootView.findViewById(R.id.play_iv_fov4);
		fovMoreIv = (ImageView) rootView.findViewById(R.id.play_iv_fovmore);

		commentIv = (ImageView) rootView.findViewById(R.id.play_iv_comment);
		commentLv = (ListView) rootView.findViewById(R.id.play_lv_comment);
		shareTv = (TextView) rootView.findViewById(R.id.play_tv_share);

		// Tapping the avatar opens the author's profile with the current track's author fields,
		// and does nothing before a track is loaded.
		picIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currMdb != null) {
					Intent intent = new Intent(getActivity(),
							UserInfoActivity.class);
					intent.putExtra("authorid", currMdb.getAuthorid());
					intent.putExtra("author", currMdb.getAuthor());
					intent.putExtra("headurl", currMdb.getHeadurl());
					getActivity().startActivity(intent);
				}
			}
		});

		// All other controls share onClick, which dispatches on the view id.
		rl_back.setOnClickListener(this);
		xingIv.setOnClickListener(this);
		loveTv.setOnClickListener(this);
		ppIv.setOnClickListener(this);
		preIv.setOnClickListener(this);
		nextIv.setOnClickListener(this);
		downloadIv.setOnClickListener(this);
		commentIv.setOnClickListener(this);
		shareTv.setOnClickListener(this);

		commentAdapter = new CommentAdapter(getActivity(), R.layout.item_comment);
		commentLv.setAdapter(commentAdapter);

		// 向右滑动超过100像素时关闭播放页
		rootView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking drops the pointer-index bits so multi-touch actions still compare equal
				// to DOWN and UP.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					float dlt = event.getX() - downX;
					// For example, down at x=50 and up at x=180 gives 130, which exceeds 100 and
					// closes the page; short or leftward swipes only log.
					if (dlt > 100) {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.right_slide_exit);
						rootView.startAnimation(animation);
						// The listener hides the fragment as soon as the exit animation starts and
						// pops the back stack when it ends.
						animation
								.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
										getFragmentManager()
												.beginTransaction()
												.hide(PlayFragment.this).commit();
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										getFragmentManager().popBackStack();
									}
								});
					} else {
						Log.d("TAG_left", "left");
					}
					break;
				}
				// Returning true consumes every touch on the root, which is what lets ACTION_UP
				// arrive after ACTION_DOWN.
				return true;
			}

		});

		return rootView;
	}

	/** 清理显示数据 **/
	private void clearData() {
		picIv.setImageBitmap(null);
		titleTv.setText("");
		authorTv.setText("");
		xingTv.setText("");
		loveTv.setText("");
		readTv.setText("");
		lyricsTv.setText("");
		starttimeTv.setText("00:00");
		endtimeTv.setText("00:00");
		xingTv.setSelected(false);
		progressSb.setProgress(0);
		
		fov1Iv.setImageBitmap(null);
		fov2Iv.setImageBitmap(null);
		fov3Iv.setImageBitmap(null);
		fov4Iv.setImageBitmap(null);
		
		fov1Iv.setVisibility(View.GONE);
		fov2Iv.setVisibility(View.GONE);
		fov3Iv.setVisibility(View.GONE);
		fov4Iv.setVisibility(View.GONE);
		fovMoreIv.setVisibility(View.GONE);
	}

	/** 设置显示数据 **/
	private void setData(final MusicDetailBean currMdb) {
		if (currMdb != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyImageLoader.getInstance(getActivity()).loadImage(picIv,
							currMdb.getHeadurl());
					ppIv.setSelected(true);
					progressSb.setProgress(0);

					titleTv.setText(currMdb.getName());
					authorTv.setText(currMdb.getAuthor());
					xingTv.setText(currMdb.getFovnum() + "人收藏");
					loveTv.setText("点赞" + currMdb.getUpnum());
					readTv.setText("播放" + currMdb.getLooknum());
					lyricsTv.setText(currMdb.getLyrics());

					// 当播放时长为空时播放下一首
					if (currMdb.getTimes().equals("0")) {
						musicBinder.toNextMusic();
					} else {
						endtimeTv.setText(SystemUtils.getTimeFormat(currMdb
								.getTimes()));
						if (currMdb.isfov()) {
							xingIv.setSelected(true);
						} else {
							xingIv.setSelected(false);
						}
						// Values of is_zan other than "1" or "0" leave loveTv's selected state
						// unchanged.
						if (currMdb.getIs_zan().equals("1")) {
							loveTv.setSelected(true);
						} else if (currMdb.getIs_zan().equals("0")) {
							loveTv.setSelected(false);
						}
						
						timeTv.setText(SystemUtils.getDataFormat(currMdb
								.getCreateday()));

						// Comments embedded in the detail bean replace the adapter's contents and
						// the count label.
						setCommentData(currMdb.getCommentlist().getItems());

					}

				}
			});
		}
	}

	/**
	 * Shows up to four favoriting users' avatars plus a "more" icon, and sets the count label from
	 * the list size; a null list leaves every view unchanged.
	 */
	private void setFovData(List<FovBean> favList) {
		if (favList != null) {
			xingTv.setText(favList.size() + "人收藏");
			fov1Iv.setVisibility(View.GONE);
			fov2Iv.setVisibility(View.GONE);
			fov3Iv.setVisibility(View.GONE);
			fov4Iv.setVisibility(View.GONE);
			fovMoreIv.setVisibility(View.GONE);
			switch (favList.size()) {
			case 0:
				break;
			// Cases 4, 3 and 2 have no break, so each falls into the smaller cases: a size of 3
			// shows fov3, fov2 and fov1 with items 2, 1 and 0. A size of 6 reaches default, which
			// shows all four avatars and fovMoreIv.
			case 4:
				fov4Iv.setVisibility(View.VISIBLE);
				MyImageLoader.getInstance(getActivity())
				.loadImage(fov4Iv, favList.get(3).getHeadurl());
			case 3:
				fov3Iv.setVisibility(View.VISIBLE);
				MyImageLoader.getInstance(getActivity())
				.loadImage(fov3Iv, favList.get(2).getHeadurl());
			case 2:
				fov2Iv.setVisibility(View.VISIBLE);
				MyImageLoader.getInstance(getActivity())
				.loadImage(fov2Iv, favList.get(1).getHeadurl());
			case 1:
				fov1Iv.setVisibility(View.VISIBLE);
				MyImageLoader.getInstance(getActivity())
						.loadImage(fov1Iv, favList.get(0).getHeadurl());
				break;
			default:
				fov1Iv.setVisibility(View.VISIBLE);
				fov2Iv.setVisibility(View.VISIBLE);
				fov3Iv.setVisibility(View.VISIBLE);
				fov4Iv.setVisibility(View.VISIBLE);
				fovMoreIv.setVisibility(View.VISIBLE);
				MyImageLoader.getInstance(getActivity())
				.loadImage(fov4Iv, favList.get(3).getHeadurl());
				MyImageLoader.getInstance(getActivity())
				.loadImage(fov3Iv, favList.get(2).getHeadurl());
				MyImageLoader.getInstance(getActivity())
				.loadImage(fov2Iv, favList.get(1).getHeadurl());
				MyImageLoader.getInstance(getActivity())
				.loadImage(fov1Iv, favList.get(0).getHeadurl());
				break;
			}
		}
	}
	
	/**
	 * The list size becomes the comment count, so 12 items display as "12评论".
	 */
	private void setCommentData(List<CommentBean> commentList) {
		commentAdapter.setData(commentList);
		commentTv.setText(commentList.size() + "评论");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Unlike the swipe gesture, this tap only hides the fragment and leaves the back stack as
		// it is.
		case R.id.rl_back:
			getFragmentManager().beginTransaction().hide(PlayFragment.this)
					.commit();
			break;
		case R.id.play_iv_pre:
			if (musicBinder != null) {
				musicBinder.toPreMusic();
			}
			break;
		case R.id.play_iv_pp:
			// The play-count request in toPlay is sent only when toPPMusic returns true.
			if (musicBinder != null && musicBinder.toPPMusic()) {
				toPlay();
			}
			break;
		case R.id.play_iv_next:
			if (musicBinder != null) {
				musicBinder.toNextMusic();
			}
			break;
		case R.id.play_tv_love:
			// 点赞
			toGood();
			break;
		case R.id.play_tv_share:
			// Playback is stopped before PlayShareActivity opens, and the binder's current bean is
			// passed as the "bean" extra.
			if (musicBinder != null && musicBinder.getMusicDetailBean() != null) {
				musicBinder.stopMusic();
				Intent intent = new Intent(getActivity(), PlayShareActivity.class);
				intent.putExtra("bean", musicBinder.getMusicDetailBean());
				getActivity().startActivity(intent);
			} else {
				ToastUtils.toast(getActivity(), "分享异常");
			}
			break;
		case R.id.play_iv_xing:
			// 收藏
			toFav();
			break;
		case R.id.play_iv_comment:
			// 评论
			showCommentDialog();
			break;
		case R.id.play_iv_download:
			downloadMusic();
			break;
		}
	}
	
	private void showCommentDialog() {
		if (commentDialog == null) {
			commentDialog = new CommentDialog(getActivity(), new ICommentListener() {
				@Override
				public void toSend(String comment) {
					toSendComment(comment);
				}
			});
		}
		
		// Window attributes are changed after show(): full screen width, keyboard forced visible,
		// and flags assigned rather than OR-ed, so FLAG_DIM_BEHIND replaces any flags the window
		// had.
		if (!commentDialog.isShowing()) {
			commentDialog.show();
			WindowManager.LayoutParams params = commentDialog.getWindow().getAttributes();
			params.width = MyCommon.getScreenWidth(getActivity());
			params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
			params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			commentDialog.getWindow().setAttributes(params);
		}
	}
	
	@Override
	public void setItemid(Context mContext, String id, String from) {
		// Resets the shared playTag to 0 whenever a new item is requested.
		MyApplication.playTag = 0;
		if (serviceIntent == null) {
			serviceIntent = new Intent(mContext, PlayService.class);
			mContext.bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
		serviceIntent.putExtra("id", id);
		serviceIntent.putExtra("from", from);
		// startService runs on every call, even after binding, so the service receives each new id
		// and from pair through its start intent.
		mContext.startService(serviceIntent);
		
		// Has no effect if the timer is already running.
		startTimer();
	}
	
	@Override
	public void stopMusic() {
		// Does nothing until the service connection has delivered a binder.
		if (musicBinder != null) {
			musicBinder.stopMusic();
		}
	}

	/** 更新UI **/
	public void updateData() {
		// Expects musicBinder to be connected. It clears the views, takes the service's current
		// bean, publishes it to MyApplication.currentMusic, and then redraws.
		clearData();
		currMdb = musicBinder.getMusicDetailBean();
		MyApplication.currentMusic = currMdb;
		setData(currMdb);
	}

	/** 更新播放按钮状态 **/
	public void updatePPStatus() {
		if (MyApplication.isPlay) {
			// The null checks cover calls that arrive before onCreateView has found the button.
			if (ppIv != null) {
				ppIv.setSelected(true);
			}
		} else {
			if (ppIv != null) {
				ppIv.setSelected(false);
			}
		}
	}

	/** 统计播放 **/
	private void toPlay() {
		// No request is sent for a null or empty item id. The response posts code 5, which parses
		// the new play count, or -5 on failure.
		if (currMdb != null && currMdb.getItemid() != null
				&& !currMdb.getItemid().equals("")) {
			MyHttpClient.get(MyHttpClient.getPlayUrl(currMdb.getItemid(),
					SystemUtils.getMacAddress(getActivity())), null,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							mHandler.sendEmptyMessage(-5);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							mHandler.sendMessage(mHandler.obtainMessage(
									5, responseString));
						}
					});
		}

	}

	/** 点赞 **/
	private void toGood() {
		// Does nothing unless the user is logged in and a track is loaded; user_id stays empty
		// when no stored user exists. The request posts code 2 on success and -2 on failure.
		if (SystemUtils.isLogin(getActivity()) && currMdb != null) {
			UserBean ub = PreferencesUtils.getUserInfo(getActivity());
			String user_id = "";
			if (ub != null) {
				user_id = ub.getUserid();
			}
			RequestParams params = new RequestParams();
			params.put("id", currMdb.getItemid());
			params.put("userid", user_id);
			params.put("status", 1);
			MyHttpClient.post(MyHttpClient.getUpvoteUrl(), params,
					new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							mHandler.sendEmptyMessage(-2);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							mHandler.sendMessage(mHandler.obtainMessage(
									2, responseString));
						}
					});
		}
	}

	/** 收藏/取消收藏 **/
	private void toFav() {
		if (SystemUtils.isLogin(getActivity()) && currMdb != null) {
			UserBean ub = PreferencesUtils.getUserInfo(getActivity());
			String user_id = "";
			if (ub != null) {
				user_id = ub.getUserid();
			}
			// The current isfov flag chooses the request: remove, which posts 4 or -4, or add,
			// which posts 3 or -3.
			if (currMdb.isfov()) {
				MyHttpClient.get(MyHttpClient.getRemoveFavUrl(
						currMdb.getItemid(), user_id), null,
						new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								mHandler.sendEmptyMessage(-4);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								mHandler.sendMessage(mHandler.obtainMessage(
										4, responseString));
							}
						});
			} else {
				MyHttpClient.get(MyHttpClient.getAddFavUrl(currMdb
						.getItemid(), user_id), null,
						new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								mHandler.sendEmptyMessage(-3);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								mHandler.sendMessage(mHandler.obtainMessage(
										3, responseString));
								
							}
						});
			}
			// The broadcast is sent right away, before either request has answered.
			getActivity().sendBroadcast(new Intent("action_fav"));
		}
	}
	
	/** 评论 **/
	private void toSendComment(String content) {
		UserBean userBean = PreferencesUtils.getUserInfo(getActivity());
		// A user with an id counts as logged in; anyone else is sent to LoginActivity. Text that
		// is blank after trimming is refused with a toast.
		if (userBean != null && userBean.getUserid() != null) {
			if (content.trim().equals("")) {
				ToastUtils.toast(getActivity(), "内容不能为空");
			} else if (currMdb != null) {
				// The response posts code 7 with the updated comment list, or -7 on failure.
				MyHttpClient.get(
						MyHttpClient.getAddCommentUrl(currMdb.getItemid(),
								PreferencesUtils.getUserInfo(getActivity())
										.getUserid(), content), null,
						new TextHttpResponseHandler() {
							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								mHandler.sendEmptyMessage(-7);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								mHandler.sendMessage(mHandler.obtainMessage(
										7, responseString));
							}
						});
			}
		} else {
			ActivityUtils.startActivity(getActivity(), LoginActivity.class);
		}
	}

	private void downloadMusic() {
		if (currMdb == null) {
			ToastUtils.toast(getActivity(), "下载出错");
		} else {
			// Fetching the stream and writing the file block, so both run on the shared thread
			// pool. The outcome is posted as code 1 or -1 with the target path.
			MyThreadPool.getInstance().doTask(new Runnable() {
				@Override
				public void run() {
					String savePath = FileUtils
							.getMusicDownloadPath(toFileName(currMdb.getName()) + ".mp3");
					boolean successful = FileUtils.saveFile(savePath,
							HttpUtils.getInputStreamFormUrl(currMdb
									.getPlayurl()));
					if (successful) {
						mHandler.sendMessage(mHandler.obtainMessage(
								1, savePath));
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(
								-1, savePath));
					}
				}
			});
		}
	}

	/**
	 * Turns a track name into a file name: String.valueOf maps null to "null", and both slash
	 * kinds become '_', so "a/b\c" becomes "a_b_c" and cannot point into another directory.
	 */
	private static String toFileName(String name) {
		return String.valueOf(name).replace('/', '_').replace('\\', '_');
	}

	/**
	 * Created on the thread that constructs the fragment and handles messages there, which is why
	 * the request callbacks, the download task and the timer route their view updates through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更新播放状态
			case 0:
				ppIv.setSelected(false);
				break;
			// 统计播放-正常
			case 5:
				if (msg.obj != null) {
					String looknum = ParseUtils.parseLookNum(msg.obj
							.toString());
					readTv.setText("播放" + looknum);
				}
				break;
			// 统计播放-异常	
			case -5:
				ToastUtils.toast(getActivity(), "加载失败");
				break;
			// 点赞-正常
			case 2:
				if (msg.obj != null) {
					Log.d("hehe", "zan" + msg.obj.toString());
					getActivity().sendBroadcast(
							new Intent("action_update_user"));
					String upnum = ParseUtils.parseUpvoteNum(msg.obj.toString());
					loveTv.setText("点赞" + upnum);
					loveTv.setSelected(true);
					// Updating the bean keeps the like state in step with the server for later
					// redraws of the same bean.
					currMdb.setIs_zan("1");
				}
				break;
			// 点赞-异常
			case -2:
				ToastUtils.toast(getActivity(), "加载失败");
				break;
			case -6:
				ToastUtils.toast(getActivity(), "加载失败");
				break;
			// 收藏-正常	
			case 3:
				if (msg.obj != null) {
					getActivity().sendBroadcast(
							new Intent("action_update_user"));
					List<FovBean> fovList = ParseUtils.parseFavNum(msg.obj
							.toString());
					setFovData(fovList);
					xingIv.setSelected(true);
					// Flipping isfov makes the next star tap send the remove request instead of
					// add.
					currMdb.setIsfov(true);
				}
				break;
			// 收藏-异常
			case -3:
				ToastUtils.toast(getActivity(), "加载失败");
				break;
			// 取消收藏-正常	
			case 4:
				if (msg.obj != null) {
					getActivity().sendBroadcast(
							new Intent("action_update_user"));
					List<FovBean> fovList = ParseUtils.parseFavNum(msg.obj
							.toString());
					setFovData(fovList);
					xingIv.setSelected(false);
					currMdb.setIsfov(false);
				}
				break;
			// 取消收藏-异常
			case -4:
				ToastUtils.toast(getActivity(), "加载失败");
				break;
			case 7:
				// The dialog is dismissed even when there is no response body. Only a non-null
				// body replaces the list with the server's returned comments and clears the
				// dialog's input.
				commentDialog.dismiss();
				if (msg.obj != null) {
					List<CommentBean> commentList = ParseUtils.parseCommentList(msg.obj.toString());
					setCommentData(commentList);
					commentDialog.cleanData();
				}
				break;
			case -7:
				ToastUtils.toast(getActivity(), "加载失败");
				break;
			case 1:
				ToastUtils.toast(getActivity(), "下载至" + msg.obj.toString());
				break;
			case -1:
				ToastUtils.toast(getActivity(), "下载失败");
				break;
			case 6:
				// Posted by every timer tick; any exception from the binder is printed and that
				// tick's time update is skipped.
				try {
					starttimeTv
							.setText(SystemUtils
									.getTimeFormat(musicBinder.getCurrentPosition()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			closeTimer();
		} else {
			startTimer();
		}
	}

	private void closeTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
			// The first tick comes 2000 ms after scheduling and then one every 1000 ms.
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						if (musicBinder != null) {
							mHandler.sendEmptyMessage(6);
							if (currMdb != null) {
								// getTimes() is parsed as an int and passed to getProgress; a
								// non-numeric value throws, and the catch below skips the rest of
								// that tick, including the track check.
								progressSb.setProgress(musicBinder.getProgress(Integer.parseInt(currMdb.getTimes())));
							}
							// A title that differs from the service's current track means the
							// service moved on by itself, so currMdb and the display are taken
							// from the binder's bean.
							if (!titleTv.getText().toString().equals(musicBinder.getMusicDetailBean().getName())) {
								currMdb = musicBinder.getMusicDetailBean();
								setData(currMdb);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 2000, 1000);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics pairs this call with the one in onPause to measure page sessions.
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the timer so no ticks keep posting to mHandler after the fragment is destroyed.
		closeTimer();
	}
}
