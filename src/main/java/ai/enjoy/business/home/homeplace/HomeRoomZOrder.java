/*
 * Supplies the Z values that stack the room's views. Windows sit at the back and curtains just
 * above them. Furniture is placed by its layer, content frames by how far down the screen their
 * bottom edge reaches, and people, the decoration mask and focus sit above those. Each base
 * placement records its Z in a view tag, so boostToFocusZ can lift a view to the top and
 * restoreBaseZ or restoreFurnitureZ can later put it back.
 */
package ai.enjoy.business.home.homeplace;

import ai.enjoy.R;
import ai.enjoy.business.home.homeplace.vo.FurniturePosition;
import ai.enjoy.business.home.homeplace.vo.PositionBase;

import android.view.View;

/**
 * 卧室布局统一 Z 轴
 */
public final class HomeRoomZOrder {

    /** 窗户（最后，最远） */
    public static final float WINDOW_Z = -200f;

    /** 窗帘（接在窗口之后，窗户之上） */
    public static final float CURTAIN_Z = WINDOW_Z + 1f;

    /** 装饰整体遮罩 */
    public static final float MASK_LAYER_Z = 500f;

    /** 人物：低于蒙层与聚焦 */
    public static final float PEOPLE_Z = 200f;

    /** 聚焦 Z（交互态最高） */
    public static final float FOCUS_Z = 501f;

    private HomeRoomZOrder() {
    }

    public static float furnitureZ(FurniturePosition position) {
        return furnitureZ(position.getLayer());
    }

    /**
     * Shifts the layer down by 100, so layer 3 gives -97. That is above the curtain (-199) and,
     * for any layer below 300, under people (200).
     */
    public static float furnitureZ(int layer) {
        return layer - 100f;
    }

    /** 按占屏 bottom 缩放 */
    public static float zPositionForFrame(int frameHeight, PositionBase positionBase) {
        return zPositionForFrame(
                frameHeight,
                positionBase.getY(),
                positionBase.getHeight());
    }

    /**
     * Scales the bottom edge into the 0 to MASK_LAYER_Z range, so lower frames draw in front. With
     * frameHeight 1000, y 600 and height 200, the bottom is 800 and the result is 400. A frame
     * height of zero or less returns 0 and avoids dividing by zero. A bottom past the frame gives
     * more than 500.
     */
    public static float zPositionForFrame(int frameHeight, int y, int height) {
        if (frameHeight <= 0) {
            return 0f;
        }
        int bottom = y + height;
        return (bottom * MASK_LAYER_Z) / frameHeight;
    }

    /** 同时写 z 与 elevation=0，并记录为基准 z */
    public static void applyBaseZ(android.view.View view, float z) {
        // getBaseZ and both restore paths read this tag.
        view.setTag(R.id.home_room_base_z, z);
        view.setZ(z);
        view.setElevation(0f);
    }

    /** 读取记录的基准 z，未记录时返回 null */
    public static Float getBaseZ(android.view.View view) {
        Object tag = view.getTag(R.id.home_room_base_z);
        // A missing tag or a tag of another type counts as no base.
        if (tag instanceof Float) {
            return (Float) tag;
        }
        return null;
    }

    /** 恢复到记录的基准 z */
    public static void restoreBaseZ(android.view.View view) {
        Float baseZ = getBaseZ(view);
        if (baseZ != null) {
            view.setZ(baseZ);
        }
        view.setElevation(0f);
    }

    /** 叠到 {@link #FOCUS_Z}，不改写已记录的基准层级 */
    public static void boostToFocusZ(android.view.View view) {
        // Only the first boost records the base. Later boosts keep the original Z rather than
        // storing FOCUS_Z as the base.
        if (getBaseZ(view) == null) {
            applyBaseZ(view, view.getZ());
        }
        view.setZ(FOCUS_Z);
        view.setElevation(0f);
    }

    /** 装饰遮罩置于 {@link #MASK_LAYER_Z}，不记录基准 */
    public static void applyDecorationDimMaskZ(android.view.View view) {
        view.setZ(MASK_LAYER_Z);
        view.setElevation(0f);
    }

    public static void applyWindowZ(android.view.View window) {
        applyBaseZ(window, WINDOW_Z);
    }

    public static void applyCurtainZ(android.view.View curtain) {
        applyBaseZ(curtain, CURTAIN_Z);
    }

    public static void applyFurnitureZ(android.view.View view, FurniturePosition position) {
        applyBaseZ(view, furnitureZ(position));
    }

    public static void applyContentFrameZ(android.view.View view, int frameHeight, PositionBase positionBase) {
        applyBaseZ(view, zPositionForFrame(frameHeight, positionBase));
    }

    /**
     * A recorded base wins. Without one, the Z is rebuilt from the layer. With neither, the view
     * is left unchanged.
     */
    public static void restoreFurnitureZ(android.view.View view, FurniturePosition position) {
        if (getBaseZ(view) != null) {
            restoreBaseZ(view);
        } else if (position != null) {
            applyFurnitureZ(view, position);
        }
    }

}
