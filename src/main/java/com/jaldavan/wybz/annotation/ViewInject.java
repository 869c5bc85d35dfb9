/*
 * Marks a field with a single int value; runtime retention lets reflection read it while the app
 * is running.
 */
package com.jaldavan.wybz.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解类型
 * 标注在成员上的注释
 * */
@Target({ElementType.FIELD})
/*
 * 运行时进行处理
 * */
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
   int value();
}
