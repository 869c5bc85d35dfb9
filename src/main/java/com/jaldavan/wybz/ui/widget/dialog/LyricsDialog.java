/*
 * A bottom-anchored picker that lets the user browse lyric lines by category and insert a chosen
 * line into an external EditText. It fills both lists from a JSON copy cached in preferences, then
 * asks the server with an empty keyword and replaces the lists and cache if the reply differs. A
 * horizontal row of categories drives the vertical list of lines. Each network callback posts a
 * message to mHandler, so every adapter update runs on the thread that built the dialog. Searches
 * are started by the send button, the keyboard send/enter key, or clearing the keyword field.
 */
package com.jaldavan.wybz.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.LyricListAdapter;
import com.jaldavan.wybz.adapter.StringAdapter;
import com.jaldavan.wybz.bean.LyricsListBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.makeword.MakeWordTemplateActivity;
import com.jaldavan.wybz.view.HorizontalListView;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LyricsDialog extends Dialog implements OnClickListener {
	Context mContext;
	/**
	 * Field that picked lines are written into; when it is null, taps on lines change nothing.
	 */
	EditText focusEt;
	EditText keywordEt;
	ListView lrcLv;
	HorizontalListView typeHlv;
	RelativeLayout rl_send;
	/**
	 * Categories on screen; a server reply replaces them only when it is non-empty and differs
	 * from them.
	 */
	List<LyricsListBean> lyricsList;
	LyricListAdapter lyricsListAdapter;
	StringAdapter strAdapter;

	public LyricsDialog(Activity context, EditText focusEt) {
		super(context, R.style.LyricsDialog);
		mContext = context;
		this.focusEt = focusEt;
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.LyricsDialogAnim);
		// This call comes last because getDialogView reads mContext. mHandler is already set here,
		// since field initializers run right after super().
		setContentView(getDialogView());
	}

	View getDialogView() {
		View rootView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_lyrics, null);
		keywordEt = (EditText) rootView.findViewById(R.id.lyrics_et_keyword);
		lrcLv = (ListView) rootView.findViewById(R.id.lyrics_lv_lrc);
		typeHlv = (HorizontalListView) rootView
				.findViewById(R.id.lyrics_hlv_type);
		rl_send = (RelativeLayout) rootView.findViewById(R.id.rl_send);
		lyricsList = new ArrayList<LyricsListBean>();
		lyricsListAdapter = new LyricListAdapter(mContext, R.layout.item_search_type);
		typeHlv.setAdapter(lyricsListAdapter);
		strAdapter = new StringAdapter(mContext, R.layout.item_lrc);
		lrcLv.setAdapter(strAdapter);
		// Showing the cached copy first means the lists are filled before the network reply
		// arrives; an empty or missing cache leaves them empty.
		String jsonData = PreferencesUtils.getString("lyricsList", mContext);
		if(!TextUtils.isEmpty(jsonData)){
			lyricsList = new Gson().fromJson(jsonData, new TypeToken<List<LyricsListBean>>(){}.getType());
			if(lyricsList.size()>0){
				lyricsListAdapter.setData(lyricsList);
				// Like the server path, this starts on the lines of the first category.
				strAdapter.setData(lyricsList.get(0).getLyricsList());
			}
		}

		rl_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toSearch(keywordEt.getText().toString());
			}
		});

		typeHlv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LyricsListBean lyricsListBean = (LyricsListBean) parent
						.getItemAtPosition(position);
				strAdapter.setData(lyricsListBean.getLyricsList());
				// The category adapter uses the current title to mark the selected item, so it
				// must be notified to redraw.
				lyricsListAdapter.setCurrTitle(lyricsListBean.getItemtitle());
				lyricsListAdapter.notifyDataSetChanged();
			}
		});

		lrcLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String msg = (String) parent.getItemAtPosition(position);
				if (focusEt != null) {
					// Inside MakeWordTemplateActivity a pick replaces the whole field; elsewhere
					// picks pile up one per line.
					if(mContext instanceof MakeWordTemplateActivity){
						focusEt.setText(msg);
					}else{
						// For example, a field holding "ab" plus a pick "cd" becomes "abcd\n", and
						// the cursor moves to index 5, after the newline.
						focusEt.setText(focusEt.getText() + msg + "\n");
						focusEt.setSelection(focusEt.getText().length());
					}
				}
			}
		});

		keywordEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text such as "  " counts as empty, so the button is disabled and
				// the default list is reloaded with an empty keyword.
				boolean isNull = s.toString().trim().equals("");
				rl_send.setBackgroundResource(isNull ? R.drawable.ok_btn
						: R.drawable.ok_btn2);
				rl_send.setEnabled(!isNull);
				if(isNull){
					toSearch("");
				}
			}
		});
		keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Some keyboards send a raw enter KeyEvent instead of the send action, so both are
				// accepted; returning true consumes the event.
				if(actionId ==EditorInfo.IME_ACTION_SEND ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
					toSearch(keywordEt.getText().toString());
					return true;
				}
				return false;
			}
		});

		// Initial fetch with no keyword, made during construction.
		toSearch("");

		return rootView;
	}

	/**
	 * what 1 carries the response body in obj; what -1 marks a failed request.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					List<LyricsListBean> mList = ParseUtils.parseLyricsList(msg.obj.toString());
					//判断当前数据与缓存数据是否一样,不一样则更新本地数据
					if (lyricsList.size() > 0
							&& new Gson().toJson(mList).equals(
									new Gson().toJson(lyricsList))) {
						return;
					}
					// An empty reply leaves the current lists and cache untouched.
					if(mList.size()>0){
						lyricsList = mList;
						PreferencesUtils.putString("lyricsList", new Gson().toJson(mList), mContext);
						lyricsListAdapter.setData(mList);
						strAdapter.setData(mList.get(0).getLyricsList());
					}
				}
				break;
			case -1:
				ToastUtils.toast(mContext, "加载失败");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fires an asynchronous GET for the keyword; the result reaches the UI only through mHandler.
	 */
	void toSearch(String kw) {
		MyHttpClient.get(MyHttpClient.getLyricsUrl(kw), null,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mHandler.sendEmptyMessage(-1);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						mHandler.sendMessage(mHandler.obtainMessage(1, responseString));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
