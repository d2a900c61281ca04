/*
 * Callback for positive and negative button clicks, each receiving the clicked View.
 */
package ai.enjoy.base;

import android.view.View;

public interface OnButtonClickListener {
    void onPositiveClick(View view);
    void onNegativeClick(View view);
}
