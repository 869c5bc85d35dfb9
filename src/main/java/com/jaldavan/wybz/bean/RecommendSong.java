package com.jaldavan.wybz.bean;

/**
 * A recommended song list as RecommendFragment names it: the same item as RecommendSongBean.
 */
public class RecommendSong extends RecommendSongBean {
}
