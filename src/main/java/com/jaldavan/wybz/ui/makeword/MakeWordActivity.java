/*
 * An editor for a lyric's title and text that keeps a draft in preferences under "local_lyrics"
 * plus sampleid, and sampleid stays 0 here. Text watchers copy both fields into lyricsdisplayBean.
 * saveData writes the bean as JSON, and initLyricsData reads it back on create, on restore and on
 * every resume. Back and the left button work in one of two ways. For a new lyric, they offer to
 * keep the draft when either field has text. For an existing lyric, they compare it with the copy
 * passed in. The confirm button works only when both fields have text. It opens the save screen,
 * and this screen closes when a SaveLyricsSuccessEvent with which 3 arrives.
 */
package com.jaldavan.wybz.ui.makeword;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.jaldavan.wybz.R;
import com.jaldavan.wybz.bean.LyricsdisplayBean;
import com.jaldavan.wybz.common.Event;
import com.jaldavan.wybz.ui.BaseActivity;
import com.jaldavan.wybz.annotation.ContentView;
import com.jaldavan.wybz.annotation.OnClick;
import com.jaldavan.wybz.annotation.ViewInject;
import com.jaldavan.wybz.ui.widget.dialog.LyricsDialog;
import com.jaldavan.wybz.ui.widget.materialdialogs.DialogAction;
import com.jaldavan.wybz.ui.widget.materialdialogs.MaterialDialog;
import com.jaldavan.wybz.utils.DensityUtil;
import com.jaldavan.wybz.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_makeword2)
public class MakeWordActivity extends BaseActivity {

    @ViewInject(R.id.ll_main)
    LinearLayout ll_main;
    @ViewInject(R.id.et_title)
    EditText et_title;
    @ViewInject(R.id.et_word)
    EditText et_word;

    LyricsdisplayBean lyricsdisplayBean;//歌词
    LyricsdisplayBean oldlyricsdisplayBean;
    LyricsDialog lyricsDialog;

