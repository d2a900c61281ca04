/*
 * Renders an interactive chat message as a bubble with an optional box image, continue and
 * check-out buttons, capture-moment controls and tappable phrases in the text. Taps are reported
 * to an OnInteractionActionListener and to ChatListActionMessageEventResolver. bind stores the
 * message in currentModel, which every click handler reads later, and then runs view updates in an
 * order where later steps override earlier ones. A continue tap that fails the step check writes a
 * tip and a finished flag into the message itself, so rebinding that message shows the tip again.
 */
package ai.enjoy.business.chat.adapter;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.widget.InteractivityTextHelper;
import ai.enjoy.business.chat.widget.capturemoment.CaptureMomentActionButton;
import ai.enjoy.business.chat.widget.capturemoment.CaptureMomentImageView;
import ai.enjoy.business.chat.widget.chatbutton.ChatMessageListActionHandler;
import ai.enjoy.business.event.ChatListActionMessageEventResolver;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.text.SafeLinkMovementMethod;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

public class ActionableMessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Continue is raised by the continue button, the capture-moment button and the box image.
     * Album is raised by the check-out button and the check-it-out or retry links. Unlock is
     * raised by the album-access link.
     */
    public interface OnInteractionActionListener {
        void onContinueClick(ActionableMessage actionableMessage);

        void onToAlbumClick(ActionableMessage actionableMessage);

        void onUnlockClick(ActionableMessage actionableMessage);

    }

    private CardView bgView;
    private TextView messageLabel;
    private ViewGroup continueButton;
    private TextView continueLabel;
    private ViewGroup checkOutButton;
    private TextView checkOutLabel;
    private FrameLayout actionButtonArea;
    private ImageView boxImageView;

    private CaptureMomentImageView captureMomentImageView;
    private CaptureMomentActionButton captureMomentActionButton;

    /**
     * Message from the latest bind, assigned even when null. handleContinueClick writes the tip
     * and finished flag back into it.
     */
    private ActionableMessage currentModel;
    /**
     * Read at tap time rather than at bind time, so setListener works whether it is called before
     * or after bind.
     */
    private OnInteractionActionListener listener;

    public ActionableMessageViewHolder(@NonNull View itemView) {
        super(itemView);
        initViews(itemView);
    }

    public void setListener(OnInteractionActionListener listener) {
        this.listener = listener;
    }

    private void initViews(View itemView) {
        bgView = itemView.findViewById(R.id.bg_view);
        messageLabel = itemView.findViewById(R.id.message_label);
        boxImageView = itemView.findViewById(R.id.box_image_view);
        continueButton = itemView.findViewById(R.id.continue_button);
        checkOutButton = itemView.findViewById(R.id.checkout_button);
        continueLabel = itemView.findViewById(R.id.continue_label);
        checkOutLabel = itemView.findViewById(R.id.checkout_label);
        actionButtonArea = itemView.findViewById(R.id.action_button_area);
        captureMomentImageView = itemView.findViewById(R.id.capture_moment_image_view);
        captureMomentActionButton = itemView.findViewById(R.id.capture_moment_action_button);

        // Clips the box image to 18dp rounded corners. The outline uses the view's current width
        // and height each time it is requested, so it follows size changes.
        boxImageView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, android.graphics.Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dpToPx(18));
            }
        });
        boxImageView.setClipToOutline(true);
    }

    public void bind(ActionableMessage actionableMessage, Context context) {
        // Set before the null check, so after binding null every click handler sees no model and
        // does nothing, instead of acting on the previous message.
        this.currentModel = actionableMessage;
        if (actionableMessage == null) return;

        // The handlers call methods that read currentModel instead of capturing this message, so
        // they always act on the latest bound one.
        ThrottleUtils.setThrottleClick(continueButton, v -> onContinueButtonClick());
        ThrottleUtils.setThrottleClick(checkOutButton, v -> onCheckOutButtonClick());
        ThrottleUtils.setThrottleClick(boxImageView, v -> onBoxImageClick());
        // The capture-moment button goes through the same continue path. For capture moments that
        // path skips the dimming and step check.
        captureMomentActionButton.setOnActionClickListener(v -> onContinueButtonClick());

        boolean isCaptureMoment = ChatInteractiveType.CAPTURE_MOMENT.equals(actionableMessage.interactivityType);

        SpannableString spannableString = buildMessageText(actionableMessage, context);
        messageLabel.setText(spannableString);
        messageLabel.setMovementMethod(SafeLinkMovementMethod.getInstance());

        //显示错误提示信息
        if (currentModel.stepNotMatchTips != null) messageLabel.setText(currentModel.stepNotMatchTips);

        // The following steps run in a fixed order: buttons and labels, box image, capture-moment
        // setup or reset, remarkUI, and finally the tip. remarkUI overrides the earlier visibility
        // and, for most finished types, replaces the text. showTextTips runs last and so wins
        // whenever a tip exists. Example: after a failed continue, isFinishActive is true, so
        // remarkUI puts in the finish title, and showTextTips then restores the tip.
        updateButtonVisibility(actionableMessage);
        updateButtonText(actionableMessage, context);
        updateBoxImage(actionableMessage, context);
        if (isCaptureMoment) {
            setupCaptureMomentUI(actionableMessage);
        } else {
            resetCaptureMomentUI();
        }
        remarkUI(actionableMessage);
        if (!TextUtils.isEmpty(currentModel.stepNotMatchTips)) showTextTips(currentModel.stepNotMatchTips);
    }

    private void setupCaptureMomentUI(ActionableMessage m) {
        boxImageView.setVisibility(View.GONE);
        captureMomentImageView.setVisibility(View.VISIBLE);
        // When finished, the capture image, button and action area are hidden here, because
        // updateButtonVisibility skips capture moments.
        if (!m.isFinishActive) {
            actionButtonArea.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
            checkOutButton.setVisibility(View.GONE);
            captureMomentActionButton.setVisibility(View.VISIBLE);
            // Free mode is used only when params is present and reports free.
            captureMomentActionButton.setFreeMode(isFirstFreeCaptureMoment(m));
        } else {
            //动作完成
            captureMomentImageView.setVisibility(View.GONE);
            captureMomentActionButton.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            checkOutButton.setVisibility(View.GONE);
            actionButtonArea.setVisibility(View.GONE);
        }
        // The 68dp minimum height applies in both the active and the finished state.
        bgView.setMinimumHeight(dpToPx(68));
    }

    private void resetCaptureMomentUI() {
        captureMomentImageView.setVisibility(View.GONE);
        captureMomentActionButton.setVisibility(View.GONE);
    }

    public static boolean isFirstFreeCaptureMoment(ActionableMessage model) {
        // Null params counts as not free.
        return model.params != null && model.params.getFree();
    }

    private SpannableString buildMessageText(ActionableMessage actionableMessage, Context context) {
        SpannableString spannableString = new SpannableString(
            actionableMessage.content == null ? "" : actionableMessage.content
        );

        addClickableLinks(spannableString, actionableMessage, context);

        return spannableString;
    }

    private void addClickableLinks(SpannableString spannableString,
                                   ActionableMessage actionableMessage,
                                   Context context) {
        // Searches the plain content for localized phrases and links only the first occurrence of
        // each. A phrase that is absent gets no span. The checks are independent, so one message
        // can carry both an unlock link and an album link.
        String text = spannableString.toString();

        //显示解锁图集
        if (actionableMessage.showAlbum) {
            String magicText = context.getString(R.string.magic_access);
            int start = text.indexOf(magicText);
            if (start >= 0) {
                addClickableSpan(spannableString, start, start + magicText.length(), () -> {
                    if (listener != null) listener.onUnlockClick(actionableMessage);
                });
            }
        }

        // For custom photos the linked phrase depends on the outcome: check-it-out on success,
        // retry-last otherwise. Both open the album.
        if (ChatInteractiveType.GET_CUSTOM.equals(actionableMessage.interactivityType)) {
            String magicText = "";
            if (actionableMessage.customPhotoSuccess) {
                magicText = context.getString(R.string.check_it_out);
            } else {
                magicText = context.getString(R.string.retry_last);
            }
            int start = text.indexOf(magicText);
            if (start >= 0) {
                addClickableSpan(spannableString, start, start + magicText.length(), () -> {
                    if (listener != null) listener.onToAlbumClick(actionableMessage);
                });
            }
        }

        if (ChatInteractiveType.OUTFIT.equals(actionableMessage.interactivityType)
            || ChatInteractiveType.DEMAND_VIDEO.equals(actionableMessage.interactivityType)) {
            String magicText = context.getString(R.string.check_it_out);
            int start = text.indexOf(magicText);
            if (start >= 0) {
                addClickableSpan(spannableString, start, start + magicText.length(), () -> {
                    if (listener != null) listener.onToAlbumClick(actionableMessage);
                });
            }
        }

    }

    private void addClickableSpan(SpannableString spannableString, int start, int end, Runnable action) {
        // The ClickableSpan draws the range white and underlined, and an UnderlineSpan and a
        // ForegroundColorSpan also cover the same range. Exclusive-exclusive flags keep text
        // inserted at either end out of the span. Example: a phrase found at index 12 with length
        // 8 spans 12 to 20.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                action.run();
            }

            @Override
            public void updateDrawState(@NonNull android.text.TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.WHITE);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void updateButtonVisibility(ActionableMessage model) {
        // Capture moments set their own buttons in setupCaptureMomentUI.
        if (ChatInteractiveType.CAPTURE_MOMENT.equals(model.interactivityType)) return;

        // Finished interaction videos swap continue for check-out, and other finished types hide
        // the whole action area. Unfinished types show continue only.
        if (model.isFinishActive) {
            continueButton.setVisibility(View.GONE);
            if (ChatInteractiveType.INTERACTION_VIDEO.equals(model.interactivityType)) {
                checkOutButton.setVisibility(View.VISIBLE);
                actionButtonArea.setVisibility(View.VISIBLE);
            } else {
                checkOutButton.setVisibility(View.GONE);
                actionButtonArea.setVisibility(View.GONE);
            }
        } else {
            continueButton.setVisibility(View.VISIBLE);
            checkOutButton.setVisibility(View.GONE);
            actionButtonArea.setVisibility(View.VISIBLE);
        }
    }

    private void updateButtonText(ActionableMessage actionableMessage, Context context) {
        //capture moment 没有按钮
        if (ChatInteractiveType.CAPTURE_MOMENT.equals(actionableMessage.interactivityType)) return;

        if (ChatInteractiveType.BACK_FRIEND.equals(actionableMessage.interactivityType) ||
            ChatInteractiveType.BREAK_UP.equals(actionableMessage.interactivityType)) {
            // The null check comes first because comparing the boxed id with 9999L unboxes it.
            // Example: id 9999 shows the yes label; null or any other id shows no.
            if (actionableMessage.userInteractivityId != null && actionableMessage.userInteractivityId == 9999L) {
                continueLabel.setText(context.getString(R.string.yes));
            } else {
                continueLabel.setText(context.getString(R.string.no));
            }
        } else if (ChatInteractiveType.MYSTERY_IMAGE.equals(actionableMessage.interactivityType)
                   || ChatInteractiveType.VENUES_INVITE.equals(actionableMessage.interactivityType)
                   || ChatInteractiveType.APPLY_OUTFIT.equals(actionableMessage.interactivityType)
                   || ChatInteractiveType.APPLY_VIDEO.equals(actionableMessage.interactivityType)
                   || ChatInteractiveType.INTERACTION_VIDEO.equals(actionableMessage.interactivityType)) {
            continueLabel.setText(context.getString(R.string.accept));
        } else if (ChatInteractiveType.LIVE_GROUP.equals(actionableMessage.interactivityType)) {
            continueLabel.setText(context.getString(R.string.view));
        } else if (ChatInteractiveType.PLAY_STORY.equals(actionableMessage.interactivityType)) {
            //故事
            continueLabel.setText(context.getString(R.string.story_detail_action));
        } else if (ChatInteractiveType.SET_SCENE.equals(actionableMessage.interactivityType)) {
            continueLabel.setText(context.getString(R.string.set_scene_button_set));
        } else {
            continueLabel.setText(context.getString(R.string.yes));
        }

        // Every non-capture type gets the same check-out label; the visibility methods decide
        // whether the button is shown.
        checkOutLabel.setText(context.getString(R.string.check_it_out));
    }

    private void updateBoxImage(ActionableMessage actionableMessage, Context context) {
        //capture moment 没有图片
        if (ChatInteractiveType.CAPTURE_MOMENT.equals(actionableMessage.interactivityType)) {
            boxImageView.setVisibility(View.GONE);
            return;
        }

        // Only unfinished mystery-image, venue-invite and outfit-apply messages show the box.
        // Glide loads venuesImage with the logo as placeholder. A null or empty URL sets the logo
        // directly.
        if (!actionableMessage.isFinishActive &&
            (ChatInteractiveType.MYSTERY_IMAGE.equals(actionableMessage.interactivityType)
             || ChatInteractiveType.VENUES_INVITE.equals(actionableMessage.interactivityType)
             || ChatInteractiveType.APPLY_OUTFIT.equals(actionableMessage.interactivityType)
            )) {
            boxImageView.setVisibility(View.VISIBLE);

            if (actionableMessage.venuesImage != null && !actionableMessage.venuesImage.isEmpty()) {
                Glide.with(context)
                    .load(actionableMessage.venuesImage)
                    .placeholder(R.drawable.logo_chat_manghe)
                    .into(boxImageView);
            } else {
                boxImageView.setImageResource(R.drawable.logo_chat_manghe);
            }

            // Outfit images fit whole inside the view with no background; the other two types crop
            // to fill it.
            if (ChatInteractiveType.APPLY_OUTFIT.equals(actionableMessage.interactivityType)) {
                boxImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                boxImageView.setBackgroundResource(0);
            } else {
                boxImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } else {
            boxImageView.setVisibility(View.GONE);
        }
    }


    private void remarkUI(ActionableMessage m) {

        if (ChatInteractiveType.CAPTURE_MOMENT.equals(m.interactivityType)) return;

        // This runs after the visibility and box-image steps and overrides them where they differ.
        if (m.isFinishActive) {
            if (ChatInteractiveType.INTERACTION_VIDEO.equals(m.interactivityType)) {
                boxImageView.setVisibility(View.GONE);
                checkOutButton.setVisibility(View.VISIBLE);
                actionButtonArea.setVisibility(View.VISIBLE);
            } else {
                boxImageView.setVisibility(View.GONE);
                actionButtonArea.setVisibility(View.GONE);
                // Finished non-video messages drop the content text and its links for a finish
                // title built from the type and companion name.
                messageLabel.setText(new SpannableString(MessageConverter.getInteractiveShowTitleWithFinish( boxImageView.getContext(), m.interactivityType, m.companionUserName)));
                messageLabel.setMovementMethod(SafeLinkMovementMethod.getInstance());
            }
        } else {
            checkOutButton.setVisibility(View.GONE);
            if (!ChatInteractiveType.MYSTERY_IMAGE.equals(m.interactivityType) &&
                !ChatInteractiveType.VENUES_INVITE.equals(m.interactivityType) &&
                !ChatInteractiveType.APPLY_OUTFIT.equals(m.interactivityType)) {
                boxImageView.setVisibility(View.GONE);
            } else {
                boxImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onContinueButtonClick() {
        if (currentModel != null && listener != null) {
            // Capture moments skip the dimming and disabling because their own button handles its
            // feedback.
            if (!ChatInteractiveType.CAPTURE_MOMENT.equals(currentModel.interactivityType)) { //拍照有自己的交互

                // The button dims for 100ms and stays disabled for 1500ms, so repeated taps in
                // that window do nothing.
                continueButton.setAlpha(0.5f);
                continueButton.postDelayed(() -> continueButton.setAlpha(1.0f), 100);

                continueButton.setEnabled(false);
                continueButton.postDelayed(() -> continueButton.setEnabled(true), 1500);
            }

            // This runs before the listener, so onContinueClick already sees any tip and finished
            // flag set by a failed step check.
            handleContinueClick(currentModel);

            //继续
            listener.onContinueClick(currentModel);
        }
    }

    /**
     * 步骤不满足时显示提示，否则发送动作事件
     */
    private void handleContinueClick(ActionableMessage model) {

        if (model == null) {
            return;
        }

        // Capture moments always post the action, with no step check.
        if (ChatInteractiveType.CAPTURE_MOMENT.equals(model.interactivityType)) {
            ChatListActionMessageEventResolver.postAction(model);
            return;
        }

        // The action is posted only when activation is skipped or the step matches. Otherwise
        // nothing is posted; the message is marked finished with an access-link tip, and the
        // listener is still told of the tap.
        if (ChatMessageListActionHandler.isSkipActivateCheck(model) || model.stepMatch) {
            ChatListActionMessageEventResolver.postAction(model);
            return;
        }



        // The tip is stored on the message so that bind can show it again when the row is rebound.
        currentModel.stepNotMatchTips = assembleMagicCardTextLink(
            messageLabel.getContext(),
            InteractivityTextHelper.getShowTitleWithKeyWordOverLevel(messageLabel.getContext(), currentModel.interactivityType),
            false,
            currentModel.interactivityType);
        currentModel.isFinishActive = true;
        showTextTips(currentModel.stepNotMatchTips);
    }

    private void showTextTips(SpannableString text) {
        // Hides every image, button and the action area, leaving only the tip text. The movement
        // method is set after setText so the tip's link receives taps.
        boxImageView.setVisibility(View.GONE);
        captureMomentImageView.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
        checkOutButton.setVisibility(View.GONE);
        captureMomentActionButton.setVisibility(View.GONE);
        actionButtonArea.setVisibility(View.GONE);
        messageLabel.setText(text);
        messageLabel.setMovementMethod(SafeLinkMovementMethod.getInstance());
    }

    private void onCheckOutButtonClick() {
        if (currentModel != null && listener != null) {

            checkOutButton.setAlpha(0.5f);
            checkOutButton.postDelayed(() -> checkOutButton.setAlpha(1.0f), 100);

            checkOutButton.setEnabled(false);
            checkOutButton.postDelayed(() -> checkOutButton.setEnabled(true), 1500);

            // The action event is posted before the listener is asked to open the album.
            ChatListActionMessageEventResolver.postAction(currentModel);

            listener.onToAlbumClick(currentModel);
        }
    }

    private void onBoxImageClick() {
        if (currentModel != null && listener != null) {
            // Outfit-apply box images ignore taps. Others notify continue directly, without the
            // step check or event posting that the continue button performs.
            if (ChatInteractiveType.APPLY_OUTFIT.equals(currentModel.interactivityType)) {
                return;
            }
            listener.onContinueClick(currentModel);
        }
    }

    /**
     * 拼接动作行为
     */
    private SpannableString assembleMagicCardTextLink(Context context, String startText, boolean isSubscribe, ChatInteractiveType chatInteractiveType) {
        String actionText = isSubscribe ? context.getString(R.string.subscribe) :  context.getString(R.string.magic_acce);
        // The tip is the start text, a space and then the action phrase, and the phrase becomes
        // the link. Example: a 20-character start text and a 6-character phrase give 27
        // characters, with the span from 21 to 27. This holds as long as the phrase does not
        // already occur in the start text, because indexOf returns the first match.
        String fullText = startText + " " + actionText;

        SpannableString spannableString = new SpannableString(fullText);

        int start = fullText.indexOf(actionText);
        if (start >= 0) {
            int end = start + actionText.length();

            //可点击的
            final ActionableMessage spanModel = currentModel;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // subActionType is set to 2 for the subscribe phrase and 1 otherwise, and then
                    // the message is posted.
                    spanModel.subActionType = isSubscribe ? 2 : 1;
                    ChatListActionMessageEventResolver.postAction(spanModel);
                }

                @Override
                public void updateDrawState(@NonNull android.text.TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(context, R.color.white));
                    ds.setUnderlineText(true);
                }
            };

            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        }

        return null;
    }

    private int dpToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }
}
