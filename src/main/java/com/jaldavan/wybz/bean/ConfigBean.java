/*
 * An empty class with no fields or methods.
 */
package com.jaldavan.wybz.bean;

public class ConfigBean {
}
