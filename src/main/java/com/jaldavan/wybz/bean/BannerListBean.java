package com.jaldavan.wybz.bean;

public class BannerListBean {
}
