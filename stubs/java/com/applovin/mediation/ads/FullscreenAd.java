package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for AppLovin's SDK: what its full-screen ads share. A load always finds an ad; showing
 * it puts a plain ad screen over the activity (a solid panel with the word "Ad" and a "Close"
 * button) until the user closes it. The listener hears of each step on the main thread.
 */
abstract class FullscreenAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    MaxAdListener listener;
    /** The loaded ad not yet shown; null until a load ends and again once it is shown. */
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            loadedAd = new MaxAd(adUnitId);
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd(Activity activity) {
        showAd(null, activity);
    }

    public void showAd(String placement, Activity activity) {
        MaxAd ad = loadedAd;
        loadedAd = null;
        mainHandler.post(() -> {
            Dialog screen = new Dialog(activity);
            screen.setCancelable(false);
            LinearLayout panel = new LinearLayout(activity);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setGravity(Gravity.CENTER);
            panel.setBackgroundColor(Color.rgb(38, 50, 56));
            panel.setPadding(96, 96, 96, 96);
            TextView word = new TextView(activity);
            word.setText("Ad");
            word.setTextColor(Color.WHITE);
            word.setTextSize(32);
            panel.addView(word);
            Button close = new Button(activity);
            close.setText("Close");
            close.setOnClickListener(v -> {
                screen.dismiss();
                onClosed(ad);
                if (listener != null) {
                    listener.onAdHidden(ad);
                }
            });
            panel.addView(close);
            screen.setContentView(panel);
            screen.show();
            if (listener != null) {
                listener.onAdDisplayed(ad);
            }
        });
    }

    /** Called when the user closes the ad screen, before the listener hears that the ad is hidden. */
    void onClosed(MaxAd ad) {
    }
}
