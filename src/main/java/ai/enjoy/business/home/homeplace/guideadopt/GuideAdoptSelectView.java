package ai.enjoy.business.home.homeplace.guideadopt;

import ai.enjoy.R;
import ai.enjoy.net.api.cultivation.PetItemsGoodsVO;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.EnjoyButton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Guide Adopt pet selection popup view
 * 
 * Usage:
 * <pre>
 * 1. Add this view to the Activity layout
 * 2. Call setPetList(list) to set the list of pets
 * 3. Call setOnPetSelectListener(listener) to listen for pet selection events
 * 4. Call showWithAnimation() to show the popup
 * </pre>
 */
public class GuideAdoptSelectView extends FrameLayout {

  private View popupContainer;
  private TextView titleTv;
  private RecyclerView petGridRv;
  private EnjoyButton selectBtn;
  private GuideAdoptPetAdapter adapter;
  private OnPetSelectListener listener;

  public interface OnPetSelectListener {
    void onPetSelected(int position);
  }

  public void setOnPetSelectListener(OnPetSelectListener listener) {
    this.listener = listener;
  }

  public GuideAdoptSelectView(@NonNull Context context) {
    super(context);
    init(context);
  }

  public GuideAdoptSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public GuideAdoptSelectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    // The layout is attached to this FrameLayout, so the findViewById calls in initViews resolve
    // against it. initViews must run after this inflate.
    LayoutInflater.from(context).inflate(R.layout.layout_guide_adopt_select, this, true);
    
    initViews();
    setupListeners();
    
    // Default hidden
    setVisibility(GONE);
  }

  private void initViews() {
    popupContainer = findViewById(R.id.popup_container);
    titleTv = findViewById(R.id.title_tv);
    petGridRv = findViewById(R.id.pet_grid_rv);
    selectBtn = findViewById(R.id.select_btn);

    // Initialize RecyclerView, 2 columns
    adapter = new GuideAdoptPetAdapter();
    petGridRv.setLayoutManager(new GridLayoutManager(getContext(), 2));
    petGridRv.setAdapter(adapter);
  }

  private void setupListeners() {
    // Pet selection callback
    adapter.setOnPetSelectedListener(position -> {
      // Picking a pet only enables the confirm button. The outer listener hears nothing until the
      // button is pressed.
      selectBtn.setEnabled(true);
    });

    // Confirm selection button
    ThrottleUtils.setThrottleClick(selectBtn, v -> {
      // The index is -1 while nothing is picked, so a press before any selection is ignored.
      int index = adapter.getSelectedIndex();
      if (index >= 0 && listener != null) {
        listener.onPetSelected(index);
      }
    });
  }

  /**
   * Set the list of pets
   * @param petList The pet item list to display
   */
  public void setPetList(List<PetItemsGoodsVO> petList) {
    // setData clears the selection to -1, so the button is disabled to match.
    adapter.setData(petList);
    
    // Disable confirm button by default
    selectBtn.setEnabled(false);
  }

  /**
   * Show popup with animation
   */
  public void showWithAnimation() {
    // The whole view, including the background, fades from 0 to 1 over 200 ms. The popup then
    // scales from 80% to 100% over 300 ms.
    setVisibility(VISIBLE);
    
    // Animate background
    setAlpha(0f);
    animate()
        .alpha(1f)
        .setDuration(200L)
        .setListener(null)
        .start();
    
    // Animate popup
    popupContainer.setScaleX(0.8f);
    popupContainer.setScaleY(0.8f);
    popupContainer.setAlpha(0f);
    popupContainer.animate()
        .scaleX(1f)
        .scaleY(1f)
        .alpha(1f)
        .setDuration(300L)
        .setInterpolator(new DecelerateInterpolator())
        .start();
  }

  /**
   * Hide popup with animation
   */
  public void hideWithAnimation() {
    // Animate popup
    popupContainer.animate()
        .scaleX(0.8f)
        .scaleY(0.8f)
        .alpha(0f)
        .setDuration(200L)
        .setInterpolator(new DecelerateInterpolator())
        .start();
    
    // Animate background
    animate()
        .alpha(0f)
        .setDuration(200L)
        .setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            // Visibility goes to GONE only after the 200 ms background fade ends, so both fades
            // stay visible while they run.
            setVisibility(GONE);
          }
        })
        .start();
  }
}
