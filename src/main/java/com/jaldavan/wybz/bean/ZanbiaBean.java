package com.jaldavan.wybz.bean;

/**
 * The like message of the older ZambiaActivity: the same item as ZambiaBean.
 */
public class ZanbiaBean extends ZambiaBean {
}
