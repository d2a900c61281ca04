package com.bytedance.sdk.openadsdk.utils;

/**
 * Stand-in for an obfuscated helper of the ad-network SDK (Pangle) that the instrumented class
 * com.bytedance.sdk.openadsdk.core.model.dhk$16 calls: whether a touch travelled from the down
 * position to the up position by more than the given slop.
 */
public final class af {
    private af() {
    }

    public static boolean uef(float downY, float upY, float slop) {
        return Math.abs(upY - downY) > slop;
    }
}
