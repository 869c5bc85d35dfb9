/*
 * Builds each player-screen request from MyHttpClient's URL helpers and sends it through
 * BasePresenter's getData or postData. Every callback is a ResultLinstener, so start and finish
 * change nothing. Each method pairs one success method and one fail method of IPlayView and
 * forwards the response unparsed. The detail, favourite, comment and hot-template calls are GETs
 * with their values in the URL; like and reply are POSTs with a form body.
 */
package com.jaldavan.wybz.presenter;

import android.content.Context;

import com.jaldavan.wybz.common.MyHttpClient;
import com.jaldavan.wybz.ui.iView.IPlayView;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of the player screen: detail, favourite, like, comment, reply and the accompaniment
 * (hot template) of a work. Each raw response string goes to the view.
 */
public class PlayPresenter extends BasePresenter<IPlayView> {

    public PlayPresenter(Context context, IPlayView iView) {
        super(context, iView);
    }

    public void getPlayDetail(Context mContext, String userId, String id, String from) {
        // The URL helper takes the work id first and the user id second, the reverse of this
        // method's parameter order.
        getData(mContext, MyHttpClient.getPlayDetailUrl(id, userId, from), new ResultLinstener() {
            @Override
            public void OnSuccess(String result) {
                iView.getMusicSuccess(result);
            }

            @Override
            public void OnFail(String msg) {
                // The message is the one BasePresenter built: the response body, or the
                // throwable's string when there is no body.
                iView.getMusicFail(msg);
            }
        });
    }

    /**
     * is_fov 1 removes the favourite, 0 adds it.
     */
    public void setCollectionState(Context mContext, String userId, String id, int is_fov) {
        // Any value other than 1, not just 0, takes the add branch.
        String url = is_fov == 1 ? MyHttpClient.getRemoveFavUrl(id, userId) : MyHttpClient.getAddFavUrl(id, userId);
        getData(mContext, url, new ResultLinstener() {
            @Override
            public void OnSuccess(String result) {
                iView.collectionMusicSuccess(result);
            }

            @Override
            public void OnFail(String msg) {
                iView.collectionMusicFail(msg);
            }
        });
    }

    /**
     * Like or unlike: the server flips the user's like of the work.
     */
    public void setZambiaState(Context mContext, String userId, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("userid", userId);
        // status is always sent as 1; the method has no parameter to choose between like and
        // unlike.
        params.put("status", "1");
        postData(mContext, MyHttpClient.getUpvoteUrl(), params, new ResultLinstener() {
            @Override
            public void OnSuccess(String result) {
                iView.zambiaMusicSuccess(result);
            }

            @Override
            public void OnFail(String msg) {
                iView.zambiaMusicFail(msg);
            }
        });
    }

    public void addMusicComment(Context mContext, String userId, String id, String comment) {
        // The comment text is handed to MyHttpClient to build into the GET URL, not sent as form
        // data.
        getData(mContext, MyHttpClient.getAddCommentUrl(id, userId, comment), new ResultLinstener() {
            @Override
            public void OnSuccess(String result) {
                iView.addCommentSuccess(result);
            }

            @Override
            public void OnFail(String msg) {
                iView.addCommentFail(msg);
            }
        });
    }

    /**
     * Replies to the comment whose id is given.
     */
    public void addReplyComment(Context mContext, String userId, String id, String comment) {
        Map<String, String> params = new HashMap<>();
        // These three fields go out as a form body, and the reply text travels under the key
        // content.
        params.put("id", id);
        params.put("userid", userId);
        params.put("content", comment);
        postData(mContext, MyHttpClient.setreplycomment(), params, new ResultLinstener() {
            @Override
            public void OnSuccess(String result) {
                iView.addReplySuccess(result);
            }

            @Override
            public void OnFail(String msg) {
                iView.addReplyFail(msg);
            }
        });
    }

    public void getHotDetail(Context mContext, String hotid) {
        getData(mContext, MyHttpClient.getHotDetailUrl(hotid), new ResultLinstener() {
            @Override
            public void OnSuccess(String result) {
                iView.getHotSuccess(result);
            }

            @Override
            public void OnFail(String msg) {
                iView.getHotFail(msg);
            }
        });
    }
}
