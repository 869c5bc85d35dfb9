package com.jaldavan.wybz.view.swipe;

/**
 * A menu creator, used add item of {@link SwipeMenu} to every item of
 * {@link ListView}.
 * 
 */
public interface SwipeMenuCreator {

	/**
	 * Implementations fill the given menu in place; nothing is returned.
	 */
	void create(SwipeMenu menu);
}
