/*
 * Presents a hidden overlay with two states, welcome and naming, sharing one title, one content
 * area and one action button. `setPet` stores the pet, fills the naming card and resets to
 * welcome; `show` fades and scales the overlay in. In welcome, the button flips the content
 * horizontally to the naming card and then notifies the listener; in naming, it reports the pet id
 * and trimmed name. `hide` animates out, sets `GONE` and resets to welcome. Baby pets, as judged
 * by `PetBabyUiHelper`, get different texts and images, and the event resolver registered at
 * construction is released only through `dispose`.
 */
package ai.enjoy.business.home.homeplace.petnewnaming;

import ai.enjoy.R;
import ai.enjoy.business.event.PetNewNamingShowEventResolver;
import ai.enjoy.business.home.homeplace.HouseInfoProvider;
import ai.enjoy.business.home.homeplace.widgets.petcell.PetBabyUiHelper;
import ai.enjoy.net.api.common.GenderEnum;
import ai.enjoy.net.api.cultivation.PetVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.widgets.EnjoyButton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Pet New and Name View
 * 
 * @description 宠物新增和命名视图。组合欢迎界面和命名卡片视图，提供新宠物的欢迎和命名流程
 */
public class PetNewAndNameView extends FrameLayout {

    private static final String TAG = "PetNameView";

    /**
     * 视图状态枚举
     */
    private enum State {
        /** 欢迎状态 */
        WELCOME,
        /** 命名状态 */
        NAMING
    }

    /**
     * Starts as `WELCOME`. Only `switchToNamingState` sets `NAMING`, and `showWelcomeState`
     * (reached from `init`, `setPet` and `hide`) sets it back.
     */
    private State currentState = State.WELCOME;

    private FrameLayout rootContainer;
    private TextView titleLabel;
    private FrameLayout contentContainer;
    private EnjoyButton actionButton;

    private ImageView welcomeImageView;
    private PetNamingCardView petNamingCardView;

    /**
     * Created in `init` while `houseInfoProvider` is still null. `setHouseInfoProvider` forwards
     * the provider to it afterwards.
     */
    private PetNewNamingShowEventResolver showEventResolver;

    private PetVO pet;

    /**
     * 操作按钮点击监听器接口
     */
    public interface OnActionButtonClickListener {
        /**
         * 欢迎状态：点击 "Name your pet" 按钮
         */
        void onNameYourPetClick(PetVO pet);

        /**
         * 命名状态：点击 "Confirm" 按钮
         */
        void onConfirmClick(Long petId, String petName, PetVO pet);
    }

    private OnActionButtonClickListener actionButtonClickListener;

    /**
     * Tracks only the flip animation, so a new flip can cancel a running one. The enter and exit
     * animations are not stored here.
     */
    private AnimatorSet currentAnimator;

    private HouseInfoProvider houseInfoProvider;

    /**
     * The provider is kept here and also passed on to the resolver, which was built before any
     * provider could be set.
     */
    public void setHouseInfoProvider(HouseInfoProvider houseInfoProvider) {
        this.houseInfoProvider = houseInfoProvider;
        if (showEventResolver != null) {
            showEventResolver.setHouseInfoProvider(houseInfoProvider);
        }
    }

    public PetNewAndNameView(Context context) {
        super(context);
        init(context, null);
    }

    public PetNewAndNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PetNewAndNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // The resolver gets this view and is registered for `PetNewNamingShowEvent` before the
        // layout exists. `dispose` is the matching `unregister`.
        showEventResolver = new PetNewNamingShowEventResolver(this, houseInfoProvider);
        showEventResolver.register(PetNewNamingShowEventResolver.PetNewNamingShowEvent.class);

        LayoutInflater.from(context).inflate(R.layout.layout_pet_new_and_name_view, this, true);

        initViews();
        setupListeners();
        showWelcomeState();

