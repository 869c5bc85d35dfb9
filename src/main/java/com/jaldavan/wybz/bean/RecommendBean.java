package com.jaldavan.wybz.bean;

/**
 * A work in the home and search lists: the same fields as MusicBean.
 */
public class RecommendBean extends MusicBean {
}
