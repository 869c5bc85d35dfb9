/*
 * Fetches the recommended song list for an item and drives an IRecSongView from the request's
 * callbacks. getMusicList passes a URL built from the item id to getData. Its listener shows the
 * progress bar on start and hides it on finish. A response becomes either a song list or an error
 * code on the view.
 */
package com.jaldavan.wybz.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.bean.MusicBean;
import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.common.interfaces.HttpLinstener;
import com.jaldavan.wybz.ui.iView.IRecSongView;
import com.jaldavan.wybz.utils.NetWorkUtil;
import com.jaldavan.wybz.utils.ParseUtils;

import java.util.List;

import org.json.JSONObject;

public class RecSongPresenter extends BasePresenter<IRecSongView> {

    public RecSongPresenter(Context context,IRecSongView iView){
        super(context, iView);
    }

    public void getMusicList(Context context,String itemid) {
        getData(context, MyHttpClient.getRecommendListUrl(itemid), new HttpLinstener() {

            @SuppressWarnings("unchecked")
            @Override
            public void OnSuccess(String result) {
                // Responses failing ParseUtils.checkCode are not parsed and show error -2.
                if(ParseUtils.checkCode(result)){
                    try{
                        // The list sits at data.info.worklist.items; if any level is missing, a
                        // JSONException is thrown and the catch below shows -2.
                        String data = new JSONObject(result).getJSONObject("data").getJSONObject("info").getJSONObject("worklist").getString("items");
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic List<MusicBean> type, so Gson builds
                        // MusicBean elements.
                        List<MusicBean> musicBeanList = gson.fromJson(data, new TypeToken<List<MusicBean>>() {}.getType());
                        // An empty items array reports 0, apart from the -2 used for bad
                        // responses.
                        if(musicBeanList.size()==0){
                            iView.showErrorView(0);
                        }else{
                            iView.showMusicList(musicBeanList);
                        }
                    }catch (Exception e){
                        iView.showErrorView(-2);
                    }
                }else{
                    iView.showErrorView(-2);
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
                // A failed request shows -2 while a network is available and -1 without one.
                if(NetWorkUtil.isNetworkAvailable(context)){
                    iView.showErrorView(-2);
                }else{
                    iView.showErrorView(-1);
                }
            }
        });
    }


}
