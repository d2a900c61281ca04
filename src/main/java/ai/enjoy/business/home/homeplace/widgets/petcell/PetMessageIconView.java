/*
 * Shows an icon chosen from a message type. setMessageType stores the type and picks a drawable
 * through getResIdByMessageType, clearing the image when the type is null. onMeasure then shrinks
 * the view to two thirds of that drawable's intrinsic size.
 */
package ai.enjoy.business.home.homeplace.widgets.petcell;

import ai.enjoy.R;
import ai.enjoy.net.api.cultivation.PetHeadMessageTypeEnum;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class PetMessageIconView extends AppCompatImageView {
    
    private PetHeadMessageTypeEnum messageType;
    
    public PetMessageIconView(@NonNull Context context) {
        this(context, null);
    }
    
    public PetMessageIconView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PetMessageIconView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init() {
        // 设置图片缩放类型
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // 设置可点击和可获得焦点
        setClickable(true);
        setFocusable(true);
    }
    
    /**
     * 设置消息类型并更新显示
     */
    public void setMessageType(@Nullable PetHeadMessageTypeEnum messageType) {
        this.messageType = messageType;
        updateIcon();
    }
    
    /**
     * 更新图标显示
     */
    private void updateIcon() {
        if (messageType == null) {
            setImageDrawable(null);
            return;
        }
        
        // 根据消息类型设置对应的图标资源
        int iconResId = getResIdByMessageType(messageType);
        setImageResource(iconResId);
    }
    
    /**
     * 静态方法：根据消息类型获取图标资源ID
     * 可以在外部直接调用，不需要获取PetMessageIconView对象
     */
    public static int getResIdByMessageType(@NonNull PetHeadMessageTypeEnum messageType) {
        // LOVE and GOLD_COIN get their own icons and every other constant falls to the default
        // icon. A null argument is not handled here, so callers check first, as updateIcon does.
        switch (messageType) {
            case LOVE:
                // 心形图标
                return R.drawable.pet_message_love;
            case GOLD_COIN:
                // 金币图标
                return R.drawable.pet_message_gold;
            default:
                // 默认消息图标
                return R.drawable.pet_has_message;
        }
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // 如果设置了图标，按其固有尺寸的2/3测量
        if (getDrawable() != null) {
            // Integer math truncates, so a 100x90 icon measures 66x60. Once this size applies, the
            // parent's specs are ignored.
            int targetWidth = getDrawable().getIntrinsicWidth() * 2 / 3; // 缩小到2/3
            int targetHeight = getDrawable().getIntrinsicHeight() * 2 / 3;
            
            // A drawable with no intrinsic size reports -1, which gives 0 here, so the size from
            // super.onMeasure is kept.
            if (targetWidth > 0 && targetHeight > 0) {
                setMeasuredDimension(targetWidth, targetHeight);
            }
        }
    }
}
