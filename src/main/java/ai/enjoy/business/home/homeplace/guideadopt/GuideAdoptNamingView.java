/*
 * Full-screen overlay that shows a pet's circular avatar and a name field, and reports the pet id
 * with the entered name when the done button is pressed. It starts hidden. setPetData fills the
 * avatar and any existing name, and showWithAnimation fades and scales the card in.
 * hideWithAnimation reverses that, then hides the view, empties the field and resets the error
 * styling. showError switches the label and input border to an error look, and the next text
 * change restores the normal look through the shared hasError flag.
 */
package ai.enjoy.business.home.homeplace.guideadopt;

import ai.enjoy.R;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.widgets.EnjoyButton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * 新手引导领养 - 宠物命名视图组件
 * 自定义 View，展示宠物形象卡片和名字输入框
 */
public class GuideAdoptNamingView extends FrameLayout {
    
    private FrameLayout cardRoot;
    private ImageView petAvatarIv;
    private TextView nameLabelTv;
    private FrameLayout nameInputContainer;
    private EditText nameInputEt;
    private ImageView editIconIv;
    private EnjoyButton doneBtn;
    
    private PetVO petData;
    private OnNamingConfirmListener listener;
    /**
     * showError sets this and restoreNormalState clears it, so the text watcher restyles once
     * after an error rather than on every keystroke.
     */
    private boolean hasError = false;
    
    /**
     * 命名确认监听器
     */
    public interface OnNamingConfirmListener {
        void onConfirm(Long petId, String givenName);
    }
    
    public GuideAdoptNamingView(Context context) {
        super(context);
        init(context);
    }
    
    public GuideAdoptNamingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public GuideAdoptNamingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    /**
     * 设置命名确认监听器
     * @param listener 监听器
     */
    public void setOnNamingConfirmListener(OnNamingConfirmListener listener) {
        this.listener = listener;
    }
    
    private void init(Context context) {
        // Inflating with attachToRoot true makes the layout's children children of this
        // FrameLayout, which is where initViews finds them.
        LayoutInflater.from(context).inflate(R.layout.layout_guide_adopt_naming, this, true);
        initViews();
        setupListeners();
        
        // The view stays hidden until showWithAnimation; the host can add it to a container
        // without it appearing.
        setVisibility(GONE);
    }
    
    private void initViews() {
        cardRoot = findViewById(R.id.card_root);
        petAvatarIv = findViewById(R.id.pet_avatar_iv);
        nameLabelTv = findViewById(R.id.name_label_tv);
        nameInputContainer = findViewById(R.id.name_input_container);
        nameInputEt = findViewById(R.id.name_input_et);
        editIconIv = findViewById(R.id.edit_icon_iv);
        doneBtn = findViewById(R.id.done_btn);
        
        // 设置输入监听，输入时清除错误态
        nameInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing after an error returns the label and border to normal; with no error set,
                // a change does nothing.
                if (hasError) {
                    restoreNormalState();
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    
    private void setupListeners() {
        // 点击外部收回键盘
        setOnClickListener(v -> {
            hideKeyboard();
        });
        
        // 编辑图标点击，聚焦输入框弹出键盘
        editIconIv.setOnClickListener(v -> {
            // The field is focused before the keyboard is requested, because showSoftInput acts on
            // the focused view.
            nameInputEt.requestFocus();
            showKeyboard();
        });
        
        // 输入框获得/失去焦点时控制编辑图标显示
        nameInputEt.setOnFocusChangeListener((v, hasFocus) -> {
            // The edit icon hides while the field has focus and comes back when focus leaves.
            editIconIv.setVisibility(hasFocus ? GONE : VISIBLE);
        });
        
        // 完成按钮点击
        doneBtn.setOnClickListener(v -> {
            // Example: "  Bobo " is sent as "Bobo", and an all-blank field sends "", so judging
            // empty names is left to the listener.
            String name = nameInputEt.getText() != null ? nameInputEt.getText().toString().trim() : "";
            // Nothing is reported until both a listener and pet data are set.
            if (listener != null && petData != null) {
                listener.onConfirm(petData.getPetId(), name);
            }
        });
    }
    
    /**
     * 设置宠物数据
     * @param pet 宠物信息
     */
    public void setPetData(PetVO pet) {
        this.petData = pet;
        if (pet != null) {
            // 加载宠物头像（body字段），需要拼接完整URL
            String imageUrl = pet.getBody();
            if (imageUrl != null) {
                imageUrl = ResourceConfig.getInstance().getFullResourceUrl(imageUrl);
            }
            Glide.with(getContext())
                    .load(imageUrl)
                    .transform(new CircleCrop())
                    .into(petAvatarIv);
            
            // 预填充宠物名（如果有）
            if (pet.getGivenName() != null) {
                nameInputEt.setText(pet.getGivenName());
            }
        }
    }
    
    /**
     * 显示输入错误状态
     * @param errorMessage 错误消息（暂不在UI中显示，通过颜色变化提示）
     */
    public void showError(String errorMessage) {
        hasError = true;
        
        // 标题文字变色
        nameLabelTv.setTextColor(0xFFFF0909);
        
        // 输入框边框变色（需要修改背景 Drawable）
        nameInputContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_input_error_border));
    }
    
    /**
     * 恢复正常状态
     */
    private void restoreNormalState() {
        hasError = false;
        nameLabelTv.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_600_alpha_70));
        nameInputContainer.setBackgroundResource(R.drawable.bg_white_round_20);
    }
    
    /**
     * 显示动画
     */
    public void showWithAnimation() {
        setVisibility(VISIBLE);
        
        // Start values are applied before the animator runs, so the card never shows a frame at
        // full size first.
        setAlpha(0f);
        cardRoot.setScaleX(0.01f);
        cardRoot.setScaleY(0.01f);
        cardRoot.setAlpha(0f);
        
        AnimatorSet animatorSet = new AnimatorSet();
        
        ObjectAnimator bgFadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(cardRoot, "scaleX", 0.01f, 1.0f);
        ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(cardRoot, "scaleY", 0.01f, 1.0f);
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(cardRoot, "alpha", 0f, 1f);
        
        // The overlay's background alpha and the card's scale and alpha animate together for 300
        // ms, slowing toward the end.
        animatorSet.playTogether(bgFadeIn, scaleXIn, scaleYIn, alphaIn);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }
    
    /**
     * 隐藏动画
     */
    public void hideWithAnimation() {
        // The keyboard is hidden first so that it does not stay open over the fading overlay.
        hideKeyboard();
        
        AnimatorSet animatorSet = new AnimatorSet();
        
        ObjectAnimator bgFadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(cardRoot, "scaleX", 1f, 0.01f);
        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(cardRoot, "scaleY", 1f, 0.01f);
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(cardRoot, "alpha", 1f, 0f);
        
        animatorSet.playTogether(bgFadeOut, scaleXOut, scaleYOut, alphaOut);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The reset waits for the animation to end, leaving the view GONE, empty and
                // unstyled in its parent, ready for the next showWithAnimation.
                setVisibility(GONE);
                // 清空输入框
                nameInputEt.setText("");
                // 恢复正常状态
                restoreNormalState();
            }
        });
        animatorSet.start();
    }
    
    /**
     * 显示键盘
     */
    private void showKeyboard() {
        // The field is focused again here so that this method works on its own, not only when
        // called from the edit icon.
        nameInputEt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(nameInputEt, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    
    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding uses the field's window token, so it works whichever view currently holds
            // focus in that window.
            imm.hideSoftInputFromWindow(nameInputEt.getWindowToken(), 0);
        }
    }
}
