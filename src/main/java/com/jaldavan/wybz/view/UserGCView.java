/*
 * Shows a list of lyric entries in a SwipeMenuListView backed by a LyricAdapter. Tapping a row
 * opens MakeWordActivity with the lyric's id, title and formatted content. When canDel is true,
 * swiping a row reveals a delete button. Deleting removes the row locally, sends a delete request
 * to the server and reports the new row count to an optional IChangeListener. The HTTP callbacks
 * only post message codes to a Handler, which shows a toast.
 */
package com.jaldavan.wybz.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.loopj.android.http.TextHttpResponseHandler;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.adapter.LyricAdapter;
import com.jaldavan.wybz.bean.LyricBean;
import com.jaldavan.wybz.common.MyCommon;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.MakeWordActivity;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;
import com.jaldavan.wybz.utils.ToastUtils;
import com.jaldavan.wybz.view.swipe.SwipeMenu;
import com.jaldavan.wybz.view.swipe.SwipeMenuCreator;
import com.jaldavan.wybz.view.swipe.SwipeMenuItem;
import com.jaldavan.wybz.view.swipe.SwipeMenuListView;

import java.util.List;

import org.apache.http.Header;

/**
 *
 * 类说明：我的歌词View
 *
 */
public class UserGCView extends LinearLayout implements View.OnClickListener {
    private final Context mContext;
    private LyricAdapter lyricAdapter;
    private SwipeMenuListView contentSmlv;
    /**
     * The listener is null until setIChangeListener is called, and it is checked for null before
     * use.
     */
    private IChangeListener icl;

    private int menuWidth = 100;

    public UserGCView(Context context, boolean canDel) {
        super(context);
        this.mContext = context;
        // The delete button is a fifth of the screen width, e.g. a 1080 px wide screen gives 216
        // px. This value replaces the default of 100.
        menuWidth = MyCommon.getScreenWidth(context)/5;
        initLayout(canDel);
    }

    public void initLayout(final boolean canDel) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_user_gc, null);

        lyricAdapter = new LyricAdapter(mContext, R.layout.item_gc);

        contentSmlv = (SwipeMenuListView) rootView.findViewById(R.id.user_smlv_content);
        contentSmlv.setAdapter(lyricAdapter);


        // step 1. create a MenuCreator
        creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The menu holds a single delete item, so its index in onMenuItemClick is 0.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mContext);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(250, 91, 121)));
                // set item width
                deleteItem.setWidth(menuWidth);
                // set a icon
                deleteItem.setIcon(R.drawable.ic_menu_del);
                // add to menu

                menu.addMenuItem(deleteItem);
            }
        };

        // Without a creator no swipe menu is built, so a list made with canDel false cannot delete
        // rows.
        if(canDel)
            // set creator
            contentSmlv.setMenuCreator(creator);


        contentSmlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LyricBean lb = (LyricBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(view.getContext(), MakeWordActivity.class);
                intent.putExtra("id", lb.getItemid());
                intent.putExtra("title", lb.getTitle());
                // The content extra is built by ParseUtils.sheetText from both the lyrics and the
                // sample id, not from the raw lyrics alone.
                intent.putExtra("content", ParseUtils.sheetText(lb.getLyrics(), lb.getSampleid()));
                // editStatus carries canDel, so the opened screen gets the same flag that decided
                // whether rows could be deleted here.
                intent.putExtra("editStatus", canDel);
                view.getContext().startActivity(intent);
            }
        });


        // handle menu item clicks
        contentSmlv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {


            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                        LyricBean lb = lyricAdapter.getData().get(position);
                        // The row leaves the list before the server replies. If the request fails,
                        // only a toast is shown and the row stays removed.
                        lyricAdapter.removeData(lb);
                        delLyric(lb);
                        // The count is reported after removal, e.g. a list of 5 rows reports 4.
                        if(icl != null)
                            icl.onChangeNum(lyricAdapter.getCount());
                        break;
                }
                return true;
            }
        });

        contentSmlv.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 删除歌词
     * @param bean lyricBean
     */
    private void delLyric(LyricBean bean){
        // The delete URL combines the item id with the user id taken from stored preferences. Both
        // callbacks only post to mHandler, so the toasts run on the handler's thread.
        MyHttpClient.get(MyHttpClient.getDelLyricsUrl(bean.getItemid(), PreferencesUtils.getUserInfo(mContext).getUserid()), null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The response text travels as msg.obj, but handleMessage reads only msg.what.
                mHandler.sendMessage(mHandler.obtainMessage(1, responseString));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }

    /**
     * 绑定数据
     * @param lyricList 数据
     */
    public void setData(List<LyricBean> lyricList){
        lyricAdapter.setData(lyricList);
    }

    public interface IChangeListener{
        void onChangeNum(int num);
    }

    public void setIChangeListener(IChangeListener icl){
        this.icl = icl;
    }

    /**
     * The creator is built in initLayout for every instance but installed on the list only when
     * canDel is true.
     */
    private SwipeMenuCreator creator;

    /**
     * This Handler is bound to the looper of the thread that constructs the view. Message -1 shows
     * a delete-failed toast and 1 shows a delete-succeeded toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1://失败
                    ToastUtils.toast(mContext, "删除失败");
                    break;
                case 1: //成功
                    ToastUtils.toast(mContext, "删除成功");
                    break;
            }
        }
    };
}
