package com.jaldavan.wybz.helper;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer that keeps the next page in place under the current one, so the current
 * page slides off the top of a stack.
 */
public class StackTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(position < 0 ? 0f : -page.getWidth() * position);
    }
}
