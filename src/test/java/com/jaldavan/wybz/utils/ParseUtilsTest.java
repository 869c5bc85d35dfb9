/*
 * Checks ParseUtils against two answers: a success carrying an item id and a two-item keylist, and
 * a failure carrying only a message.
 */
package com.jaldavan.wybz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's answers: errorcode 0 (number or "0") is success, all else is not. */
@RunWith(RobolectricTestRunner.class)
public class ParseUtilsTest {
	private static final String OK = "{\"errorcode\":0,\"message\":\"ok\",\"data\":{\"info\":{\"itemid\":\"7\",\"keylist\":{\"items\":[\"a\",\"b\"]}}}}";
	private static final String FAIL = "{\"errorcode\":1,\"message\":\"标题不能为空\"}";

	@Test
	public void checkCode() {
		assertTrue(ParseUtils.checkCode(OK));
		// The code counts as success whether it arrives as the number 0 or the string "0".
		assertTrue(ParseUtils.checkCode("{\"errorcode\":\"0\"}"));
		assertFalse(ParseUtils.checkCode(FAIL));
		// A missing errorcode, a non-JSON body and null all give false rather than throwing.
		assertFalse(ParseUtils.checkCode("{\"message\":\"ok\"}"));
		assertFalse(ParseUtils.checkCode("<html>502</html>"));
		assertFalse(ParseUtils.checkCode(null));
	}

	@Test
	public void aFailedAnswerGivesNoValueButItsMessage() {
		assertEquals("7", ParseUtils.parseMusicId(OK));
		assertEquals(2, ParseUtils.parseKeylistBean(OK).size());
		// On failure the value parsers give null or an empty list, while parseMsgBean still reads
		// the message; only a non-JSON body gives a null bean.
		assertNull(ParseUtils.parseMusicId(FAIL));
		assertTrue(ParseUtils.parseKeylistBean(FAIL).isEmpty());
		assertEquals("标题不能为空", ParseUtils.parseMsgBean(FAIL).getMessage());
		assertNull(ParseUtils.parseMsgBean("<html>502</html>"));
	}
}
