/*
 * A touch listener for a landing view that tracks vertical swipes, passes touches on to the view's
 * helpers, and can turn a lifted finger into a click on the embedded web view. Each event goes
 * through the same steps in order: swipe tracking, an optional callback, forwarding to dz, a
 * click, then two optional observers. It reads and writes the landing view's fields directly, so
 * that state is shared with the view.
 */
package com.bytedance.sdk.openadsdk.core.model;

import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.utils.af;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

class dhk$16 implements View.OnTouchListener {
    final dhk landingView;

    dhk$16(dhk adLandingView) {
        this.landingView = adLandingView;
    }

    // Actual touch handling; onTouch wraps it with the SafeDK logging and touch reporting.
    public boolean handleTouch(View view, MotionEvent motionEvent) {
        // The down position is recorded, and the up position tested, only while cz() holds.
        if (this.landingView.cz()) {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                this.landingView.vyg = motionEvent.getY();
            } else if (action == MotionEvent.ACTION_UP) {
                float y = motionEvent.getY();
                // vyg holds the Y of the last down. On up, af.uef compares it with the current Y
                // using fz, and a true result calls oa(5).
                if (af.uef(this.landingView.vyg, y, this.landingView.fz)) {
                    this.landingView.oa(5);
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                // A move is rewritten in place as a cancel, so every check and listener
                // below sees a cancel, never a move, while cz() holds.
                motionEvent.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        if (this.landingView.vj && motionEvent.getAction() == MotionEvent.ACTION_UP && this.landingView.lz != null) {
            dhk.access$61800(this.landingView, new dhk$16$1(this));
        }
        // dz gets no event when xs reports true for the view's xs, or when rl is set and zjm is
        // false.
        if ((!this.landingView.rl || dhk.zjm(this.landingView.xs)) && !dhk.xs(this.landingView.xs)) {
            this.landingView.dz.onTouch(view, motionEvent);
        }
        if ((!this.landingView.rl || dhk.zjm(this.landingView.xs)) && !dhk.xs(this.landingView.xs) && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Setting rl after the click makes later events skip both the dz forwarding and this
            // click, unless zjm(xs) returns true.
            if (this.landingView.dz.ivm()) {
                this.landingView.gzw_2.getWebView().performClick();
                this.landingView.rl = true;
            }
        }
        if (this.landingView.gb_2 != null) {
            this.landingView.gb_2.uef(motionEvent);
        }
        if (this.landingView.dv != null) {
            this.landingView.dv.uef(motionEvent);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/core/model/dhk$16;->onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
        CreativeInfoManager.onViewTouched("com.bytedance.sdk", view, motionEvent);
        return handleTouch(view, motionEvent);
    }
}
