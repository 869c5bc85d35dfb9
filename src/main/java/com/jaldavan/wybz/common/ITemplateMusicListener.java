/*
 * A pair of callbacks: one plays a TemplateBean's music and the other stops it.
 */
package com.jaldavan.wybz.common;

import com.jaldavan.wybz.bean.TemplateBean;

public interface ITemplateMusicListener {
	public void onPlayMusic(final TemplateBean bean);

	public void onStopMusic();
}
