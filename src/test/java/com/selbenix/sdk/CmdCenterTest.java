/*
 * Checks that encodePassword's bytes decode back to the same digits, and that decodeArray2String
 * writes each byte as two upper-case hex digits with no separator, so 0x0A, 0xBF gives 0ABF.
 */
package com.selbenix.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CmdCenterTest {

	@Test
	public void passwordDigitsTravelAsHexBytesAndReadBackUpperCase() {
		CmdCenter center = CmdCenter.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("123456", CmdCenter.decodeArray2String((byte[]) center.encodePassword("123456")));
		assertEquals("0ABF", CmdCenter.decodeArray2String(new byte[] { 0x0A, (byte) 0xBF }));
	}
}