    boolean isOk;
    int sampleid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initEvent();
        initData(savedInstanceState);
    }

    protected void initView() {
        setActivityTitle("作词");
        setActivityTvright("确定");
        // Registered here and unregistered in onDestroy, so the success event can reach
        // onEventMainThread while this screen exists.
        EventBus.getDefault().register(this);
        ll_main.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    void initEvent() {
        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The bean is never null here: the first text change comes from adapterData, which
                // runs only after initLyricsData has set it.
                lyricsdisplayBean.setName(s.toString());
                initSaveColor();
            }
        });


        et_word.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lyricsdisplayBean.setLyrics(s.toString());
                initSaveColor();
            }
        });

    }

    void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("lyricsdisplayBean")) {
            lyricsdisplayBean = (LyricsdisplayBean) bundle.getSerializable("lyricsdisplayBean");
            // Both fields point to the incoming object for now, but initLyricsData then replaces
            // lyricsdisplayBean with a freshly parsed copy. Edits therefore go to that copy, and
            // oldlyricsdisplayBean keeps the values as received for the back-press comparison.
            oldlyricsdisplayBean = lyricsdisplayBean;
            // Writes the incoming bean as the draft so initLyricsData, called next, loads it into
            // the fields; a recreated screen keeps the draft with the edits onSaveInstanceState wrote.
            if (savedInstanceState == null)
                PreferencesUtils.putString("local_lyrics" + sampleid, new Gson().toJson(lyricsdisplayBean), context);
        }
        initLyricsData();
        initSaveColor();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reloads the draft that onSaveInstanceState wrote, so the fields match the stored bean
        // after recreation.
        initLyricsData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the draft on every resume, so text stored under the same key while another
        // screen was open shows in the fields.
        initLyricsData();
    }

    void initLyricsData() {
        // An empty or missing draft gives a blank bean carrying sampleid, and the fields are left
        // as they are.
        String lyrics = PreferencesUtils.getString("local_lyrics" + sampleid, context);
        if (!TextUtils.isEmpty(lyrics)) {
            lyricsdisplayBean = new Gson().fromJson(lyrics, LyricsdisplayBean.class);
            adapterData();
        } else {
            lyricsdisplayBean = new LyricsdisplayBean();
            lyricsdisplayBean.setSampleid(sampleid);
        }
    }

    void adapterData() {
        if (!TextUtils.isEmpty(lyricsdisplayBean.getName())) {
            et_title.setText(lyricsdisplayBean.getName());
        }
        if (!TextUtils.isEmpty(lyricsdisplayBean.getLyrics())) {
            et_word.setText(lyricsdisplayBean.getLyrics());
        }
    }

    void initSaveColor() {
        // Neither field is trimmed, so a title of just spaces counts. closeActivity, which trims,
        // would treat those spaces as empty.
        isOk = et_title.getText().toString().length() > 0 && et_word.getText().toString().length() > 0;
        tv_right.setTextColor(getResources().getColor(isOk ? R.color.main_theme_color : R.color.main_text_color3));
    }


    @OnClick({R.id.ll_thesaurus, R.id.ll_import, R.id.ll_template, R.id.rl_left, R.id.rl_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_thesaurus://词库
                showSearchView();
                break;
            case R.id.ll_import://导入
                startActivity(ImportWordActivity.class);
                break;
            case R.id.ll_template://模板
                startActivity(MakeWordTemplateActivity.class);
                break;
            case R.id.rl_left:
                // An empty itemid marks a lyric that does not exist yet; any other value means an
                // existing lyric passed in through the intent.
                if (TextUtils.isEmpty(lyricsdisplayBean.getItemid()))
                    closeActivity();
                else {
                    // Equal JSON means nothing was edited, so the draft is cleared and the screen
                    // closes without asking.
                    if (new Gson().toJson(oldlyricsdisplayBean).equals(new Gson().toJson(lyricsdisplayBean))) {
                        PreferencesUtils.putString("local_lyrics" + sampleid, "", context);
                        finish();
                    } else {
                        new MaterialDialog.Builder(context)
                                .content("是否放弃刚刚修改过的歌词内容？")
                                .positiveText("继续保存")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Keeps the draft and opens the save screen without
                                        // finishing; this screen closes later, on the success
                                        // event.
                                        saveData();
                                        startActivity(MakeWordSaveActivity.class);
                                    }
                                })
                                .negativeText("放弃")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        PreferencesUtils.putString("local_lyrics" + sampleid, "", context);
                                        finish();
                                    }
                                })
                                .show();
                    }
                }
                break;
            case R.id.rl_right:
                if (isOk) {
                    save();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 搜索
     */
    void showSearchView() {
        // Created once and reused; the dialog is handed et_word.
        if (lyricsDialog == null)
            lyricsDialog = new LyricsDialog(this, et_word);
        if (!lyricsDialog.isShowing()) {
            lyricsDialog.show();

            WindowManager.LayoutParams params = lyricsDialog.getWindow().getAttributes();
            // The width is set after show, so the shown dialog window spans the full screen width.
            params.width = DensityUtil.getScreenW(this);
            lyricsDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * 保存当前信息
     */
    void save() {
        // The draft is written before the save screen starts, because that screen gets only
        // sampleid in its extras, not the bean.
        saveData();

        Intent intent = new Intent(context, MakeWordSaveActivity.class);
        intent.putExtra("sampleid", sampleid);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in_anim, R.anim.left_out_anim);
    }

    /**
     * 回调 界面关闭
     */
    public void onEventMainThread(Event.SaveLyricsSuccessEvent event) {
        // Only which 3 closes this editor; events with any other value are ignored.
        if (event.getWhich() == 3) {
            finish();
        }
    }

    void saveData() {
        PreferencesUtils.putString("local_lyrics" + sampleid, new Gson().toJson(lyricsdisplayBean), context);
    }

    void closeActivity() {
        // Fields holding only whitespace count as empty, so the screen closes with no dialog and
        // the stored draft is left as it is.
        if (TextUtils.isEmpty(et_title.getText().toString().trim()) && TextUtils.isEmpty(et_word.getText().toString().trim())) {
            finish();
        } else {
            new MaterialDialog.Builder(context)
                    .content("是否保存尚未编辑完成的歌词？")
                    .positiveText("保存")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            saveData();
                            finish();
                        }
                    })
                    .negativeText("放弃")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            PreferencesUtils.putString("local_lyrics" + sampleid, "", context);
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held key cannot open the dialog again and again; returning
        // true stops the default back handling from finishing the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (TextUtils.isEmpty(lyricsdisplayBean.getItemid()))
                closeActivity();
            else {
                if (new Gson().toJson(oldlyricsdisplayBean).equals(new Gson().toJson(lyricsdisplayBean))) {
                    PreferencesUtils.putString("local_lyrics" + sampleid, "", context);
                    finish();
                } else {
                    new MaterialDialog.Builder(context)
                            .content("是否放弃刚刚修改过的歌词内容？")
                            .positiveText("继续保存")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    saveData();
                                    startActivity(MakeWordSaveActivity.class);
                                }
                            })
                            .negativeText("放弃")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    PreferencesUtils.putString("local_lyrics" + sampleid, "", context);
                                    finish();
                                }
                            })
                            .show();
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView; a destroyed screen left registered would keep
        // getting events.
        EventBus.getDefault().unregister(this);
    }
}
