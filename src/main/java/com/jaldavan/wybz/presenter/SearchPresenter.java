/*
 * Runs searches and fetches the hot keywords, parsing the answers here rather than passing raw
 * strings to the view. The type index picks the server's type word from TYPES, the Gson list type
 * and the view method, so all three must keep the same order. A search shows the view's progress
 * bar for the life of the request. The keyword call uses a ResultLinstener and shows no progress.
 */
package com.jaldavan.wybz.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.bean.LyricBean;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.interfaces.HttpLinstener;
import com.jaldavan.wybz.ui.iView.ISearchView;
import com.jaldavan.wybz.utils.ParseUtils;
import com.jaldavan.wybz.utils.PreferencesUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * Search by type (0 works, 1 lyrics, 2 users) and the hot keywords, which are kept under "keys".
 */
public class SearchPresenter extends BasePresenter<ISearchView> {

    /**
     * This array is indexed by type, so a type outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException before any request is made.
     */
    private static final String[] TYPES = {"work", "lyrics", "user"};

    public SearchPresenter(Context context, ISearchView iView) {
        super(context, iView);
    }

    /**
     * Page 1 and later pages use different endpoints; only a user search sends the own user id.
     */
    public void getSearchList(String keyWord, final int type, int page) {
        String uid = type == 2 ? PreferencesUtils.getUserId(context) : "";
        // For example, page 1 goes to getSearchlist and page 2 or above goes to getSearchMorelist;
        // both receive the page number.
        String url = page > 1 ? MyHttpClient.getSearchMorelist(keyWord, TYPES[type], uid, page)
                : MyHttpClient.getSearchlist(keyWord, TYPES[type], uid, page);
        getData(context, url, new HttpLinstener() {

            @SuppressWarnings("unchecked")
            @Override
            public void OnSuccess(String result) {
                if (!ParseUtils.checkCode(result)) {
                    iView.showErrorView();
                    return;
                }
                try {
                    // The list sits at data.info.searchlist.items. If any level is missing,
                    // JSONException is thrown, and the catch below turns it into the error view.
                    String items = new JSONObject(result).getJSONObject("data").getJSONObject("info").getJSONObject("searchlist").getString("items");
                    Type listType = type == 0 ? new TypeToken<List<MusicBean>>() {}.getType()
                            : type == 1 ? new TypeToken<List<LyricBean>>() {}.getType() : new TypeToken<List<UserBean>>() {}.getType();
                    // The list is raw because its element type depends on type. A JSON null here
                    // yields a null list, whose size call throws and also ends in the error view.
                    List list = new Gson().fromJson(items, listType);
                    // An empty result shows no-more-data on every page, including page 1.
                    if (list.size() == 0) {
                        iView.showNoMoreData();
                    } else if (type == 0) {
                        iView.showMusicList(list);
                    } else if (type == 1) {
                        iView.showLyricsList(list);
                    } else {
                        iView.showUserList(list);
                    }
                } catch (Exception e) {
                    iView.showErrorView();
                }
            }

            @Override
            public void OnStart() {
                iView.showProgressBar();
            }

            @Override
            public void OnFinish() {
                iView.hideProgressBar();
            }

            @Override
            public void OnFail(String msg) {
                iView.showErrorView();
            }
        });
    }

    /**
     * A fetched non-empty list replaces the saved keywords and the shown ones; otherwise the saved
     * ones stay.
     */
    public void getKeyword() {
        getData(context, MyHttpClient.getSearchword(), new ResultLinstener() {
            @Override
            public void OnSuccess(String result) {
                List<String> keywords = ParseUtils.parseKeylistBean(result);
                if (keywords.size() > 0) {
                    // The keywords are stored comma-joined, so ["a", "b"] becomes "a,b".
                    PreferencesUtils.putString("keys", TextUtils.join(",", keywords), context);
                    iView.showKeywordList(keywords);
                }
            }

            // A failed fetch is ignored, which leaves any keywords already shown in place.
            @Override
            public void OnFail(String msg) {
            }
        });
    }
}
