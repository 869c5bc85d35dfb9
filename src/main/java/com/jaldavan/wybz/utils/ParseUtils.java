/*
 * Turns the server's JSON answers into beans, strings and lists. Most public parsers go through
 * info, which uses checkCode so that only an answer with errorcode 0 is read past its envelope.
 * The helpers bean, field and list then read data.info as a whole object, as one named string, or
 * as the items array under a named key, and they turn any exception into null or an empty list. A
 * shared Gson does the deserializing, and TypeToken types carry the list element class.
 * parseMsgBean and parseZanList read the whole answer instead, and sheetText formats a stored
 * lyric rather than an answer.
 */
package com.jaldavan.wybz.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldavan.wybz.bean.CollectionBean;
import com.jaldavan.wybz.bean.CommentBean;
import com.jaldavan.wybz.bean.DiyMp3Bean;
import com.jaldavan.wybz.bean.FovBean;
import com.jaldavan.wybz.bean.LyricsListBean;
import com.jaldavan.wybz.bean.MineBean;
import com.jaldavan.wybz.bean.MsgBean;
import com.jaldavan.wybz.bean.MusicDetailBean;
import com.jaldavan.wybz.bean.SystemBean;
import com.jaldavan.wybz.bean.TemplateBean;
import com.jaldavan.wybz.bean.UserBean;
import com.jaldavan.wybz.bean.ZambiaBean;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's answers: {"errorcode":0, "message":.., "data":{"info":{..}}}, lists at
 * data.info.<name>.items. A failed or unreadable answer gives null, or an empty list.
 */
public class ParseUtils {

    /**
     * One Gson instance is shared by every parser below.
     */
    private static final Gson gson = new Gson();

    /**
     * Success is errorcode 0, as a number or as "0".
     */
    public static boolean checkCode(String json) {
        try {
            // optString gives "0" for a numeric 0 and an empty string when errorcode is absent, so
            // a missing code counts as failure. Unparseable JSON throws into the catch and is also
            // a failure.
            return "0".equals(new JSONObject(json).optString("errorcode"));
        } catch (Exception e) {
            return false;
        }
    }

    /** data.info of a successful answer. */
    private static JSONObject info(String json) throws Exception {
        // Throwing sends each caller into its own catch, so a non-zero errorcode gives null or an
        // empty list, the same as malformed JSON.
        if (!checkCode(json)) {
            throw new IllegalArgumentException(json);
        }
        // getJSONObject throws when data or info is missing or is not an object, and callers treat
        // that as failure too.
        return new JSONObject(json).getJSONObject("data").getJSONObject("info");
    }

    private static <T> T bean(String json, Class<T> clazz) {
        try {
            // info is written back to text because Gson parses strings, not org.json objects; bean
            // fields that the JSON lacks keep their defaults.
            return gson.fromJson(info(json).toString(), clazz);
        } catch (Exception e) {
            return null;
        }
    }

    private static String field(String json, String name) {
        try {
            // getString throws when the name is absent; a number stored there comes back as its
            // text, for example 12 as "12".
            return info(json).getString(name);
        } catch (Exception e) {
            return null;
        }
    }

    private static <T> List<T> list(String json, String name, Type type) {
        try {
            // getString on items gives the array's JSON text, which Gson parses into the element
            // type; any failure returns a new empty list, never null.
            return gson.fromJson(info(json).getJSONObject(name).getString("items"), type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** The whole answer: errorcode and message. */
    public static MsgBean parseMsgBean(String json) {
        try {
            // Parses the raw answer without checkCode, so a failed answer still yields its
            // errorcode and message.
            return gson.fromJson(json, MsgBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** The id of a published work. */
    public static String parseMusicId(String json) {
        return field(json, "itemid");
    }

    /** The url of a share page. */
    public static String parseNOLoad(String json) {
        return field(json, "url");
    }

    public static String parseLookNum(String json) {
        return field(json, "looknum");
    }

    /** A sheet as it is shown: 模板歌词(sampleid 1)存为各句的JSON数组, shown one line each. */
    public static String sheetText(String lyrics, int sampleid) {
        // For sampleid 1 the lyric is a JSON array of lines, so ["a","b"] becomes "a\nb"; any
        // other sampleid returns the text unchanged. Nothing here catches malformed JSON when
        // sampleid is 1.
        return sampleid == 1 ? android.text.TextUtils.join("\n", gson.fromJson(lyrics, List.class)) : lyrics;
    }

    public static String parseUpvoteNum(String json) {
        return field(json, "upnum");
    }

    public static MusicDetailBean parseMusicDetailBean(String json) {
        return bean(json, MusicDetailBean.class);
    }

    public static MineBean parseMineBean(String json) {
        return bean(json, MineBean.class);
    }

    public static UserBean parseUserBean(String json) {
        return bean(json, UserBean.class);
    }

    public static DiyMp3Bean parseDiyMp3Bean(String json) {
        return bean(json, DiyMp3Bean.class);
    }

    /** The users who favour a work. */
    public static List<FovBean> parseFavNum(String json) {
        // The fovlist items are read here as FovBean; parseFovList reads the same key as
        // CollectionBean.
        return list(json, "fovlist", new TypeToken<List<FovBean>>() {
        }.getType());
    }

    /** All comments of the work, after adding one. */
    public static List<CommentBean> parseCommentList(String json) {
        return list(json, "allcommentlist", new TypeToken<List<CommentBean>>() {
        }.getType());
    }

    /** The hot search words. */
    public static List<String> parseKeylistBean(String json) {
        return list(json, "keylist", new TypeToken<List<String>>() {
        }.getType());
    }

    public static List<SystemBean> parseSystemList(String json) {
        return list(json, "resultlist", new TypeToken<List<SystemBean>>() {
        }.getType());
    }

    public static List<CollectionBean> parseFovList(String json) {
        return list(json, "fovlist", new TypeToken<List<CollectionBean>>() {
        }.getType());
    }

    /** The hot and the DIY templates. */
    public static List<TemplateBean> parseTemplateList(String json) {
        return list(json, "templatelist", new TypeToken<List<TemplateBean>>() {
        }.getType());
    }

    public static List<LyricsListBean> parseLyricsList(String json) {
        return list(json, "lyricslist", new TypeToken<List<LyricsListBean>>() {
        }.getType());
    }

    /** The likes, at the answer's top-level items. */
    public static List<ZambiaBean> parseZanList(String json) {
        try {
            // Unlike the other lists, items sits at the top level of the answer and errorcode is
            // not checked.
            return gson.fromJson(new JSONObject(json).getString("items"), new TypeToken<List<ZambiaBean>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
