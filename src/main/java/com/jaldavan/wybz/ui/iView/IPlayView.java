/*
 * Contract between the play page and its presenter. Most actions come in threes: a request method,
 * a Success method that takes the server's raw result string, and a Fail method that takes a
 * message.
 */
package com.jaldavan.wybz.ui.iView;

/**
 * 播放页
 */
public interface IPlayView extends IBaseView {
    /**
     * Opens the comment bar for item id; type and pos are passed through as given.
     */
    void showCommentDialog(String id, int type, int pos);

    void collectionMusic();

    void collectionMusicSuccess(String result);

    void collectionMusicFail(String msg);

    void zambiaMusic();

    void zambiaMusicSuccess(String result);

    void zambiaMusicFail(String msg);

    void addComment(String comment);

    void addCommentSuccess(String result);

    void addCommentFail(String msg);

    void addReply(String comment);

    void addReplySuccess(String result);

    void addReplyFail(String msg);

    void getMusicDetail();

    void getMusicSuccess(String result);

    void getMusicFail(String msg);

    void getHotDetail();

    void getHotSuccess(String result);

    void getHotFail(String msg);

    void toHotActivity();

    void toUserInfo();
}
