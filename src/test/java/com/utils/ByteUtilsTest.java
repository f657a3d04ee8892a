/*
 * Checks ByteUtils' conversions between bytes, hex text, binary text and two-digit number fields,
 * including round trips.
 */
package com.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteUtilsTest {

	@Test
	public void hexTextIsUpperCaseSpaceSeparatedAndReadInEitherCase() {
		assertEquals("1F 90 0A", ByteUtils.Bytes2HexString(new byte[] { 0x1F, (byte) 0x90, 0x0A }));
		assertArrayEquals(new byte[] { 0x1F, (byte) 0x90 }, ByteUtils.HexString2Bytes("1f90"));
		assertEquals("00 AB 7F", ByteUtils.Bytes2HexString(ByteUtils.HexString2Bytes("00AB7F")));
	}

	@Test
	public void binaryTextKeepsLeadingZeros() {
		// Sixteen bits give four hex digits, so 0000 0011 1111 1111 becomes 03FF with its leading
		// zero kept.
		assertEquals("03FF", ByteUtils.b2h("0000001111111111"));
		// Each hex digit becomes four bits: 03 gives 00000011.
		assertEquals("00000011", ByteUtils.h2b("03"));
		assertEquals("10000101", ByteUtils.hexString2binaryString("85"));
		assertEquals("0A5F", ByteUtils.b2h(ByteUtils.h2b("0A5F")));
		assertEquals("00000011", ByteUtils.int2Erjinzhi(3));
	}

	@Test
	public void numbersBecomeTwoDigitFields() {
		assertEquals("01", ByteUtils.int2HaxString(1));
		// 129 is 0x81.
		assertEquals("81", ByteUtils.int2HaxString(129));
		// Reads hex and writes two decimal digits: 0x1E is 30, and 05 stays 05.
		assertEquals("30", ByteUtils.hex2int2("1E"));
		assertEquals("05", ByteUtils.hex2int2("05"));
		assertTrue(ByteUtils.isstring("A1b2C3"));
		assertFalse(ByteUtils.isstring("12G456"));
	}
}
