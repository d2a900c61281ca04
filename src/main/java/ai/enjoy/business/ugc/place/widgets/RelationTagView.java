/*
 * Draws a relationship badge as two full-size ImageViews stacked in this frame: a base image
 * picked from the relation category, and a stage icon picked from the intimacy step and inset so
 * it sits inside the base. All three constructors build both children, and the caller then calls
 * bindData whenever the data changes. A broken-up relation replaces both images with the
 * heartbreak pair. Otherwise setBaseImage and setStageIcon each pick their own image from the
 * step, so the two choices can be changed separately.
 */
package ai.enjoy.business.ugc.place.widgets;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.ugc.place.vo.RelationTagData;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * @Description: 地点页面关系标签视图
 */
public class RelationTagView extends FrameLayout {
    /**
     * Added to the frame first, so it draws beneath stageImageView.
     */
    private ImageView baseImageView;
    private ImageView stageImageView;
    
    public RelationTagView(Context context) {
        super(context);
        init(context);
    }
    
    public RelationTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public RelationTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        initViews(context);
    }
    
    private void initViews(Context context) {

        // FrameLayout draws children in the order they are added, so the base must be added before
        // the stage icon or the icon would be covered.
        baseImageView = new ImageView(context);
        baseImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams baseParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        baseParams.gravity = Gravity.CENTER;
        addView(baseImageView, baseParams);

        stageImageView = new ImageView(context);
        stageImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The 7dp inset on every side shrinks the icon inside the same full-size frame, which
        // leaves the base image showing around it as a border.
        stageImageView.setPadding( DensityUtil.dpToPx(7f), DensityUtil.dpToPx(7f),
                DensityUtil.dpToPx(7f), DensityUtil.dpToPx(7f));
        FrameLayout.LayoutParams stageParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        stageParams.gravity = Gravity.CENTER;
        addView(stageImageView, stageParams);
    }
    
    /**
     * A null argument returns before any image is set, so whatever badge was bound last stays on
     * screen.
     */
    public void bindData(RelationTagData tagData) {
        if (tagData == null) {
            return;
        }
        
        // Break-up is checked before the step, so any step value is ignored while the relation is
        // broken.
        if (tagData.isBreakUp()) {
            baseImageView.setImageResource(R.drawable.myhome_invite_heartbreak);
            stageImageView.setImageResource(R.drawable.myhome_invite_heartbreak_icon);
            return;
        }
        
        setBaseImage(tagData);
        setStageIcon(tagData.getStep());
    }

    /**
     * The rival steps are tested before isFlirtationshipOrAbove, so they win even if that flag is
     * also true. For example, TOXIC_ROMANCE always gets the rival base. A null step fails the ==
     * checks without throwing and falls through to the flag test.
     */
    private void setBaseImage(RelationTagData tagData){
        IntimacyEnum step = tagData.getStep();
        if (step == IntimacyEnum.RIVAL ||  step == IntimacyEnum.TOXIC_ROMANCE) {
            baseImageView.setImageResource(R.drawable.family_relation_rival);
        } else if (step == IntimacyEnum.ARCHRIVAL) {
            baseImageView.setImageResource(R.drawable.family_relation_archival);
        }else if (tagData.isFlirtationshipOrAbove()){
            // Calling equals on the constant means a null relation line gets the romance image
            // instead of throwing.
            if(RelationLineEnum.FRIENDSHIP.equals(tagData.getRelationLine())){
                baseImageView.setImageResource(R.drawable.family_relation_friend);
            }else {
                baseImageView.setImageResource(R.drawable.family_relation_romance);
            }
        }else {
            baseImageView.setImageResource(R.drawable.family_relation_neutral);
        }
    }
    private void setStageIcon(IntimacyEnum step) {
        // This guard is required because a switch on a null enum throws NullPointerException.
        if (step == null) {
            stageImageView.setImageResource(R.drawable.family_stage_unknown);
            return;
        }

        // Several steps share one icon; for example, RIVAL uses the friend icon, and ARCHRIVAL and
        // TOXIC_ROMANCE use the flirtationship icon. Steps not listed fall to the unknown icon.
        switch (step) {
            case ACQUAINTANCE:
                stageImageView.setImageResource(R.drawable.family_stage_acquaintance);
                break;
            case FRIEND:
            case RIVAL:
                stageImageView.setImageResource(R.drawable.family_stage_friend);
                break;
            case FLIRTATIONSHIP:
            case CONFIDANT:
            case ARCHRIVAL:
            case TOXIC_ROMANCE:
                stageImageView.setImageResource(R.drawable.family_stage_flirtationship);
                break;
            case SITUATIONSHIP:
            case BESTIE:
                stageImageView.setImageResource(R.drawable.family_stage_situationship);
                break;
            case COHABITATION:
            case ROOMIE:
            case COPARENTING:
                stageImageView.setImageResource(R.drawable.family_stage_cohabitation);
                break;
            case MARRIAGE:
            case CHOSEN_FAMILY:
                stageImageView.setImageResource(R.drawable.family_stage_marriage);
                break;
            case FOREVERSHIP:
                stageImageView.setImageResource(R.drawable.chat_btn_forevership);
                break;
            default:
                stageImageView.setImageResource(R.drawable.family_stage_unknown);
                break;
        }
    }
}
