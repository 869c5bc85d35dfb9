/*
 * A single callback, toPlay, which takes a type string.
 */
package com.jaldavan.wybz.common;

public interface IPlayLinstener {
    public void toPlay(String type);                  //开始播放
}