        // The overlay starts hidden; `show` must be called to display it.
        setVisibility(GONE);
    }

    /**
     * Clears the name and keyboard for the new pet, sets the badge and image, then forces the
     * welcome state with pet-specific texts. The image is only replaced when the pet has a
     * non-null body, so otherwise the previous image stays.
     */
    public void setPet(PetVO pet) {
        this.pet = pet;
        if (petNamingCardView != null) {
            petNamingCardView.setPetName("");
            petNamingCardView.hideKeyboard();
            // The gender badge is shown only for baby pets. Other pets pass null, which hides the
            // badge.
            GenderEnum g = PetBabyUiHelper.isBabyPet(pet) ? pet.getGender() : null;
            petNamingCardView.setBabyGender(g);
        }
        if (petNamingCardView != null && pet != null && pet.getBody() != null) {
            petNamingCardView.setPetImageUrl(pet.getBody());
        }
        showWelcomeState();
        updateWelcomeUiForPet();
    }

    private void initViews() {
        rootContainer = findViewById(R.id.root_container);
        titleLabel = findViewById(R.id.title_label);
        contentContainer = findViewById(R.id.content_container);
        actionButton = findViewById(R.id.action_button);

        // The welcome image and the naming card share the same 346 by 312 dp centered slot in the
        // content container. The state decides which one is visible.
        welcomeImageView = new ImageView(getContext());
        welcomeImageView.setImageResource(R.drawable.myhome_newpet);
        welcomeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams welcomeParams = new LayoutParams(
                dpToPx(346),
                dpToPx(312));
        welcomeParams.gravity = android.view.Gravity.CENTER;
        contentContainer.addView(welcomeImageView, welcomeParams);

        petNamingCardView = new PetNamingCardView(getContext());
        petNamingCardView.setVisibility(GONE);
        LayoutParams cardParams = new LayoutParams(
                dpToPx(346),
                dpToPx(312));
        cardParams.gravity = android.view.Gravity.CENTER;
        contentContainer.addView(petNamingCardView, cardParams);

        if (pet != null && pet.getBody() != null) {
            petNamingCardView.setPetImageUrl(pet.getBody());
            GenderEnum g = PetBabyUiHelper.isBabyPet(pet) ? pet.getGender() : null;
            petNamingCardView.setBabyGender(g);
        }

    }

    private void setupListeners() {
        // A click on the root container dismisses the keyboard, but only while the card's name
        // field holds focus.
        rootContainer.setOnClickListener(v -> {
            if (petNamingCardView != null && petNamingCardView.isKeyboardVisible()) {
                petNamingCardView.hideKeyboard();
            }
        });

        actionButton.setOnClickListener(v -> {
            // The flip starts before the listener is told. The listener receives the pet, which
            // may be null.
            if (currentState == State.WELCOME) {
                switchToNamingState();
                if (actionButtonClickListener != null) {
                    actionButtonClickListener.onNameYourPetClick(pet);
                }
            } else {

                // The name may be empty, because no validation happens here. With no pet, no
                // confirm callback is made.
                String petName = "";
                if (petNamingCardView != null) {
                    petName = petNamingCardView.getPetName();
                }
                if (actionButtonClickListener != null) {
                    if (pet == null) {
                        return;
                    }
                    actionButtonClickListener.onConfirmClick(pet.getPetId(), petName, pet);
                }
            }
        });

    }

    /**
     * Switches content visibility at once, without an animation, and wipes any typed name.
     */
    private void showWelcomeState() {
        currentState = State.WELCOME;
        updateWelcomeUiForPet();
        welcomeImageView.setVisibility(VISIBLE);
        petNamingCardView.setVisibility(GONE);
        if (petNamingCardView != null) {
            petNamingCardView.setPetName("");
            petNamingCardView.hideKeyboard();
        }
    }

    /**
     * 执行翻转动画
     * 
     * @param middle   动画中间点回调（内容切换）
     * @param complete 动画完成回调
     */
    private void performFlipAnimation(Runnable middle, Runnable complete) {

        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
        }

        AnimatorSet flipAnimator = new AnimatorSet();

        // X shrinks from 1 to 0 while Y stays at 1, squeezing the content horizontally to an edge.
        // Each half lasts 175 ms, so a full flip takes 350 ms.
        ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(contentContainer, "scaleX", 1f, 0f);
        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(contentContainer, "scaleY", 1f, 1f);

        AnimatorSet outAnimator = new AnimatorSet();
        outAnimator.playTogether(scaleXOut, scaleYOut);
        outAnimator.setDuration(175);
        outAnimator.setInterpolator(new DecelerateInterpolator());

        // `middle` runs when the content is at zero width, so the swap it performs is not visible.
        outAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (middle != null) {
                    middle.run();
                }
            }
        });

        ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(contentContainer, "scaleX", 0f, 1f);
        ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(contentContainer, "scaleY", 1f, 1f);

        AnimatorSet inAnimator = new AnimatorSet();
        inAnimator.playTogether(scaleXIn, scaleYIn);
        inAnimator.setDuration(175);
        inAnimator.setInterpolator(new DecelerateInterpolator());

        // The out half plays completely before the in half starts.
        flipAnimator.playSequentially(outAnimator, inAnimator);

        flipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (complete != null) {
                    complete.run();
                }
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });

        currentAnimator = flipAnimator;
        flipAnimator.start();
    }

    /**
     * Calling this again while already naming does nothing. The title and button text change
     * immediately, the welcome image and card swap at the flip's midpoint, and the keyboard opens
     * only after the flip ends.
     */
    public void switchToNamingState() {

        if (currentState == State.NAMING) {
            return;
        }

        currentState = State.NAMING;

        // Baby pets get the letters-only naming title; other pets get the plain prompt.
        if (PetBabyUiHelper.isBabyPet(pet)) {
            titleLabel.setText(getContext().getString(R.string.baby_name_should_only_letters));
        } else {
            titleLabel.setText(getContext().getString(R.string.name_your_pet));
        }
        actionButton.setText(getContext().getString(R.string.confirm));

        performFlipAnimation(
                () -> {
                    welcomeImageView.setVisibility(GONE);
                    petNamingCardView.setVisibility(VISIBLE);
                    if (petNamingCardView != null) {
                        petNamingCardView.setPetName("");
                    }
                },
                () -> {
                    petNamingCardView.showKeyboard();
                });
    }

    /**
     * Becomes visible first, then grows from 1 percent scale and zero alpha to full size over 300
     * ms.
     */
    public void show() {
        setVisibility(VISIBLE);
        performEnterAnimation();
    }

    private void performEnterAnimation() {
        rootContainer.setAlpha(0f);
        rootContainer.setScaleX(0.01f);
        rootContainer.setScaleY(0.01f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(rootContainer, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(rootContainer, "scaleX", 0.01f, 1f),
                ObjectAnimator.ofFloat(rootContainer, "scaleY", 0.01f, 1f));
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * The reverse of the enter animation: alpha and both scales shrink together over 300 ms, and
     * `complete` runs from the end listener.
     */
    private void performExitAnimation(Runnable complete) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(rootContainer, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(rootContainer, "scaleX", 1f, 0.01f),
                ObjectAnimator.ofFloat(rootContainer, "scaleY", 1f, 0.01f));
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (complete != null) {
                    complete.run();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * The keyboard is dismissed before the exit starts. After the 300 ms exit the view is `GONE`
     * and reset to welcome, so the next `show` starts at the welcome state.
     */
    public void hide() {

        if (petNamingCardView != null) {
            petNamingCardView.hideKeyboard();
        }

        performExitAnimation(() -> {
            setVisibility(GONE);
            showWelcomeState();
        });
    }

    public void setOnActionButtonClickListener(OnActionButtonClickListener listener) {
        this.actionButtonClickListener = listener;
    }

    /**
     * 获取当前宠物名称
     * 
     * @return 宠物名称
     */
    public String getPetName() {
        if (petNamingCardView != null) {
            return petNamingCardView.getPetName();
        }
        return "";
    }

    /**
     * 检查是否处于命名状态
     * 
     * @return true 表示处于命名状态，false 表示处于欢迎状态
     */
    public boolean isNamingState() {
        return currentState == State.NAMING;
    }

    /**
     * Chooses the baby or the pet set of title, button text and welcome drawable.
     * `switchToNamingState` later overwrites the title and button text.
     */
    private void updateWelcomeUiForPet() {
        if (PetBabyUiHelper.isBabyPet(pet)) {
            titleLabel.setText(getContext().getString(R.string.baby_is_here));
            actionButton.setText(getContext().getString(R.string.name_your_new_baby));
            welcomeImageView.setImageResource(R.drawable.myhome_newbaby);
        } else {
            titleLabel.setText(getContext().getString(R.string.pet_is_here));
            actionButton.setText(getContext().getString(R.string.name_your_pet));
            welcomeImageView.setImageResource(R.drawable.myhome_newpet);
        }
    }

    /**
     * dp 转 px
     * 
     * @param dp dp 值
     * @return px 值
     */
    private int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    /**
     * Only a running flip is cancelled here. The enter and exit animations, and the event
     * resolver, are left as they are.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }

    /**
     * `onDetachedFromWindow` does not call this, so the owner must call it to unregister the
     * resolver created in `init`.
     */
    public void dispose() {
        showEventResolver.unregister();
    }
}
