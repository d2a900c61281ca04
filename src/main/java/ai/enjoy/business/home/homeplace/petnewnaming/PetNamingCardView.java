/*
 * Shows a fixed naming card: the layout is inflated once, then the background, hint, prompt and
 * today's date are set at construction, and the caller loads a pet image, sets a gender badge and
 * reads or writes the name. The name field's focus listener keeps a flag that `isKeyboardVisible`
 * reports. `hideKeyboard` clears focus, which resets that flag, so the flag follows focus rather
 * than measuring the on-screen keyboard.
 */
package ai.enjoy.business.home.homeplace.petnewnaming;

import ai.enjoy.R;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.common.GenderEnum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvishew.xlog.XLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pet Naming Card View
 * 
 * @description 宠物命名卡片视图。用于用户为新宠物命名的界面。设计包含背景、宠物图片、命名输入框、标题和日期文本
 */
public class PetNamingCardView extends FrameLayout {

    private static final String TAG = "PetCardView";

    private ImageView backgroundImageView;
    private EditText nameEditText;
    private TextView promptTextView;
    private ImageView petImageView;
    private ImageView babyGenderBadgeView;
    private TextView dateTextView;

    private InputMethodManager inputMethodManager;

    /**
     * Written only by the name field's focus listener. It is true while the field holds focus,
     * whether or not the input method window is actually showing.
     */
    private boolean isKeyboardVisible = false;

    public PetNamingCardView(Context context) {
        super(context);
        init(context);
    }

    public PetNamingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PetNamingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here. The layout is inflated with attachToRoot true, so the
     * `findViewById` lookups below find children of this view.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_pet_naming_card_view, this, true);

        backgroundImageView = findViewById(R.id.background_image);
        nameEditText = findViewById(R.id.name_edit_text);
        promptTextView = findViewById(R.id.prompt_text);
        petImageView = findViewById(R.id.pet_image);
        babyGenderBadgeView = findViewById(R.id.baby_gender_badge);
        dateTextView = findViewById(R.id.date_text);

        backgroundImageView.setImageResource(R.drawable.myhome_pet_id_card);

        nameEditText.setHint(context.getString(R.string.name));
        nameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The Done action, or a hardware Enter key-down, hides the keyboard and consumes the
        // event. Returning false for any other action leaves it to the default handling.
        nameEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || 
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && 
                 event.getAction() == KeyEvent.ACTION_DOWN)) {
                hideKeyboard();
                return true;
            }
            return false;
        });

        promptTextView.setText(context.getString(R.string.hi_i_love_you));

        // The date is formatted once, as a four-digit year, two-digit month and two-digit day
        // separated by slashes. It is not refreshed while this view lives.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        String currentDate = dateFormat.format(new Date());
        dateTextView.setText(currentDate);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // `hideKeyboard`'s `clearFocus` also lands here with `hasFocus` false, so the flag drops
        // whenever the keyboard is hidden through this class.
        nameEditText.setOnFocusChangeListener((v, hasFocus) -> {
            isKeyboardVisible = hasFocus;
        });
    }

    /**
     * 设置宠物图片的 URL
     * 
     * @param imageUrl 图片 URL
     */
    public void setPetImageUrl(String imageUrl) {
        // A null URL leaves whatever image is already shown. A relative path is expanded through
        // `ResourceConfig` before Glide loads it, and any exception thrown while starting the load
        // is logged, not rethrown.
        if (petImageView != null && imageUrl != null) {
            try {
                String fullUrl = ResourceConfig.getInstance().getFullResourceUrl(imageUrl);
                Glide.with(getContext())
                        .load(fullUrl)
                        .into(petImageView);
            } catch (Exception e) {
                XLog.tag(TAG).e("setPetImageUrl: failed to load image", e);
            }
        }
    }

    /**
     * Male, female and nonbinary each map to their own drawable and make the badge visible. A null
     * gender, or any other enum value, hides the badge with `GONE`.
     */
    public void setBabyGender(GenderEnum gender) {
        if (babyGenderBadgeView == null) {
            return;
        }
        if (gender == null) {
            babyGenderBadgeView.setVisibility(GONE);
            return;
        }
        int resId;
        if (gender == GenderEnum.MALE) {
            resId = R.drawable.ugc_pronoun_male;
        } else if (gender == GenderEnum.FEMALE) {
            resId = R.drawable.ugc_pronoun_female;
        } else if (gender == GenderEnum.NONBINARY) {
            resId = R.drawable.ugc_pronoun_nonbinary;
        } else {
            babyGenderBadgeView.setVisibility(GONE);
            return;
        }
        babyGenderBadgeView.setImageResource(resId);
        babyGenderBadgeView.setVisibility(VISIBLE);
    }

    /**
     * 获取宠物名称
     * 
     * @return 宠物名称
     */
    public String getPetName() {
        // The result is trimmed, so a name of only spaces comes back as an empty string.
        if (nameEditText == null) {
            return "";
        }
        return nameEditText.getText().toString().trim();
    }

    /**
     * 设置宠物名称
     * 
     * @param name 宠物名称
     */
    public void setPetName(String name) {
        if (nameEditText != null) {
            // A null name clears the field rather than passing null to the `EditText`.
            nameEditText.setText(name != null ? name : "");
        }
    }

    /**
     * 显示键盘并聚焦输入框
     */
    public void showKeyboard() {
        // Focus is requested first so the input method targets this field. `showSoftInput` is then
        // posted to run 100 ms later on the field's message queue, with the implicit flag.
        if (nameEditText != null && inputMethodManager != null) {
            nameEditText.requestFocus();
            nameEditText.postDelayed(() -> {
                inputMethodManager.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
            }, 100);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        if (nameEditText != null && inputMethodManager != null) {
            // The keyboard is closed for the field's window, then focus is dropped; the focus
            // listener then sets `isKeyboardVisible` to false.
            inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
            nameEditText.clearFocus();
        }
    }

    /**
     * 检查键盘是否可见
     * 
     * @return 键盘是否可见
     */
    public boolean isKeyboardVisible() {
        return isKeyboardVisible;
    }
}
