/*
 * Edits a song lyric draft made of a title and twelve single-line fields, keeping the draft as
 * JSON of a LyricsdisplayBean in preferences under "local_lyrics" plus sampleid. saveData copies
 * the fields into the bean and writes it. initLyricsData reads it back into the fields, and runs
 * on create, restore and every resume. The right button checks that there is something to save,
 * compares each line with a per-line length range, then opens MakeWordSaveActivity. An EventBus
 * success event closes this screen. The back key and the left button ask whether to keep or clear
 * the stored draft.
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

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_makeword_template)
public class MakeWordTemplateActivity extends BaseActivity {
    @ViewInject(R.id.et_title)
    EditText et_title;
    @ViewInject(R.id.et_word1)
    EditText et_word1;
    @ViewInject(R.id.et_word2)
    EditText et_word2;
    @ViewInject(R.id.et_word3)
    EditText et_word3;
    @ViewInject(R.id.et_word4)
    EditText et_word4;
    @ViewInject(R.id.et_word5)
    EditText et_word5;
    @ViewInject(R.id.et_word6)
    EditText et_word6;
    @ViewInject(R.id.et_word7)
    EditText et_word7;
    @ViewInject(R.id.et_word8)
    EditText et_word8;
    @ViewInject(R.id.et_word9)
    EditText et_word9;
    @ViewInject(R.id.et_word10)
    EditText et_word10;
    @ViewInject(R.id.et_word11)
    EditText et_word11;
    @ViewInject(R.id.et_word12)
    EditText et_word12;
    @ViewInject(R.id.ll_main)
    LinearLayout ll_main;


    /**
     * Working draft: initLyricsData swaps in a bean parsed from preferences (or a new one), and
     * saveData writes the current field text into it.
     */
    LyricsdisplayBean lyricsdisplayBean;
    /**
     * Bean received in the intent, set only when that extra exists; onKeyDown compares its JSON
     * with the working draft to tell whether an existing lyric was edited.
     */
    LyricsdisplayBean oldlyricsdisplayBean;
    List<String> mList;
    /**
     * The twelve fields in screen order; index i is line i of the stored JSON array and of both
     * length tables.
     */
    public List<EditText> editTextList;

    LyricsDialog lyricsDialog;
    /**
     * Last field that gained focus, passed to the thesaurus dialog; stays null until any field is
     * focused.
     */
    EditText focusedEditText;

    //     0,4,8一组 1,5,9二组 2,6,10三组
    int[] maxlengths= {7, 9, 10, 10, 7, 9, 10, 10, 7, 9, 10, 10};
    /**
     * Together with maxlengths this gives an inclusive accepted length per line index, e.g. index
     * 2 accepts 8 to 10 characters, so a 7- or 11-character line makes checkLength return true.
     */
    int[] minlengths= {5, 6, 8, 8, 5, 6, 8, 8, 5, 6, 8, 8};

    /**
     * Suffix of the preferences key, so the draft lives under "local_lyrics1"; also handed to the
     * save page.
     */
    int sampleid=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must fill editTextList first, because initEvent and initData both iterate it.
        initView();
        initEvent();
        initData(savedInstanceState);
    }

    void initView(){
        setActivityTitle("\u4f5c\u8bcd");
        setActivityTvright("\u786e\u5b9a");
        EventBus.getDefault().register(this);
        editTextList=new ArrayList<>();
        editTextList.add(et_word1);
        editTextList.add(et_word2);
        editTextList.add(et_word3);
        editTextList.add(et_word4);

        editTextList.add(et_word5);
        editTextList.add(et_word6);
        editTextList.add(et_word7);
        editTextList.add(et_word8);

        editTextList.add(et_word9);
        editTextList.add(et_word10);
        editTextList.add(et_word11);
        editTextList.add(et_word12);

        ll_main.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
    }

    void initData(Bundle savedInstanceState){
        for (EditText editText:editTextList){
            editText.setSingleLine();
        }
        for (final EditText editText:editTextList){//保存点击的EditText
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        focusedEditText=editText;
                    }
                }
            });
        }
        Bundle bundle = getIntent().getExtras();
        // Without this extra, oldlyricsdisplayBean stays null and whatever draft is already stored
        // is shown.
        if(bundle!=null&&bundle.containsKey("lyricsdisplayBean")){
            lyricsdisplayBean= (LyricsdisplayBean) bundle.getSerializable("lyricsdisplayBean");
            oldlyricsdisplayBean=lyricsdisplayBean;
            // The incoming lyrics are written to preferences first so initLyricsData below fills
            // the fields from them; a recreated screen keeps the draft onSaveInstanceState wrote.
            if(savedInstanceState==null)
                PreferencesUtils.putString("local_lyrics"+sampleid, new Gson().toJson(lyricsdisplayBean),context);//保存选择的歌词版本
        }

        initLyricsData();//判断是否有数据，有就显示
    }

    /**
     * 检查每句字数是否超出参考范围
     * @return true:有超出 false:没有
     */
    public boolean checkLength(){
        // Reads the lines back from the JSON that saveData wrote, so it reflects the fields only
        // after saveData has run; lengths are untrimmed String lengths, spaces included.
        String lyrics= lyricsdisplayBean.getLyrics();
        List<String> mList =new Gson().fromJson(lyrics,List.class);
        for(int i=0;i< mList.size();i++){
            String str= mList.get(i);
            if(str.length()>maxlengths[i]||str.length()<minlengths[i]){
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否可以点击保存
     */
    public void checkIsSave(){
        for(EditText editText:editTextList){
            if(editText.getText().toString().trim().length()>0&&et_title.getText().toString().trim().length()>0){
                tv_right.setTextColor(getResources().getColor(R.color.main_theme_color));
                tv_right.setEnabled(true);
                return;
            }
        }
        tv_right.setTextColor(getResources().getColor(R.color.main_text_color3));
        tv_right.setEnabled(false);
    }

    /**
     * 检查这次是否有输入数据
     * @return true:有 false:没有
     */
    public boolean checkData(){
        // True when any line or the title holds non-blank text; closeActivity uses it to decide
        // whether to ask before leaving.
        for(EditText editText:editTextList){
            if(!TextUtils.isEmpty(editText.getText().toString().trim())){
                return true;
            }
        }
        if(!TextUtils.isEmpty(et_title.getText().toString().trim())){
            return true;
        }

        return false;
    }

    /**
     * 检查数据是否可以保存
     * @return true:可以 false:不可以
     */
    public boolean checkSaveData(){
        // Same rule as checkIsSave (non-blank title plus one non-blank line), returned instead of
        // shown on the button.
        boolean flag=false;
        for(EditText editText:editTextList){
            if(!TextUtils.isEmpty(editText.getText().toString().trim())&&!TextUtils.isEmpty(et_title.getText().toString().trim())){
                flag=true;
                break;
            }
        }
        return flag;
    }

    @OnClick({R.id.rl_left,R.id.rl_right,R.id.ll_import,R.id.ll_thesaurus,R.id.ll_rhyme})
    public void onClick(View v){
        // Left closes with a save prompt, right validates and saves, and the other three open
        // import, the thesaurus dialog or the rhyme list.
        switch (v.getId()){
            case R.id.rl_left:
                closeActivity();
                break;
            case R.id.rl_right:
                if(!checkSaveData()){
                    showMsg("\u6807\u9898\u6216\u8005\u6b4c\u8bcd\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a!");
                    return;
                }
                save();
                break;
            case R.id.ll_import:
                startActivity(MakeWordJcActivity.class);
                break;
            case R.id.ll_thesaurus:
                showSearchView();
                break;
            case R.id.ll_rhyme:
                startActivity(RhymeActivity.class);
                break;
        }
    }

    /**
     * 显示同义词搜索框
     */
    void showSearchView(){
        // A new dialog is built for the current focusedEditText; after it is shown its window
        // width is set to the screen width from DensityUtil.
        lyricsDialog = new LyricsDialog(this,focusedEditText);
        if(!lyricsDialog.isShowing()){
            lyricsDialog.show();
            WindowManager.LayoutParams params = lyricsDialog.getWindow().getAttributes();
            params.width= DensityUtil.getScreenW(this);
            lyricsDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * 保存，如果要提示则提示
     */
    void save(){
        // saveData runs first so checkLength sees the current text. If a line is out of range, the
        // positive button still goes on to the save page, and the negative one only dismisses the
        // dialog.
        saveData();
        if(checkLength()){
            new MaterialDialog.Builder(context)
                    .content("\u6839\u636e\u5343\u9996\u7ecf\u5178\u6b4c\u66f2\u7684\u6b4c\u8bcd\u5206\u6790\uff0c\u4e3b\u6b4c\u6bcf\u53e5\u6309\u53c2\u8003\u5b57\u6570\u66f4\u6613\u4f20\u5531\u54e6\u3002")
                    .positiveText("\u7ee7\u7eed\u4fdd\u5b58")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            toNextPage();
                        }
                    })
                    .negativeText("\u8fd4\u56de\u4fee\u6539").show();
        }else{
            toNextPage();
        }
    }

    /**
     * 监听输入框，有输入则可以保存
     */
    void initEvent(){
        // Any edit to a line or the title re-runs checkIsSave, so the right button follows the
        // content as it is typed.
        for(EditText editText:editTextList){
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    checkIsSave();
                }
            });
        }

        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkIsSave();
            }
        });
    }

    /**
     * 点击左上角导航，有内容则提示保存，没内容则退出页面
     */
    void closeActivity(){
        // With content, the prompt either stores the draft or clears it before finishing; with
        // nothing typed the screen just finishes.
        if(checkData()){
            new MaterialDialog.Builder(context)
                    .content("\u662f\u5426\u4fdd\u5b58\u5c1a\u672a\u7f16\u8f91\u5b8c\u6210\u7684\u6b4c\u8bcd\uff1f")
                    .positiveText("\u4fdd\u5b58")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            saveData();
                            finish();
                        }
                    })
                    .negativeText("\u4e0d\u4fdd\u5b58").onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // An empty string means no draft: the next initLyricsData sees it as empty and
                    // starts a fresh bean.
                    PreferencesUtils.putString("local_lyrics"+sampleid,"",context);
                    finish();
                }
            }).show();
        }else{
            finish();
        }
    }

    void saveData(){
        // Every field is stored, empty ones too, so the array always has twelve entries, e.g.
        // ["first line","",...], with text kept untrimmed.
        mList =new ArrayList<>();
        lyricsdisplayBean.setName(et_title.getText().toString());
        for (int i=0;i<editTextList.size();i++){
            mList.add(editTextList.get(i).getText().toString());
        }
        lyricsdisplayBean.setLyrics(new Gson().toJson(mList));
        lyricsdisplayBean.setSampleid(sampleid);
        PreferencesUtils.putString("local_lyrics"+sampleid,new Gson().toJson(lyricsdisplayBean),context);
    }

    /**
     * 判断是否有数据，有就显示，没有就新建
     */
    void initLyricsData(){
        // Runs on create, restore and every resume, so the fields are refilled from preferences
        // each time the screen comes back.
        String localData= PreferencesUtils.getString("local_lyrics"+sampleid,context);
        if(!TextUtils.isEmpty(localData)){
            lyricsdisplayBean=new Gson().fromJson(localData,LyricsdisplayBean.class);
            if(!TextUtils.isEmpty(lyricsdisplayBean.getName())){
                et_title.setText(lyricsdisplayBean.getName());
            }
            if(!TextUtils.isEmpty(lyricsdisplayBean.getLyrics())){
                String lyrics= lyricsdisplayBean.getLyrics();
                List<String> mList =new Gson().fromJson(lyrics,List.class);
                for(int i=0;i< mList.size();i++){
                    // Each setText fires the text watchers, so checkIsSave runs per filled line;
                    // the loop follows the stored array, which saveData makes twelve long.
                    editTextList.get(i).setText(mList.get(i));
                }
            }
        }else{
            lyricsdisplayBean=new LyricsdisplayBean();
        }
        // Also needed when nothing was stored, since then no setText triggers the watchers.
        checkIsSave();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 handles only the first press, not the repeats of a held key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if(TextUtils.isEmpty(lyricsdisplayBean.getItemid())){//新建歌词
                closeActivity();
            }else{//修改歌词
                // saveData copies the fields into the bean, then edits are detected by comparing
                // the whole bean serialized to JSON.
                saveData();
                // Equal JSON for the incoming bean and the refreshed draft means nothing changed,
                // so the draft is cleared and the screen exits without a prompt.
                String json1= new Gson().toJson(oldlyricsdisplayBean);
                String json2= new Gson().toJson(lyricsdisplayBean);
                if(json1.equals(json2)){//没修改歌词
                    PreferencesUtils.putString("local_lyrics"+sampleid,"",context);//清空歌词
                    finish();
                }else {//修改过歌词
                    new MaterialDialog.Builder(context)
                            .content("\u662f\u5426\u653e\u5f03\u521a\u521a\u4fee\u6539\u8fc7\u7684\u6b4c\u8bcd\u5185\u5bb9\uff1f")
                            .positiveText("\u7ee7\u7eed\u4fdd\u5b58")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    saveData();
                                    toNextPage();
                                }
                            })
                            .negativeText("\u653e\u5f03").onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            PreferencesUtils.putString("local_lyrics"+sampleid,"",context);//清空歌词
                            finish();
                        }
                    })
                            .show();
                }
            }
            // Returning true consumes the back press, so the default back handling does not also
            // finish the screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跳转到保存页面
     */
    void toNextPage(){
        // This screen stays open underneath; onEventMainThread finishes it once the save page
        // reports success.
        Intent intent=new Intent(context,MakeWordSaveActivity.class);
        intent.putExtra("sampleid",sampleid);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in_anim,R.anim.left_out_anim);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initLyricsData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The draft goes into preferences rather than the bundle; onRestoreInstanceState reads it
        // back through initLyricsData.
        saveData();
    }

    /**
     * EventBus calls this on the main thread; it is registered in initView and unregistered in
     * onDestroy, and only which == 3 closes the screen.
     */
    public void onEventMainThread(Event.SaveLyricsSuccessEvent event) {
        if (event.getWhich()==3){//保存成功
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initLyricsData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
