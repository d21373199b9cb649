/*
 * Builds a voucher signature: six fields are padded to at least 20 characters each and paired into
 * three strings, which are combined by XOR of their UTF-8 bytes and then hashed to MD5 hex.
 */
package com.zalnovia.pennote.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class VoucherUtil {

    public static String getSignature(String merchantId, String transactionNo, String password,
                                      String orderAmount, String voucherCode, String transactionDate) throws UnsupportedEncodingException {

        // Fields longer than 20 characters are kept whole, so a paired string can be longer than
        // 40 characters.
        String a = VoucherUtil.getPaddedString(merchantId, 20, '#', true) +
                VoucherUtil.getPaddedString(transactionNo, 20, '#', false);
        String b = VoucherUtil.getPaddedString(password, 20, '*', true) +
                VoucherUtil.getPaddedString(orderAmount, 20, '0', false);
        String c = VoucherUtil.getPaddedString(voucherCode, 20, '0', false) +
                VoucherUtil.getPaddedString(transactionDate, 20, '#', true);
         String xored = xorString(a, b, c);
        return CryptUtil.getMD5(xored);
    }

    public static String getPaddedString(String source, int minLength, char padStr,
                                         boolean rightPadding) {
        StringBuilder sb = new StringBuilder();
        if (rightPadding) {
            sb.append(source);
        }
        // The count is zero or negative once source has minLength characters, so nothing is added
        // and nothing is cut; e.g. ("42", 5, '0', false) gives "00042".
        for (int i = minLength - source.length(); i > 0; i--) {
            sb.append(padStr);
        }
        if (!rightPadding) {
            sb.append(source);
        }
        return sb.toString();
    }

    public static String xorString(String string1, String string2, String string3) throws UnsupportedEncodingException {
        // Each byte array is read as a signed big-endian integer, so the XOR result's toByteArray
        // can differ in length from the inputs, dropping leading zero bytes or adding a sign byte.
        BigInteger bi1 = new BigInteger(string1.getBytes("UTF-8"));
        BigInteger bi2 = new BigInteger(string2.getBytes("UTF-8"));
        BigInteger bi3 = new BigInteger(string3.getBytes("UTF-8"));
       return new String(bi1.xor(bi2).xor(bi3).toByteArray(), "UTF-8");

    }
}
