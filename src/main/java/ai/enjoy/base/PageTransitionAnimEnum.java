/*
 * Maps page transitions to pairs of enter and exit animation resources, each with a numeric code
 * and a name the Flutter side uses. Each SLIDE_OUT entry uses the same two animations as its
 * SLIDE_IN twin in swapped order. NONE carries 0 for both resource ids.
 */
package ai.enjoy.base;

import ai.enjoy.R;

public enum PageTransitionAnimEnum {

    NONE(/*code*/0, /*flutter*/"NONE", /*in*/ 0,  /*out*/0),
    SLIDE_IN_BOTTOM(1, "SLIDE_FROM_BOTTOM", R.anim.slide_in_bottom, R.anim.slide_out_bottom),
    SLIDE_IN_TOP(2, "SLIDE_FROM_TOP", R.anim.slide_in_top, R.anim.slide_out_top),
    SLIDE_IN_LEFT(3, "", R.anim.slide_in_left, R.anim.slide_out_left),
    SLIDE_IN_RIGHT(4, "SLIDE_FROM_RIGHT", R.anim.slide_in_right, R.anim.slide_out_right),
    SLIDE_OUT_BOTTOM(5, "", R.anim.slide_out_bottom, R.anim.slide_in_bottom),
    SLIDE_OUT_TOP(6, "", R.anim.slide_out_top, R.anim.slide_in_top),
    SLIDE_OUT_LEFT(7, "", R.anim.slide_out_left, R.anim.slide_in_left),
    SLIDE_OUT_RIGHT(8, "",  R.anim.slide_out_right, R.anim.slide_in_right);

    private int code;
    private String flutterName;
    private int animResId;
    private int reverseAnimResId;

    PageTransitionAnimEnum(int code, String flutterName, int animResId, int reverseAnimResId) {
        this.code = code;
        this.flutterName = flutterName;
        this.animResId = animResId;
        this.reverseAnimResId = reverseAnimResId;
    }

    public int getCode() {
        return code;
    }

    public String getFlutterName() {
        return flutterName;
    }

    public int getAnimResId() {
        return animResId;
    }

    public int getReverseAnimResId() {
        return reverseAnimResId;
    }


    /**
     * Matching ignores case, so "slide_from_bottom" gives SLIDE_IN_BOTTOM, while null, empty or
     * unknown names give NONE. Entries whose Flutter name is empty are never returned, because
     * empty input exits first.
     */
    public static PageTransitionAnimEnum fromFlutterName(String name){
        if(name== null || name.isEmpty()){
            return NONE;
        }
        final String realName = name.toLowerCase();
        for (PageTransitionAnimEnum anim : PageTransitionAnimEnum.values()) {
            if(anim.getFlutterName().equalsIgnoreCase(realName)){
                return anim;
            }
        }
        return NONE;
    }

    /**
     * Only the exact route "/flutter/subscription" opens with SLIDE_IN_TOP; any other route,
     * including null, gets NONE.
     */
    public static PageTransitionAnimEnum getFlutterTransitionInAnim(String route) {
        PageTransitionAnimEnum animEnum= PageTransitionAnimEnum.NONE;
        if("/flutter/subscription".equals(route)){
            animEnum = PageTransitionAnimEnum.SLIDE_IN_TOP;
        }
        return animEnum;
    }
}
