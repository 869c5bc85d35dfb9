package com.jaldavan.wybz.bean;

public class LyricsdisplayBean {
}
