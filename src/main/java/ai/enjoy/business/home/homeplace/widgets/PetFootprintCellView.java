/*
 * Cell that shows one pet footprint. Each constructor adds a full-size ImageView, and setData
 * stores the record, then sets the image from the drawable chosen in PetExcretaCellView.
 */
package ai.enjoy.business.home.homeplace.widgets;

import ai.enjoy.net.api.cultivation.PetExcretaVO;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PetFootprintCellView extends PetExcretaCellView {
    
    private ImageView footprintImageView;
    
    public PetFootprintCellView(@NonNull Context context) {
        super(context);
        // init() runs after the parent constructor, so the image view exists before any setData
        // call.
        init();
    }
    
    public PetFootprintCellView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public PetFootprintCellView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    /**
     * 初始化视图
     */
    private void init() {
        // 创建脚印图片视图
        footprintImageView = new ImageView(getContext());
        footprintImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // 设置布局参数
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        
        // 添加到当前视图
        addView(footprintImageView, layoutParams);
    }
    
    /**
     * 设置脚印数据
     */
    public void setData(PetExcretaVO data) {
        setPetExcretaData(data);
        // The record must be stored first, because the image lookup reads it back from the parent.
        setFootprintImage();
    }
    
    /**
     * 根据脚印类型设置图片
     */
    private void setFootprintImage() {
        // On -1, no image is set, so an earlier image stays visible.
        if (getExcretaImageResId() != -1) {
            footprintImageView.setImageResource(getExcretaImageResId());
        }
    }
}
