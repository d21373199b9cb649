/*
 * VoucherUtil's padding and XOR helpers and CryptUtil.getMD5 are checked, along with how
 * getSignature combines them.
 */
package com.zalnovia.pennote.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class VoucherUtilTest {

    @Test
    public void paddingFillsTheGivenSideUpToTheLength() {
        // true pads on the right and false on the left. A longer input comes back whole, not cut.
        assertEquals("ab###", VoucherUtil.getPaddedString("ab", 5, '#', true));
        assertEquals("000ab", VoucherUtil.getPaddedString("ab", 5, '0', false));
        assertEquals("abcdef", VoucherUtil.getPaddedString("abcdef", 5, '#', false));
    }

    @Test
    public void theSignatureIsTheMd5OfThePaddedFieldsXored() throws Exception {
        // 0x61 ^ 0x62 ^ 0x63 = 0x60, which is '`'.
        assertEquals("`", VoucherUtil.xorString("a", "b", "c"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptUtil.getMD5("abc"));
        // The expected signature pads each of the six fields to 20 characters. M and P are padded
        // on the right with '#' and '*', T and V on the left with '#' and '0', 5 on the left with
        // '0', and D on the right with '#'. The fields are joined in pairs into three 40-character
        // strings, which are XORed and then hashed with MD5.
        assertEquals(CryptUtil.getMD5(VoucherUtil.xorString(
                        "M" + "#".repeat(19) + "#".repeat(19) + "T",
                        "P" + "*".repeat(19) + "0".repeat(19) + "5",
                        "0".repeat(19) + "V" + "D" + "#".repeat(19))),
                VoucherUtil.getSignature("M", "T", "P", "5", "V", "D"));
    }
}
