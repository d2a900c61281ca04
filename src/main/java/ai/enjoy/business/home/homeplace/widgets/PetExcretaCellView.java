/*
 * Base cell view that holds one pet excreta record and maps its excreta name to a drawable, which
 * the footprint and poop subclasses display.
 */
package ai.enjoy.business.home.homeplace.widgets;

import ai.enjoy.R;
import ai.enjoy.business.ugc.place.widgets.PlaceCellView;
import ai.enjoy.net.api.cultivation.PetExcretaVO;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PetExcretaCellView extends PlaceCellView {
    protected PetExcretaVO petExcretaData; // 宠物排泄物数据
    
    public PetExcretaCellView(@NonNull Context context) {
        super(context);
    }
    
    public PetExcretaCellView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    
    public PetExcretaCellView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * 获取宠物排泄物数据
     */
    public PetExcretaVO getPetExcretaData() {
        return petExcretaData;
    }
    
    /**
     * 设置宠物排泄物数据
     */
    public void setPetExcretaData(PetExcretaVO data) {
        this.petExcretaData = data;
    }
    
    /**
     * 获取排泄物对应的图片资源ID，无对应图片时返回 -1
     */
    public int getExcretaImageResId() {
        // No record, no name, or a name outside the switch all give -1, which subclasses treat as
        // having no image.
        if (petExcretaData == null || petExcretaData.getExcretaName() == null) {
            return -1;
        }
        
        // Switching on a null enum would throw, hence the null check above. Baby and adult poop of
        // the same level share one drawable.
        switch (petExcretaData.getExcretaName()) {
            case PAW_PRINT_1:
                return R.drawable.icon_foot_low;
            case PAW_PRINT_2:
                return R.drawable.icon_foot_normal;
            case BABY_POOP_1:
            case POOP_1:
                return R.drawable.icon_shit_low;
            case BABY_POOP_2:
            case POOP_2:
                return R.drawable.icon_shit_normal;
            default:
                return -1;
        }
    }
}
