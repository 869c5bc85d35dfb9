package com.jaldavan.wybz.bean;

/**
 * A work in the home page's 约说 list: the same fields as MusicBean.
 */
public class YueShuoBean extends MusicBean {
}
