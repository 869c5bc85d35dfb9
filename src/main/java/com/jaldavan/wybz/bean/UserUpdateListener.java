/*
 * Declares no methods; PlayerCallback.onUserInfoChanged takes one as its parameter.
 */
package com.jaldavan.wybz.bean;

public interface UserUpdateListener {
}
