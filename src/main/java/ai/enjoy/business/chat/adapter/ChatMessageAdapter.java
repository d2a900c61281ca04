/*
 * Renders a presenter-backed chat message list in a RecyclerView. Each position gets one of
 * several row layouts, chosen from the message's type and direction, and is bound through an inner
 * holder class. The presenter is the only source of rows: getItemCount, getItemViewType and
 * onBindViewHolder all read it by position, so its count and order must agree between those calls.
 * The action and voice-playback switches and the providers are read at bind time, so changing them
 * affects only rows bound afterwards, while the two listeners are looked up when a gesture
 * happens. Text and audio rows share adapter-level helpers that build the refresh / highlight /
 * more panel for the last actable message.
 */
package ai.enjoy.business.chat.adapter;

import ai.enjoy.R;
import ai.enjoy.business.chat.groupchat.GroupChatInfoProvider;
import ai.enjoy.business.chat.onemoreaction.OneMoreActionFeature;
import ai.enjoy.business.chat.vo.ActionMessage;
import ai.enjoy.business.chat.vo.ActionableMessage;
import ai.enjoy.business.chat.vo.AudioMessage;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.ImageMessage;
import ai.enjoy.business.chat.vo.InteractivityMessage;
import ai.enjoy.business.chat.vo.LoadingMessage;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.MessageType;
import ai.enjoy.business.chat.vo.SeparationMessage;
import ai.enjoy.business.chat.vo.SystemMessage;
import ai.enjoy.business.chat.vo.TextMessage;
import ai.enjoy.business.chat.vo.TextNarrationMessage;
import ai.enjoy.business.chat.widget.AudioMessageHelper;
import ai.enjoy.business.chat.widget.ChatInfoProvider;
import ai.enjoy.business.chat.widget.ChatMessagesContract;
import ai.enjoy.business.featuregate.FeatureGateUtils;
import ai.enjoy.business.ugc.venues.PlaceInfoProvider;
import ai.enjoy.mgr.AudioPlayManager;
import ai.enjoy.net.api.common.UserTypeEnum;
import ai.enjoy.net.api.conversation.ConversationBizTagsEnum;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.widgets.IconFontView;
import ai.enjoy.widgets.text.SafeLinkMovementMethod;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids that getItemViewType returns and onCreateViewHolder switches on, so every id
     * needs a case there. Direction-dependent types come in RECEIVED/SENT pairs that share one
     * holder class but inflate different layouts.
     */
    private static final int VIEW_TYPE_TEXT_RECEIVED = 1;
    private static final int VIEW_TYPE_TEXT_SENT = 2;
    private static final int VIEW_TYPE_AUDIO_RECEIVED = 3;
    private static final int VIEW_TYPE_AUDIO_SENT = 4;
    private static final int VIEW_TYPE_INTERACTIVITY = 6;
    private static final int VIEW_TYPE_SYSTEM = 7;
    private static final int VIEW_TYPE_IMAGE_RECEIVED = 8;
    private static final int VIEW_TYPE_IMAGE_SENT = 9;
    private static final int VIEW_TYPE_LOADING_RECEIVED = 10;
    private static final int VIEW_TYPE_LOADING_SENT = 11;
    private static final int VIEW_TYPE_ACTIONABLE = 12;
    private static final int VIEW_TYPE_TEXT_NARRATION = 13;
    private static final int VIEW_TYPE_SEPARATION = 14;
    private static final int VIEW_TYPE_ACTION = 15;

    /**
     * Used to inflate row layouts and to start Glide loads, and handed to the actionable and
     * action holders on each bind.
     */
    private Context context;
    private final ChatMessagesContract.Presenter presenter;
    private OnMessageClickListener clickListener;
    private ActionableMessageViewHolder.OnInteractionActionListener interactionActionListener;
    /**
     * Both switches default to true, so the action panel and audio controls appear until a caller
     * turns them off.
     */
    private boolean messageActionsEnabled = true;
    private boolean voicePlaybackEnabled = true;
    private PlaceInfoProvider placeInfoProvider;
    private ChatInfoProvider chatInfoProvider;
    /**
     * Created in the constructor so that setProvider can always forward the place provider to it.
     */
    private AudioMessageHelper audioMessageHelper;

    private AudioPlayManager audioPlayManager;
    /**
     * May stay null; every handler that uses it checks for null at click time rather than at bind
     * time.
     */
    private onMessageActionListener actionListener;

    /**
     * The audio helper is built with the same presenter as the adapter, so playback state and list
     * state come from one place.
     */
    public ChatMessageAdapter(Context context, ChatMessagesContract.Presenter presenter) {
        this.context = context;
        this.presenter = presenter;
        audioPlayManager = AudioPlayManager.getInstance();
        audioMessageHelper = new AudioMessageHelper(context, presenter);
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnMessageActionListener(onMessageActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnInteractionActionListener(ActionableMessageViewHolder.OnInteractionActionListener listener) {
        this.interactionActionListener = listener;
    }

    /**
     * Passed to action holders on every bind, so it may still be null there if the setter was
     * never called.
     */
    private OneMoreActionFeature oneMoreActionFeature;

    public void setOneMoreActionFeature(OneMoreActionFeature oneMoreActionFeature) {
        this.oneMoreActionFeature = oneMoreActionFeature;
    }

    /**
     * Controls whether the action panel (refresh / highlight / more) can be shown
     * for the last actable text/audio message.
     */
    public void setMessageActionsEnabled(boolean enabled) {
        this.messageActionsEnabled = enabled;
    }

    public boolean areMessageActionsEnabled() {
        return messageActionsEnabled;
    }

    /**
     * Controls whether audio playback is allowed. When {@code false}, the play controls
     * of audio messages are hidden and auto-play is skipped.
     */
    public void setVoicePlaybackEnabled(boolean enabled) {
        this.voicePlaybackEnabled = enabled;
    }

    public boolean isVoicePlaybackEnabled() {
        return voicePlaybackEnabled;
    }

    /**
     * chatInfoProvider decides group versus private styling and the "more" action visibility. Rows
     * already on screen keep their old styling until they are rebound.
     */
    public void setProvider(PlaceInfoProvider placeInfoProvider, ChatInfoProvider chatInfoProvider) {
        this.chatInfoProvider = chatInfoProvider;
        this.placeInfoProvider = placeInfoProvider;
        audioMessageHelper.setProvider(placeInfoProvider);
    }

    /**
     * Shows the refresh button only when a presenter exists and says the message qualifies. Only a
     * shown button arms the auto-dismiss timer and gets a throttled click that forwards to
     * actionListener.
     */
    private void setupRefreshActionButton(final ChatMessage message, IconFontView actionButton) {
        if (actionButton == null) return;

        boolean shouldShow = presenter != null && presenter.shouldShowRefreshAction(message);
        actionButton.setVisibility(shouldShow ? View.VISIBLE : View.GONE);

        if (shouldShow) {
            scheduleRefreshAutoDismiss(message, actionButton);
            ThrottleUtils.setThrottleClick(actionButton, v -> {
                if (actionListener != null) {
                    actionListener.onMessageRefreshAction(message, v);
                }
            });
        }
    }

    /**
     * Arms at most one pending auto-dismiss per message: the message's scheduled flag stops
     * repeated binds of the same row from stacking timers. A delay of zero or less, e.g. 0, marks
     * the action as appeared during this bind without posting anything.
     */
    private void scheduleRefreshAutoDismiss(final ChatMessage message, View actionButton) {
        if (message == null || message.isRefreshAutoDismissScheduled() || presenter == null) return;

        long delay = presenter.getRefreshActionAutoDismissDelayMs(message);
        if (delay <= 0) {
            presenter.markRefreshActionAppeared(message);
            return;
        }

        // The flag is set before posting. The version snapshot lets the delayed callback tell
        // whether the message was reset after this point.
        message.setRefreshAutoDismissScheduled(true);
        final int scheduledVersion = message.getRefreshAutoDismissVersion();

        actionButton.postDelayed(() -> {
            // If the version moved on, e.g. it was 3 when scheduled and is 4 now, the callback
            // exits without clearing the flag or notifying the presenter.
            if (message.getRefreshAutoDismissVersion() != scheduledVersion) return;
            message.setRefreshAutoDismissScheduled(false);
            presenter.markRefreshActionAppeared(message);
        }, delay);
    }

    /**
     * Entry point for automatic playback. Unlike a header tap, it passes true as the third
     * argument to playAudioAsync, does not skip "temp_" ids, and does nothing while voice playback
     * is disabled.
     */
    public void autoPlayAudio(@NonNull AudioMessage message) {
        if (!voicePlaybackEnabled) {
            return;
        }
        audioMessageHelper.playAudioAsync(message, true, true);
    }

    @Override
    public int getItemViewType(int position) {
        // Any direction other than RECEIVED, including null, selects the SENT layout for text,
        // audio, image and loading rows. Message types without a case fall back to the system row.
        ChatMessage message = presenter.getMessageAt(position);
        MessageType messageType = message.getMessageType();
        MessageDirection direction = message.getDirection();

        switch (messageType) {
            case TEXT:
                return direction == MessageDirection.RECEIVED ? VIEW_TYPE_TEXT_RECEIVED : VIEW_TYPE_TEXT_SENT;
            case AUDIO:
                return direction == MessageDirection.RECEIVED
                        ? VIEW_TYPE_AUDIO_RECEIVED
                        : VIEW_TYPE_AUDIO_SENT;
            case TEXT_NARRATION:
                return VIEW_TYPE_TEXT_NARRATION;
            case INTERACTIVITY:
                return VIEW_TYPE_INTERACTIVITY;
            case IMAGE:
                return direction == MessageDirection.RECEIVED ? VIEW_TYPE_IMAGE_RECEIVED : VIEW_TYPE_IMAGE_SENT;
            case LOADING:
                return direction == MessageDirection.RECEIVED ? VIEW_TYPE_LOADING_RECEIVED : VIEW_TYPE_LOADING_SENT;
            case ACTIONABLE:
                return VIEW_TYPE_ACTIONABLE;
            case SEPARATION:
                return VIEW_TYPE_SEPARATION;
            case ACTION:
                return VIEW_TYPE_ACTION;
            default:
                return VIEW_TYPE_SYSTEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's, always passing
        // attachToRoot false as RecyclerView requires.
        LayoutInflater inflater = LayoutInflater.from(context);

        switch (viewType) {
            case VIEW_TYPE_TEXT_RECEIVED:
                View receivedView = inflater.inflate(R.layout.item_message_text_received, parent, false);
                return new TextMessageViewHolder(receivedView);
            case VIEW_TYPE_TEXT_NARRATION:
                View textNarrationView = inflater.inflate(R.layout.item_message_text_narration, parent, false);
                return new TextNarrationMessageViewHolder(textNarrationView);
            case VIEW_TYPE_TEXT_SENT:
                View sentView = inflater.inflate(R.layout.item_message_text_sent, parent, false);
                return new TextMessageViewHolder(sentView);
            case VIEW_TYPE_SYSTEM:
                View systemView = inflater.inflate(R.layout.item_message_system, parent, false);
                return new SystemMessageViewHolder(systemView);
            case VIEW_TYPE_AUDIO_RECEIVED:
                View audioReceivedView = inflater.inflate(R.layout.item_message_audio_received, parent, false);
                return new AudioMessageViewHolder(audioReceivedView);
            case VIEW_TYPE_AUDIO_SENT:
                View audioSentView = inflater.inflate(R.layout.item_message_audio_sent, parent, false);
                return new AudioMessageViewHolder(audioSentView);
            case VIEW_TYPE_INTERACTIVITY:
                View interactivityView = inflater.inflate(R.layout.item_message_interactivity, parent, false);
                return new InteractivityMessageViewHolder(interactivityView);
            case VIEW_TYPE_IMAGE_RECEIVED:
                View imageReceivedView = inflater.inflate(R.layout.item_message_image_received, parent, false);
                return new ImageMessageViewHolder(imageReceivedView);
            case VIEW_TYPE_IMAGE_SENT:
                View imageSentView = inflater.inflate(R.layout.item_message_image_sent, parent, false);
                return new ImageMessageViewHolder(imageSentView);
            case VIEW_TYPE_LOADING_RECEIVED:
                View loadingReceivedView = inflater.inflate(R.layout.item_message_loading_received, parent, false);
                return new LoadingMessageViewHolder(loadingReceivedView);
            case VIEW_TYPE_LOADING_SENT:
                View loadingSentView = inflater.inflate(R.layout.item_message_loading_sent, parent, false);
                return new LoadingMessageViewHolder(loadingSentView);
            case VIEW_TYPE_ACTIONABLE:
                View actionableView = inflater.inflate(R.layout.item_message_actionable, parent, false);
                return new ActionableMessageViewHolder(actionableView);
            // ACTION rows reuse the actionable layout but are bound by a different holder class.
            case VIEW_TYPE_ACTION:
                View actionView = inflater.inflate(R.layout.item_message_actionable, parent, false);
                return new ActionMessageViewHolder(actionView);
            case VIEW_TYPE_SEPARATION:
                View separationView = inflater.inflate(R.layout.item_message_separation, parent, false);
                return new SeparationMessageViewHolder(separationView);
            default:
                View defaultView = inflater.inflate(R.layout.item_message_system, parent, false);
                return new TextMessageViewHolder(defaultView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts below depend on the presenter still returning, at this position, a message of
        // the type that chose the view type. For example, TEXT leads to TextMessageViewHolder and
        // then a TextMessage cast.
        ChatMessage message = presenter.getMessageAt(position);

        if (holder instanceof TextMessageViewHolder) {
            ((TextMessageViewHolder) holder).bind((TextMessage) message);
            // Only text and audio rows get the autopilot indicator.
            setupSocialAutopilotIndicator(holder.itemView, message);
        } else if (holder instanceof AudioMessageViewHolder) {
            ((AudioMessageViewHolder) holder).bind((AudioMessage) message);
            setupSocialAutopilotIndicator(holder.itemView, message);
        } else if (holder instanceof SystemMessageViewHolder) {
            ((SystemMessageViewHolder) holder).bind((SystemMessage) message);
        }  else if (holder instanceof TextNarrationMessageViewHolder) {
            ((TextNarrationMessageViewHolder) holder).bind((TextNarrationMessage) message);
        }  else if (holder instanceof LoadingMessageViewHolder) {
            ((LoadingMessageViewHolder) holder).bind((LoadingMessage) message);
        } else if (holder instanceof ImageMessageViewHolder) {
            ((ImageMessageViewHolder) holder).bind((ImageMessage) message);
        } else if (holder instanceof InteractivityMessageViewHolder) {
            ((InteractivityMessageViewHolder) holder).bind((InteractivityMessage) message);
        } else if (holder instanceof ActionableMessageViewHolder) {
            ActionableMessageViewHolder actionableHolder = (ActionableMessageViewHolder) holder;
            // The listener is reapplied on every bind because holders are reused and the
            // adapter-level listener may have been replaced.
            actionableHolder.setListener(interactionActionListener);
            actionableHolder.bind((ActionableMessage) message, context);
        } else if (holder instanceof SeparationMessageViewHolder) {
            ((SeparationMessageViewHolder) holder).bind((SeparationMessage) message);
        } else if (holder instanceof ActionMessageViewHolder) {
            ((ActionMessageViewHolder) holder).bind((ActionMessage) message, context, oneMoreActionFeature);
        }

        // Apply received message header background based on the sender's companion index
        if (message.getDirection() == MessageDirection.RECEIVED) {
            // Only layouts that contain audioHeaderLayout get a header background; the others
            // return null and are skipped. The background is set on every received bind, so a
            // recycled holder never keeps the previous sender's color.
            View headerLayout = holder.itemView.findViewById(R.id.audioHeaderLayout);
            if (headerLayout != null) {
                int bgRes = getReceivedHeaderBgRes(message);
                headerLayout.setBackgroundResource(bgRes);
            }
        }
    }

    /**
     * Returns the background drawable resource for the received message header.
     * In group chats it depends on the sender's companion index:
     * 1 = blue, 2 = red, otherwise the default background.
     */
    private int getReceivedHeaderBgRes(ChatMessage message) {
        // Without a provider or a group id, the default background is used. A non-group provider
        // also ends at the default below.
        if (chatInfoProvider == null || chatInfoProvider.getGroupId() == null) {
            return R.drawable.chat_user_bg_right;
        }
        if (chatInfoProvider instanceof GroupChatInfoProvider) {
            GroupChatInfoProvider groupChatInfoProvider = (GroupChatInfoProvider) chatInfoProvider;
            try {
                // The sender id must parse as a long. A non-numeric id such as "abc", or a null
                // id, throws NumberFormatException, which is swallowed so the default background
                // is returned.
                int companionIndex = groupChatInfoProvider.getCompanionIndex(Long.parseLong(message.getSenderId()));
                switch (companionIndex) {
                    case 1: return R.drawable.chat_user_bg_right_blue;
                    case 2: return R.drawable.chat_user_bg_right_red;
                    default: return R.drawable.chat_user_bg_right;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return R.drawable.chat_user_bg_right;
    }

    /**
     * Group chats decide from the message's sender type, private chats from the target user's
     * type. The indicator view and, for private chats, chatInfoProvider are used without null
     * checks, so text and audio layouts must contain the indicator and setProvider must run before
     * those rows bind.
     */
    private void setupSocialAutopilotIndicator(View holderView, ChatMessage message) {
        View indicator = holderView.findViewById(R.id.autopilot_indicator);
        if (chatInfoProvider instanceof GroupChatInfoProvider) {
            if (ConversationBizTagsEnum.normal.equals(message.getMessageSenderType())) {
                // In this branch the sender type is normal, never companion, so getAutopilotBgRes
                // always yields the online indicator here.
                indicator.setBackgroundResource(getAutopilotBgRes(message));
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
        } else {
            // Private chats: show the indicator when the target user is a normal user.
            if (UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType())) {
                indicator.setBackgroundResource(getAutopilotBgRes(message));
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Worked cases: a companion sender with a paid autopilot gets the paid indicator, a companion
     * sender without one gets the offline indicator, and any other sender type gets the online
     * indicator.
     */
    private int getAutopilotBgRes(ChatMessage message) {
        if (ConversationBizTagsEnum.companion.equals(message.getMessageSenderType())) {
            // 伴侣消息：付费与未付费使用不同的标识
            return message.isAutopilotPaid()
                    ? R.drawable.bg_chat_msg_autopilot_paid_indicator
                    : R.drawable.bg_chat_msg_offline_indicator;
        }
        // 其他消息：在线标识
        return R.drawable.bg_chat_msg_online_indicator;
    }

    /**
     * Single place where text and audio rows obtain the shown sender name; it currently returns
     * the message's sender name unchanged.
     */
    private String getDisplaySenderName(ChatMessage message) {
        return message.getSenderName();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Only loading and audio holders own Lottie views, so they are the only ones that need
        // cleanup when their row is recycled.
        super.onViewRecycled(holder);

        // 释放 Lottie 动画资源
        if (holder instanceof LoadingMessageViewHolder) {
            ((LoadingMessageViewHolder) holder).onViewRecycled();
        } else if (holder instanceof AudioMessageViewHolder) {
            ((AudioMessageViewHolder) holder).onViewRecycled();
        }
    }

    @Override
    public int getItemCount() {
        // Must match the range of positions that presenter.getMessageAt accepts, since both are
        // driven by the same presenter.
        return presenter.getMessageCount();
    }

    /**
     * The feature gate is checked on each bind, so unlocking shows up when the row is next
     * rebound. A locked gate also drops the click listener so the hidden button holds no handler.
     */
    private void setupHighlightActionButton(final ChatMessage message, IconFontView illuminateBtn) {
        boolean isUnlocked = FeatureGateUtils.isUnlocked();
        illuminateBtn.setVisibility(isUnlocked ? View.VISIBLE : View.GONE);
        if (!isUnlocked) {
            illuminateBtn.setOnClickListener(null);
            return;
        }
        ThrottleUtils.setThrottleClick(illuminateBtn, v -> {
            if (actionListener != null) {
                actionListener.onMessageHighLightAction(message, v);
            }
        });
    }

    /**
     * Each view may be null because some layouts lack it, so each one is updated independently.
     */
    private void setMoreActionVisible(View moreActionArea, IconFontView moreActionBtn, View moreActionCostView, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (moreActionArea != null) {
            moreActionArea.setVisibility(visibility);
        }
        if (moreActionBtn != null) {
            moreActionBtn.setVisibility(visibility);
        }
        if (moreActionCostView != null) {
            // The cost label is always hidden.
            moreActionCostView.setVisibility(View.GONE);
        }
    }

    /**
     * One listener is shared by the button and its surrounding area. Each target gets its own
     * throttle wrapper, and either tap reports the same message to actionListener.
     */
    private void bindMoreActionClick(final ChatMessage message, View moreActionArea, IconFontView moreActionBtn) {
        View.OnClickListener moreClick = v -> {
            if (actionListener != null) {
                actionListener.onMessageMoreAction(message, v);
            }
        };
        if (moreActionBtn != null) {
            ThrottleUtils.setThrottleClick(moreActionBtn, moreClick);
        }
        if (moreActionArea != null) {
            ThrottleUtils.setThrottleClick(moreActionArea, moreClick);
        }
    }

    /**
     * Holder for TEXT rows in both directions. Views looked up here may be null when a layout
     * lacks them, which is why the action-area setup checks them.
     */
    class TextMessageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout messageContainer;
        TextView messageContent;
        TextView senderNameText;
        View messageActionArea;
        IconFontView refreshActionBtn;
        IconFontView highlightActionBtn;
        IconFontView moreActionBtn;
        View moreActionArea;
        View moreActionCostView;

        TextMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            messageContainer = itemView.findViewById(R.id.messageContainer);
            messageContent = itemView.findViewById(R.id.messageContent);
            senderNameText = itemView.findViewById(R.id.senderNameText);
            messageActionArea = itemView.findViewById(R.id.messageActionArea);
            refreshActionBtn = itemView.findViewById(R.id.message_refresh);
            highlightActionBtn = itemView.findViewById(R.id.message_highlight);
            moreActionBtn = itemView.findViewById(R.id.message_more);
            moreActionArea = itemView.findViewById(R.id.message_more_area);
            moreActionCostView = itemView.findViewById(R.id.message_more_cost);
        }

        /**
         * Content, name, action panel and listeners are all reapplied on every bind because the
         * holder is reused for other messages.
         */
        void bind(TextMessage message) {
            messageContent.setText(message.getContent());

            senderNameText.setText(getDisplaySenderName(message));

            setupMessageActionArea(message);
            setupClickListeners(message);
        }

        /**
         * The panel appears only when the layout has it, actions are enabled and the presenter
         * reports this message as the last actable one. Inside the panel, refresh then depends on
         * the presenter, highlight on the feature gate, and more on the target user type.
         */
        private void setupMessageActionArea(final ChatMessage message) {
            if (messageActionArea == null) return;
            if (!messageActionsEnabled) {
                messageActionArea.setVisibility(View.GONE);
                return;
            }
            if (presenter == null || !presenter.isLastActableMessage(message)) {
                messageActionArea.setVisibility(View.GONE);
                return;
            }

            messageActionArea.setVisibility(View.VISIBLE);

            setupRefreshActionButton(message, refreshActionBtn);
            if (highlightActionBtn != null) {
                setupHighlightActionButton(message, highlightActionBtn);
            }
            // For example, a private chat whose target is a NORMAL user hides "more", while a null
            // provider shows it.
            boolean supportAction = chatInfoProvider == null || !UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType());
            setMoreActionVisible(moreActionArea, moreActionBtn, moreActionCostView, supportAction);
            if (supportAction) {
                bindMoreActionClick(message, moreActionArea, moreActionBtn);
            }
        }

        private void setupClickListeners(ChatMessage message) {
            // Passes itemView so the listener receives the row that was tapped.
            ThrottleUtils.setThrottleClick(itemView, v -> {
                if (clickListener != null) {
                    clickListener.onMessageClick(message, itemView);
                }
            });

            itemView.setOnLongClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onMessageLongClick(message);
                }
                // Returns true even without a listener, so a long press is consumed and never also
                // delivers a normal click.
                return true;
            });
        }
    }

    /**
     * Holder for interactivity rows; it shows either an inline "check it out" link, a separate
     * button, or plain text.
     */
    class InteractivityMessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageContent;
        TextView checkInteractivityOutBtn;

        InteractivityMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            messageContent = itemView.findViewById(R.id.messageContent);
            checkInteractivityOutBtn = itemView.findViewById(R.id.check_interactivity_out_btn);
        }

        void bind(InteractivityMessage message) {
            // Three outcomes: the phrase is present, giving an inline link with the button hidden;
            // a video type without the phrase, giving plain text with the button visible; anything
            // else, giving plain text with the button hidden.
            ChatInteractiveType interactiveType = message.getInteractiveType();
            String originalContent = message.getContent();
            final boolean supportVideo;
            // Only these two interactive types count as video.
            if (ChatInteractiveType.INTERACTION_VIDEO.equals(interactiveType)
                    || ChatInteractiveType.DEMAND_VIDEO.equals(interactiveType)) {
                supportVideo = true;
            } else {
                supportVideo = false;
            }

            // The phrase takes priority over the type. For example, a video message containing
            // "Check it out!" gets the inline link and no button.
            boolean hasCallToAction = containsCheckItOutPhrase(originalContent);
            if (supportVideo || hasCallToAction) {
                if (hasCallToAction) {
                    SpannableString clickableContent = buildInlineCheckItOutSpannable(originalContent, message);
                    messageContent.setText(clickableContent);
                    // A link movement method is needed for the ClickableSpan to receive taps. The
                    // plain-text branches reset it to null so a reused holder does not keep link
                    // handling.
                    messageContent.setMovementMethod(SafeLinkMovementMethod.getInstance());

                    if (checkInteractivityOutBtn != null) {
                        checkInteractivityOutBtn.setVisibility(View.GONE);
                    }
                } else {
                    messageContent.setMovementMethod(null);
                    // Null content is shown as an empty string.
                    messageContent.setText(originalContent == null ? "" : originalContent);

                    if (checkInteractivityOutBtn != null) {
                        checkInteractivityOutBtn.setVisibility(View.VISIBLE);
                        ThrottleUtils.setThrottleClick(checkInteractivityOutBtn, v -> {
                            if (clickListener != null) {
                                clickListener.onInteractivityButtonClick(message);
                            }
                        });
                    }
                }

            } else {
                messageContent.setMovementMethod(null);
                messageContent.setText(originalContent == null ? "" : originalContent);

                if (checkInteractivityOutBtn != null) {
                    checkInteractivityOutBtn.setVisibility(View.GONE);
                }
            }

            // The whole-row click is wired for every outcome, in addition to the link or button.
            ThrottleUtils.setThrottleClick(itemView, v -> {
                if (clickListener != null) {
                    clickListener.onMessageClick(message, itemView);
                }
            });
        }

        /**
         * Case-insensitive through lower-casing, so "CHECK IT OUT now" matches. Null or empty text
         * returns false.
         */
        private boolean containsCheckItOutPhrase(String text) {
            if (TextUtils.isEmpty(text)) {
                return false;
            }
            return text.toLowerCase().contains("check it out");
        }

        /**
         * Trims the text and appends the phrase only when it is missing. For example, "Try this"
         * becomes "Try this Check it out!", blank or null text becomes "Check it out!", and text
         * already containing the phrase is returned trimmed.
         */
        private String ensureTrailingCheckItOut(String text) {
            String normalized = text == null ? "" : text.trim();
            if (containsCheckItOutPhrase(normalized)) {
                return normalized;
            }
            if (normalized.isEmpty()) {
                return "Check it out!";
            }
            return normalized + " Check it out!";
        }

        private String stripTrailingCheckItOutPhrase(String text) {
            if (TextUtils.isEmpty(text)) {
                return "";
            }
            // Removes the phrase only at the very end, case-insensitively, together with an
            // optional '!' and surrounding whitespace. For example, "Nice check it out !" becomes
            // "Nice", while the phrase in mid-text is kept.
            String stripped = text.replaceAll("(?i)[\\s]*Check it out\\s*!?[\\s]*$", "");
            return stripped.trim();
        }

        /**
         * Links only the first occurrence, found in a lower-cased copy and applied to the original
         * text. Text without the phrase comes back unstyled.
         */
        private SpannableString buildInlineCheckItOutSpannable(String content, InteractivityMessage message) {
            if (TextUtils.isEmpty(content)) {
                return new SpannableString("");
            }
            SpannableString spannable = new SpannableString(content);
            String lowerContent = content.toLowerCase();
            String phrase = "check it out";
            int start = lowerContent.indexOf(phrase);
            if (start < 0) {
                return spannable;
            }
            int end = start + phrase.length();
            // Includes one directly following '!' in the link. For "Wow, Check it out!", start is
            // 5, end becomes 17 and then 18, which equals the length. The bounds check guards
            // charAt when the phrase ends the text.
            if (end < content.length() && content.charAt(end) == '!') {
                end += 1;
            }

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (clickListener != null) {
                        clickListener.onInteractivityButtonClick(message);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // super applies the default link color and underline, which are then
                    // overridden with white and underline.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(Color.WHITE);
                }
            };
            // All three spans cover the same range, so the phrase stays white and underlined even
            // through the plain spans.
            spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
    }

    /**
     * Holder for loading placeholders. The animation starts on bind and is stopped only through
     * onViewRecycled, which the adapter calls.
     */
    class LoadingMessageViewHolder extends RecyclerView.ViewHolder {
        LottieAnimationView messageContent;
        TextView senderNameText;

        public LoadingMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            messageContent = itemView.findViewById(R.id.messageContent);
            senderNameText = itemView.findViewById(R.id.senderNameText);
        }

        void bind(LoadingMessage message) {
            senderNameText.setText(message.getSenderName());
            messageContent.playAnimation();
        }

        void onViewRecycled() {
            messageContent.cancelAnimation();
            messageContent.clearAnimation();
        }
    }

    /**
     * Also receives any message type that getItemViewType maps to the system fallback, so those
     * messages must be SystemMessage instances.
     */
    class SystemMessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageContent;

        SystemMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            messageContent = itemView.findViewById(R.id.messageContent);
        }

        void bind(SystemMessage message) {
            messageContent.setText(message.getContent());

            ThrottleUtils.setThrottleClick(itemView, v -> {
                if (clickListener != null) {
                    clickListener.onMessageClick(message, itemView);
                }
            });
        }
    }

    /**
     * Narration rows get a throttled click only; unlike text rows, they have no long-press
     * handler.
     */
    class TextNarrationMessageViewHolder extends RecyclerView.ViewHolder {
        TextView messageContent;

        TextNarrationMessageViewHolder(View itemView) {
            super(itemView);
            messageContent = itemView.findViewById(R.id.messageContent);
        }

        void bind(TextNarrationMessage message) {
            messageContent.setText(message.getContent());

            ThrottleUtils.setThrottleClick(itemView, v -> {
                if (clickListener != null) {
                    clickListener.onMessageClick(message, itemView);
                }
            });
        }
    }

    /**
     * Separation rows bind no data, so their layout alone determines what they show.
     */
    class SeparationMessageViewHolder extends RecyclerView.ViewHolder {
        SeparationMessageViewHolder(View itemView) {
            super(itemView);
        }

        void bind(SeparationMessage message) {

        }
    }

    /**
     * Holder for IMAGE rows in both directions, loading images through Glide.
     */
    class ImageMessageViewHolder extends RecyclerView.ViewHolder {

        LinearLayout messageContainer;
        ImageView messageImage;

        ImageMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            messageContainer = itemView.findViewById(R.id.messageContainer);
            messageImage = itemView.findViewById(R.id.messageImage);
        }

        void bind(ImageMessage message) {

            String imageUrl;
            // The thumbnail is preferred whenever it is non-null, and the full image URL is used
            // otherwise.
            if (message.getThumbnailUrl() != null) {
                imageUrl = message.getThumbnailUrl();
            } else {
                imageUrl = message.getImageUrl();
            }

            if (imageUrl != null && !imageUrl.isEmpty()) {
                // 将图片URL设置为 contentDescription 和 tag
                messageImage.setContentDescription(imageUrl);
                messageImage.setTag(imageUrl);
                // The stored path is expanded to a full URL by ResourceConfig and wrapped together
                // with the message's cache key before Glide loads it.
                Glide.with(context)
                        .load(new ImageMessage.MessageImageGlideUrlWithId(
                                ai.enjoy.mgr.ResourceConfig.getInstance().getFullResourceUrl(imageUrl),
                                message.getCacheKey()))
                        .into(messageImage);
            } else {
                // Clearing cancels any load started while this holder showed another message, so a
                // stale image cannot arrive later. The tag and description are reset to match.
                Glide.with(context).clear(messageImage);
                messageImage.setImageDrawable(null);
                messageImage.setContentDescription(null);
                messageImage.setTag(null);
            }

            ThrottleUtils.setThrottleClick(itemView, v -> {
                if (clickListener != null) {
                    clickListener.onMessageClick(message, itemView);
                }
            });
        }
    }

    /**
     * Holder for AUDIO rows in both directions, covering playback status, duration, the action
     * panel and clicks.
     */
    class AudioMessageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout messageContainer;
        LinearLayout audioHeaderLayout;
        TextView senderNameText;
        ImageView playIcon;
        LottieAnimationView msgLoadingLAV;
        LottieAnimationView msgPlayingLAV;
        TextView audioDurationText;
        TextView messageContent;
        RelativeLayout statusArea;
        View messageActionArea;
        IconFontView refreshActionBtn;
        IconFontView highlightActionBtn;
        IconFontView moreActionBtn;
        View moreActionArea;
        View moreActionCostView;

        AudioMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            messageContainer = itemView.findViewById(R.id.messageContainer);
            audioHeaderLayout = itemView.findViewById(R.id.audioHeaderLayout);
            senderNameText = itemView.findViewById(R.id.senderNameText);
            playIcon = itemView.findViewById(R.id.playIcon);
            audioDurationText = itemView.findViewById(R.id.audioDurationText);
            messageContent = itemView.findViewById(R.id.messageContent);
            msgLoadingLAV = itemView.findViewById(R.id.msg_lottie_downloading);
            msgPlayingLAV = itemView.findViewById(R.id.msg_lottie_playing);
            statusArea = itemView.findViewById(R.id.msg_status_area);
            messageActionArea = itemView.findViewById(R.id.messageActionArea);
            refreshActionBtn = itemView.findViewById(R.id.message_refresh);
            highlightActionBtn = itemView.findViewById(R.id.message_highlight);
            moreActionBtn = itemView.findViewById(R.id.message_more);
            moreActionArea = itemView.findViewById(R.id.message_more_area);
            moreActionCostView = itemView.findViewById(R.id.message_more_cost);
        }

        void bind(AudioMessage message) {
            // Set sender name
            senderNameText.setText(getDisplaySenderName(message));

            // Set duration
            if (message.getAudioDuration() <= 0) {
                audioDurationText.setVisibility(View.GONE);
            } else {
                // Integer division by 1000 truncates. For example, 4500 shows as 4″, and any
                // positive value below 1000 shows as 0″.
                String durationText = (message.getAudioDuration() / 1000) + "″";
                audioDurationText.setText(durationText);
                audioDurationText.setVisibility(voicePlaybackEnabled ? View.VISIBLE : View.GONE);
            }

            // Set content
            messageContent.setText(message.getContent());

            // Disabled playback hides every playback control and drops the header click, while the
            // content, the action panel and row clicks still bind.
            if (!voicePlaybackEnabled) {
                statusArea.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                msgLoadingLAV.pauseAnimation();
                msgLoadingLAV.setVisibility(View.GONE);
                msgPlayingLAV.pauseAnimation();
                msgPlayingLAV.setVisibility(View.GONE);
                audioHeaderLayout.setOnClickListener(null);
            } else {
                statusArea.setVisibility(View.VISIBLE);
                // Each handled status leaves exactly one of the play icon, the loading animation
                // and the playing animation visible, and pauses whichever animations it hides.
                switch (message.getStatus()) {
                    case DOWNLOAD_SUCCESS:
                    case DOWNLOAD_FAILED:
                    case IDLE:
                        playIcon.setVisibility(View.VISIBLE);
                        msgLoadingLAV.pauseAnimation();
                        msgLoadingLAV.setVisibility(View.GONE);
                        msgPlayingLAV.pauseAnimation();
                        msgPlayingLAV.setVisibility(View.GONE);
                        break;
                    case DOWNLOADING:
                        msgLoadingLAV.playAnimation();
                        msgLoadingLAV.setVisibility(View.VISIBLE);
                        playIcon.setVisibility(View.GONE);
                        msgPlayingLAV.pauseAnimation();
                        msgPlayingLAV.setVisibility(View.GONE);
                        break;
                    case PLAYING:
                        msgPlayingLAV.playAnimation();
                        msgPlayingLAV.setVisibility(View.VISIBLE);
                        playIcon.setVisibility(View.GONE);
                        msgLoadingLAV.pauseAnimation();
                        msgLoadingLAV.setVisibility(View.GONE);
                        break;
                }

                // Set click listener for playing
                ThrottleUtils.setThrottleClick(audioHeaderLayout, v -> {
                    // 1. 先执行播放（临时消息除外）
                    if (!message.getId().startsWith("temp_")) {
                        // Messages whose id starts with "temp_" are never played from a tap. The
                        // click listener is still notified, after any playback has started.
                        audioMessageHelper.playAudioAsync(message, true, false);
                    }

                    // 2. 再通知点击监听
                    if (clickListener != null) {
                        clickListener.onAudioClick(message);
                    }
                });
            }

            setupMessageActionArea(message);
            setupClickListeners(message);
        }

        /**
         * Same click and consumed long-press behavior as text rows.
         */
        private void setupClickListeners(ChatMessage message) {
            ThrottleUtils.setThrottleClick(itemView, v -> {
                if (clickListener != null) {
                    clickListener.onMessageClick(message, itemView);
                }
            });

            itemView.setOnLongClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onMessageLongClick(message);
                }
                return true;
            });
        }

        /**
         * Same visibility rules as the text holder's version, so a change to one must be mirrored
         * in the other.
         */
        private void setupMessageActionArea(final ChatMessage message) {
            if (messageActionArea == null) return;
            if (!messageActionsEnabled) {
                messageActionArea.setVisibility(View.GONE);
                return;
            }
            if (presenter == null || !presenter.isLastActableMessage(message)) {
                messageActionArea.setVisibility(View.GONE);
                return;
            }

            messageActionArea.setVisibility(View.VISIBLE);

            setupRefreshActionButton(message, refreshActionBtn);
            if (highlightActionBtn != null) {
                setupHighlightActionButton(message, highlightActionBtn);
            }
            // more actions are shown unless the target user is a NORMAL user
            boolean supportAction = chatInfoProvider == null || !UserTypeEnum.NORMAL.equals(chatInfoProvider.targetUserType());
            setMoreActionVisible(moreActionArea, moreActionBtn, moreActionCostView, supportAction);
            if (supportAction) {
                bindMoreActionClick(message, moreActionArea, moreActionBtn);
            }
        }

        /**
         * Both animations are cancelled and cleared so a recycled audio row stops animating before
         * it is reused.
         */
        void onViewRecycled() {
            msgLoadingLAV.cancelAnimation();
            msgLoadingLAV.clearAnimation();
            msgPlayingLAV.cancelAnimation();
            msgPlayingLAV.clearAnimation();
        }
    }

    /**
     * onMessageClick comes from every clickable row type, with the row view. Long press comes only
     * from text and audio rows. onAudioClick follows any playback started from the header, and the
     * interactivity callback comes from either the inline link or the button.
     */
    public interface OnMessageClickListener {
        void onMessageClick(ChatMessage message, View itemView);

        void onMessageLongClick(ChatMessage message);

        void onAudioClick(AudioMessage message);

        void onInteractivityButtonClick(InteractivityMessage message);
    }

    /**
     * Callbacks from the action panel, which only the last actable text or audio message shows;
     * each passes the tapped view.
     */
    public interface onMessageActionListener {
        void onMessageRefreshAction(ChatMessage message, View itemView);

        void onMessageHighLightAction(ChatMessage message, View itemView);

        void onMessageMoreAction(ChatMessage message, View itemView);
    }
}
