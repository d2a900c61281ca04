/*
 * Shows one house in a dialog: its background image, name, main-home state, room and partner
 * counts with tappable links, resident avatars and capacities. The house is held in currentModel
 * and is also written as Gson JSON into the fragment arguments whenever it changes, so onCreate
 * can parse it back; a restore from saved state dismisses the dialog instead. onViewCreated binds
 * the views and calls updateUI, which fills each section in turn. Taps on the name, the main-home
 * button and the text links go out through OnEditHomeListener, and the dialog changes its own
 * model only when the host calls updateHouseInfo, applyUpdatedRoomNames or setModel.
 */
package ai.enjoy.business.home.homepage.widgets.edithome;

import ai.enjoy.R;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.RetrofitAPIManager;
import ai.enjoy.net.api.common.ResourceContentOptimizeDTO;
import ai.enjoy.net.api.location.HouseDetailVO2;
import ai.enjoy.net.api.location.RoomItemVO;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.IconFontSpanHelper;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.EnjoyButton;
import ai.enjoy.widgets.FloatingInputSheet;
import ai.enjoy.widgets.IconFontView;
import ai.enjoy.widgets.dialog.EnjoyDialog;
import ai.enjoy.widgets.text.SafeLinkMovementMethod;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditHouseDialog extends EnjoyDialog {
    
    private ImageView backgroundImageView;
    private TextView titleTextView;
    private IconFontView editIconView;
    private TextView contentTextView;
    private LinearLayout avatarContainer;
    private TextView capacityTextView;
    private TextView peopleNumTextView;
    private TextView petNumTextView;
    private EnjoyButton confirmButton;
    private TextView mainHomeLabel;
    private TextView setMainHomeButton;
    
    /**
     * Set in onViewCreated from getContext(); most later view code (Glide loads, toasts, span
     * colors) reads this field.
     */
    private Context context;
    /**
     * House being shown. It is null until the constructor or setModel sets it or onCreate parses
     * it from the arguments, and each public update writes it back to the arguments.
     */
    private HouseDetailVO2 currentModel;

    private OnEditHomeListener editHomeListener;
    /**
     * Called only by the confirm button, with the current Dialog, just before dismiss.
     */
    private DialogInterface.OnDismissListener dismissListener;
    
    public interface OnEditHomeListener {

        void onEditHome(String newName, boolean isMainHome);
        void onMoveHomeClick(HouseDetailVO2 houseModel);
        void onUpsizeClick();
        void onNameRoomsClick(List<RoomItemVO> rooms, Long houseId);
    }
    
    /**
     * Fragments are recreated through the public no-arg constructor, so the model also travels in
     * the arguments and not only in the field.
     */
    public EditHouseDialog() {
        super(R.layout.layout_edit_home_dialog);
    }

    private static final String KEY_CURRENT_MODEL_JSON = "key_current_model_json";

    public EditHouseDialog(HouseDetailVO2 model) {
        this();
        setCurrentModel(model);
    }

    private void setCurrentModel(HouseDetailVO2 model) {
        this.currentModel = model;
        persistCurrentModel();
    }

    /**
     * Stores the model as Gson JSON under KEY_CURRENT_MODEL_JSON, or removes the key for a null
     * model. If there are no arguments yet and the fragment is already added, nothing is stored
     * and the model lives only in the field.
     */
    private void persistCurrentModel() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            if (isAdded()) return; // can't set after attached
            setArguments(args);
        }
        if (currentModel == null) {
            args.remove(KEY_CURRENT_MODEL_JSON);
        } else {
            String json = RetrofitAPIManager.getInstance().createGson().toJson(currentModel);
            args.putString(KEY_CURRENT_MODEL_JSON, json);
        }
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Dismiss when recreated from saved state
            dismissAllowingStateLoss();
            return;
        }
        // This must run before onViewCreated, which dismisses while currentModel is still null.
        restoreArguments();
    }

    private void restoreArguments() {
        // A model already set by the constructor takes precedence over the arguments; a missing or
        // empty JSON string leaves the field null.
        if (currentModel == null) {
            Bundle args = getArguments();
            if (args != null) {
                String json = args.getString(KEY_CURRENT_MODEL_JSON);
                if (!TextUtils.isEmpty(json)) {
                    currentModel = RetrofitAPIManager.getInstance().createGson().fromJson(json, HouseDetailVO2.class);
                }
            }
        }
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Views are not bound on a restore, because onCreate has already requested a dismiss in
        // that case.
        if (savedInstanceState != null) return;

        if (currentModel == null) {
            dismissAllowingStateLoss();
            return;
        }

        Context context = getContext();
        if (context == null) {
            dismissAllowingStateLoss();
            return;
        }

        this.context = context;
        
        // Views must be bound first, since updateUI writes to them without null checks.
        initView(view);
        updateUI();
    }

    
    private void initView(View view) {


        // 初始化控件
        backgroundImageView = view.findViewById(R.id.background_image);
        titleTextView = view.findViewById(R.id.title_text);
        editIconView = view.findViewById(R.id.edit_icon);
        contentTextView = view.findViewById(R.id.content_text);
        avatarContainer = view.findViewById(R.id.avatar_container);
        capacityTextView = view.findViewById(R.id.capacity_text);
        peopleNumTextView = view.findViewById(R.id.people_num);
        petNumTextView = view.findViewById(R.id.pet_num);
        confirmButton = view.findViewById(R.id.confirm_button);
        mainHomeLabel = view.findViewById(R.id.main_home_label);
        setMainHomeButton = view.findViewById(R.id.set_main_home_button);
        
        setupClickListeners();
    }
    
    private void setupClickListeners() {
        // 标题和编辑图标点击事件 - 编辑房屋名称
        View.OnClickListener editHouseNameClickListener = v -> showEditNameDialog();
        titleTextView.setOnClickListener(editHouseNameClickListener);
        editIconView.setOnClickListener(editHouseNameClickListener);
        
        // 确认按钮点击事件
        confirmButton.setOnClickListener(v -> {
            // The stored listener is called by hand before dismiss(), so it fires only for this
            // button in the code shown.
            if (dismissListener != null) {
                dismissListener.onDismiss(getDialog());
            }
            dismiss();
        });
        
        // 设为主居住地按钮点击事件
        setMainHomeButton.setOnClickListener(v -> {
            if (editHomeListener != null && currentModel != null) {
                // Reports the unchanged name with isMainHome set to true. The label and button
                // switch only after the host calls updateHouseInfo.
                editHomeListener.onEditHome(currentModel.getName(), true);
            }
        });
    }
    
    /**
     * Applies a rename or a main-home change to the model, persists it, and refreshes the title
     * and the main-home views. Views must already be bound, because titleTextView and the label
     * are used without checks.
     */
    public void updateHouseInfo(String newName, boolean isMainHome) {
        if (currentModel == null) return;
        this.currentModel.setName(newName);
        this.currentModel.setMajorHome(isMainHome);
        persistCurrentModel();

        // 更新标题
        titleTextView.setText(newName);
        
        // 更新主居住地标签和按钮显示状态
        if (this.currentModel.getMajorHome()) {
            mainHomeLabel.setVisibility(View.VISIBLE);
            setMainHomeButton.setVisibility(View.GONE);
        } else {
            mainHomeLabel.setVisibility(View.GONE);
            setMainHomeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies each new name onto the room with an equal id, first match only, in the model's own
     * list, then persists the model. Example: rooms [1:A, 2:B] with updates [2:Den, 9:X] become
     * [1:A, 2:Den]; id 9 has no match and is ignored. The content text is not redrawn here.
     */
    public void applyUpdatedRoomNames(List<RoomItemVO> updatedRooms) {
        if (currentModel == null || updatedRooms == null || updatedRooms.isEmpty()) return;
        List<RoomItemVO> rooms = currentModel.getRooms();
        if (rooms == null || rooms.isEmpty()) return;

        for (RoomItemVO ur : updatedRooms) {
            if (ur == null || ur.getRoomId() == null) continue;
            for (RoomItemVO r : rooms) {
                if (r == null) continue;
                if (ur.getRoomId().equals(r.getRoomId())) {
                    r.setRoomName(ur.getRoomName());
                    break;
                }
            }
        }
        persistCurrentModel();
    }
    
    /**
     * Replaces and persists the model. The screen is redrawn only if views are already bound;
     * otherwise onViewCreated draws it.
     */
    public void setModel(HouseDetailVO2 model) {
        setCurrentModel(model);
        if (titleTextView != null) {
            updateUI();
        }
    }
    
    private void updateUI() {
        if (currentModel == null) return;
        
        // 设置背景图片
        String imageUrl = null;
        if (currentModel.getResource() != null && !currentModel.getResource().isEmpty()) {
            // Picks one entry from the resource list, and its file path is the preferred
            // background.
            ResourceContentOptimizeDTO resourceDTO = ResourceConfig.getInstance().getSuitableResource(currentModel.getResource());
            if (resourceDTO != null) {
                imageUrl = resourceDTO.getFilePath();
            }
        }
        
        // 如果资源中没有图片（或为空），回退到 LocalItem 中的 imageUrl
        if (TextUtils.isEmpty(imageUrl) && currentModel.getLocalItem() != null) {
            imageUrl = currentModel.getLocalItem().getImageUrl();
        }
        
        // With no image path from either source, no load starts and the background view keeps what
        // it had.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrl = ResourceConfig.getInstance().getFullResourceUrl(imageUrl);
            Glide.with(context).load(imageUrl)
                    .transform(new CenterCrop())
                    .placeholder(R.drawable.town_map_cell_bg)
                    .into(backgroundImageView);
        }
        
        // 设置标题文字
        titleTextView.setText(currentModel.getName());
        
        // 设置主居住地标签和按钮显示状态
        if (currentModel.getMajorHome()) {
            mainHomeLabel.setVisibility(View.VISIBLE);
            setMainHomeButton.setVisibility(View.GONE);
        } else {
            mainHomeLabel.setVisibility(View.GONE);
            setMainHomeButton.setVisibility(View.VISIBLE);
        }
        
        // 设置内容文本
        setupContentText();
        
        // 设置居民头像
        if (currentModel.getAvatarResources() != null) {
            updateAvatars(currentModel.getAvatarResources());
        }
        
        // 设置容量文本
        setupCapacityText();
    }
    
    /**
     * Builds one text with up to three tappable parts: Upsize always, Name Rooms only with more
     * than one room, and Move home only with a partner. Offsets are recorded while appending so
     * spans can be placed by index.
     */
    private void setupContentText() {
        if (currentModel == null) {
            return;
        }
        int bedRooms = currentModel.getBedRoomQuantity();
        int livingRooms = currentModel.getLivingRoomQuantity();
        int companionQuantity = currentModel.getCompanionQuantity();
        int petQuantity = currentModel.getPetQuantity();

        // 设置具体内容文本
        String contentLine1 = String.format(Locale.getDefault(), "Contains %d Bedroom + %d Living room\n", bedRooms, livingRooms);

        // 构建完整文本
        StringBuilder fullTextBuilder = new StringBuilder(contentLine1);
        int upsizeStart = fullTextBuilder.length();
        fullTextBuilder.append("Upsize");
        int upsizeEnd = fullTextBuilder.length();
        
        // Name Rooms部分
        int nameRoomsStart = -1;
        int nameRoomsEnd = -1;
        int iconStart = -1;
        int iconEnd = -1;
        // If bedrooms plus living rooms is one or less, all four indexes stay -1 and the icon
        // block below is skipped.
        if (bedRooms + livingRooms > 1) {
            fullTextBuilder.append("    ");
            nameRoomsStart = fullTextBuilder.length();
            fullTextBuilder.append("Name Rooms ");
            nameRoomsEnd = fullTextBuilder.length();
            iconStart = fullTextBuilder.length();
            fullTextBuilder.append("I"); // 占位符字符，稍后会被图标替换
            iconEnd = fullTextBuilder.length();
        }

        fullTextBuilder.append("\n");

        // "Move home" is inserted only when companionQuantity is above zero, so the later indexOf
        // finds it only then.
        String contentLine2 = companionQuantity > 0 
            ? String.format(Locale.getDefault(), "%d Live-in Partner %s + %d Pet", companionQuantity, "Move home", petQuantity)
            : String.format(Locale.getDefault(), "%d Live-in Partner + %d Pet", companionQuantity, petQuantity);

        fullTextBuilder.append(contentLine2);

        // 使用SpannableString实现可点击效果
        SpannableString spannableString = new SpannableString(fullTextBuilder.toString());
        
        // Upsize链接
        ClickableSpan upsizeClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (editHomeListener != null) {
                    editHomeListener.onUpsizeClick();
                }
            }
            
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        
        // This span is set on the first SpannableString. When the Name Rooms block runs it builds
        // a new SpannableString, and this span is not carried over.
        spannableString.setSpan(upsizeClickableSpan, upsizeStart, upsizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // Name Rooms链接
        if (nameRoomsStart >= 0 && nameRoomsEnd >= 0 && iconStart >= 0 && iconEnd >= 0) {
            Log.d("EditHouseDialog", "Adding IconFont at position: " + iconStart);
            
            // 创建IconFont样式的Name Rooms
            String nameRoomsText = "Name Rooms ";
            // parseUnicode turns the resource string into a code point. On -1 the raw string
            // itself is inserted.
            String iconFontText = context.getString(R.string.icon_rename);
            int unicode = IconFontSpanHelper.parseUnicode(iconFontText);
            if (unicode != -1) {
                // Character.toChars yields two chars for a code point above U+FFFF, so the icon
                // can be longer than the one placeholder. Only text after the icon shifts, which
                // is why Move home is located by indexOf later.
                iconFontText = new String(Character.toChars(unicode));
            }
            
            // 重新构建文本以添加IconFont
            String baseText = fullTextBuilder.toString();
            
            // 替换占位符字符为IconFont图标
            String newText = baseText.substring(0, iconStart) + iconFontText + baseText.substring(iconStart + 1);
            // A new SpannableString starts without spans, which is why Upsize is linked again
            // below.
            spannableString = new SpannableString(newText);
            
            // 重新设置链接和样式
            ClickableSpan newUpsizeClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (editHomeListener != null) {
                        editHomeListener.onUpsizeClick();
                    }
                }
                
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            };
            spannableString.setSpan(newUpsizeClickableSpan, upsizeStart, upsizeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            // 重新设置IconFont样式
            spannableString.setSpan(new IconFontSpanHelper.IconFontTypefaceSpan(IconFontSpanHelper.getIconFont(context)),
                    iconStart, iconStart + iconFontText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.brand_500)),
                    iconStart, iconStart + iconFontText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
            Log.d("EditHouseDialog", "IconFont styled successfully");
            
            // 重新设置Name Rooms点击事件
            ClickableSpan rebuiltClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    handleNameRoomsTap();
                }
                
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(ContextCompat.getColor(context, R.color.brand_500));
                }
            };
            // One click target covers the label and the icon together. It is drawn in brand color
            // without an underline.
            spannableString.setSpan(rebuiltClickableSpan, nameRoomsStart, nameRoomsStart + nameRoomsText.length() + iconFontText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Move home 链接（单独设置点击与颜色）
        String move = "Move home";
        // Searched in the final text rather than computed, because the icon substitution may have
        // shifted its position.
        int moveIndex = spannableString.toString().indexOf(move);
        if (moveIndex >= 0) {
            int moveEnd = moveIndex + move.length();
            
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    handleMoveHomeTap();
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    // Drawn faded when the house cannot move. The tap still fires, and
                    // handleMoveHomeTap shows a toast instead of calling the listener.
                    if (currentModel.getCanMoveHome()) {
                        ds.setColor(ContextCompat.getColor(getContext(), R.color.brand_500));
                    } else {
                        ds.setColor(ContextCompat.getColor(getContext(), R.color.brand_500_alpha_50));
                    }
                }
            }, moveIndex, moveEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 设置文本到TextView
        contentTextView.setText(spannableString);
        // Taps reach a ClickableSpan's onClick only through a link movement method; the
        // transparent highlight hides the tap background.
        contentTextView.setMovementMethod(SafeLinkMovementMethod.getInstance());
        contentTextView.setClickable(true);
        contentTextView.setFocusable(true);
        contentTextView.setHighlightColor(Color.TRANSPARENT);
    }
    
    private void setupCapacityText() {
        if (currentModel == null) {
            return;
        }
        // 设置人数和宠物数量
        peopleNumTextView.setText(String.valueOf(currentModel.getCompanionCapacity()));
        petNumTextView.setText(String.valueOf(currentModel.getPetCapacity()));
    }
    
    private void showEditNameDialog() {
        if (currentModel == null) return;

        // The sheet hands the new name only to the listener, together with the current main-home
        // flag unchanged. The title changes when updateHouseInfo is called.
        FloatingInputSheet.show(UIUtil.getActivity(getContext()),
                getContext().getString(R.string.house_name_edit_hint),
                currentModel == null ? "" : currentModel.getName(),
                50,
                new FloatingInputSheet.OnInputListener() {
                    @Override
                    public void onConfirm(String newName) {
                        if (editHomeListener != null) {
                            editHomeListener.onEditHome(newName, currentModel.getMajorHome());
                        }
                    }
                    
                    @Override
                    public void onCancel() {
                        // No-op
                    }
                });
    }
    
    private void handleMoveHomeTap() {
        if (currentModel == null) return;
        // When there is no home to move to, a toast is shown and the listener is not called.
        if (!currentModel.getCanMoveHome()) {
            Toast.makeText(context, "There is no home (with capacity) to move to. Upsize here.", Toast.LENGTH_LONG).show();
            return;
        }
        if (editHomeListener != null) {
            editHomeListener.onMoveHomeClick(currentModel);
        }
    }

    private void handleNameRoomsTap() {
        if (currentModel == null) return;

        List<String> roomsToUse = new ArrayList<>();
        if (currentModel.getRooms() != null && !currentModel.getRooms().isEmpty()) {
            for (RoomItemVO r : currentModel.getRooms()) {
                roomsToUse.add(r.getRoomName() != null ? r.getRoomName() : "");
            }
        } else {
            // No rooms data available
            int bedRooms = currentModel.getBedRoomQuantity();
            int livingRooms = currentModel.getLivingRoomQuantity();
            for (int i = 0; i < bedRooms; i++) {
                roomsToUse.add("Bedroom " + (i + 1));
            }
            for (int i = 0; i < livingRooms; i++) {
                roomsToUse.add("Living Room " + (i + 1));
            }
        }
        // The listener receives the model's own rooms list, which may be null, together with the
        // house id.
        if (editHomeListener != null) {
            editHomeListener.onNameRoomsClick(currentModel.getRooms(), currentModel.getHouseId());
        }
    }
    
    public void setOnEditHomeListener(OnEditHomeListener listener) {
        editHomeListener = listener;
    }


    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    

    private void updateAvatars(List<String> avatarUrls) {
        // Cleared first so that repeated updateUI calls do not stack avatars.
        avatarContainer.removeAllViews();

        if (null == avatarUrls || avatarUrls.isEmpty()) {
            return;
        }
        
        // Each avatar is a 32dp square with a 4dp right margin. The 16dp corner radius is half its
        // size, which makes it round.
        int avatarSize = DensityUtil.dpToPx(context, 32.0F);
        int margin = DensityUtil.dp2px(context, 4.0F);
        
        for (String url : avatarUrls) {
            ImageView avatarView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    avatarSize, avatarSize
            );
            params.rightMargin = margin;
            avatarView.setLayoutParams(params);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Glide.with(context).load(url)
                    .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(context, 16.0F)))
                    .placeholder(R.drawable.icon_mint_femall)
                    .into(avatarView);
            
            avatarContainer.addView(avatarView);
        }
    }

}
