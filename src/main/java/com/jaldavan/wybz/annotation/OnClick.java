/*
 * Method annotation kept at runtime, so code can read its view ids through reflection and link
 * clicks on those views to the annotated method.
 */
package com.jaldavan.wybz.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解类型
 * 标注在方法上的注释，点击所列控件时调用该方法
 * */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
   // One or more view ids, given as an array.
   int[] value();
}
