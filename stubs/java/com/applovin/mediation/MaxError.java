package com.applovin.mediation;

/** Stand-in for AppLovin's SDK: why an ad failed to load or show (the stand-in's ads don't fail). */
public interface MaxError {
}
