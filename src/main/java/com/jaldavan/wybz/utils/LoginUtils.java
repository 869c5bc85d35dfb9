package com.jaldavan.wybz.utils;

/**
 * Declares no fields or methods.
 */
public class LoginUtils {
}
