/*
 * Builds a W3C traceparent header value from a fixed version "00", a random 32-character lowercase
 * hex trace ID, a random 16-character hex span ID and fixed flags "01", joined by dashes.
 */
package ai.enjoy.utils;

import java.util.Random;

public class TraceIdGeneratorV1 {

    public static final String HEAD_KEY = "traceparent";

    public static String generate() {
        return generateTraceId();
    }

    private static String generateTraceId() {
        String version = "00";
        String traceIdHex = generateRandomHexString(32);  // 生成32位的traceID
        String spanIdHex = generateRandomHexString(16);   // 生成16位的spanID
        String flags = "01";
        // The result always has the shape 00-<32 hex>-<16 hex>-01, which is 55 characters.
        return String.format("%s-%s-%s-%s", version, traceIdHex, spanIdHex, flags);
    }

    private static String generateRandomHexString(int length) {
        StringBuilder sb = new StringBuilder(length);
        String hexChars = "0123456789abcdef";
        // A new java.util.Random is created for each hex string, and each character is drawn from
        // it uniformly from the 16 hex digits.
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(hexChars.length());
            sb.append(hexChars.charAt(index));
        }
        return sb.toString();
    }
}
