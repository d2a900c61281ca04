/*
 * Shows a transparent vertical list of makeout chat messages. The outer view owns a RecyclerView
 * and its adapter. setMessages replaces the whole list and addMessage appends one, and both then
 * post a scroll to the newest item. The adapter maps each message to one of three row layouts:
 * narration, sent text or received text. It binds each row through one of two holder types.
 * release detaches the adapter from the RecyclerView; the adapter and its data stay held by this
 * view.
 */
package ai.enjoy.business.chat.privatechat.makeout;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatMessage;
import ai.enjoy.business.chat.vo.MessageDirection;
import ai.enjoy.business.chat.vo.MessageType;
import ai.enjoy.business.chat.vo.TextMessage;
import ai.enjoy.business.chat.vo.TextNarrationMessage;
import ai.enjoy.business.chat.widget.ChatMessageVerticalPaddingHelper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

class MakeoutMessageListView extends FrameLayout {

    private final RecyclerView recyclerView;
    private final MakeoutMessageAdapter adapter;

    MakeoutMessageListView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);

        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new MakeoutMessageAdapter(context);
        recyclerView.setAdapter(adapter);
        ChatMessageVerticalPaddingHelper verticalPaddingHelper = new ChatMessageVerticalPaddingHelper(context, recyclerView);
        verticalPaddingHelper.setupRecyclerViewVerticalPadding(true);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setMessages(List<ChatMessage> messages) {
        adapter.setMessages(messages);
        scrollToBottom();
    }

    void addMessage(ChatMessage message) {
        adapter.addMessage(message);
        scrollToBottom();
    }

    void release() {
        recyclerView.setAdapter(null);
    }

    private void scrollToBottom() {
        // Posted so it runs after the RecyclerView has handled the data change. The item count is
        // read at run time, and an empty list is skipped because position -1 is invalid.
        recyclerView.post(() -> {
            int itemCount = adapter.getItemCount();
            if (itemCount > 0) {
                recyclerView.scrollToPosition(itemCount - 1);
            }
        });
    }

    private static class MakeoutMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_TEXT_RECEIVED = 1;
        private static final int VIEW_TYPE_TEXT_SENT = 2;
        private static final int VIEW_TYPE_TEXT_NARRATION = 3;

        private final Context context;
        /**
         * Owned by the adapter; callers' lists are copied into it and never kept.
         */
        private final List<ChatMessage> messages = new ArrayList<>();

        MakeoutMessageAdapter(Context context) {
            this.context = context;
        }

        /**
         * clear then addAll copies the element references, so later changes to the caller's list
         * do not reach the adapter. The argument must not be null.
         */
        void setMessages(List<ChatMessage> messages) {
            this.messages.clear();
            this.messages.addAll(messages);
            notifyDataSetChanged();
        }

        void addMessage(ChatMessage message) {
            messages.add(message);
            // The new item's index is the last one, for example 2 after the third add. Only that
            // row is inserted and bound, not the whole list.
            notifyItemInserted(messages.size() - 1);
        }

        @Override
        public int getItemViewType(int position) {
            ChatMessage message = messages.get(position);
            // Narration is checked first, so a narration message gets the narration row whatever
            // its direction.
            if (MessageType.TEXT_NARRATION.equals(message.getMessageType())) {
                return VIEW_TYPE_TEXT_NARRATION;
            }
            // Any direction other than SENT, including null, gives the received layout.
            return MessageDirection.SENT.equals(message.getDirection())
                    ? VIEW_TYPE_TEXT_SENT
                    : VIEW_TYPE_TEXT_RECEIVED;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (viewType == VIEW_TYPE_TEXT_NARRATION) {
                return new NarrationHolder(inflater.inflate(R.layout.item_message_text_narration, parent, false));
            }
            int layoutId = viewType == VIEW_TYPE_TEXT_SENT
                    ? R.layout.item_message_text_sent
                    : R.layout.item_message_text_received;
            return new TextHolder(inflater.inflate(layoutId, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ChatMessage message = messages.get(position);
            // Binding needs both the holder and the message to be of the matching class. A message
            // that fits neither pair is not bound, so a recycled row keeps its earlier text.
            if (holder instanceof TextHolder && message instanceof TextMessage) {
                ((TextHolder) holder).bind((TextMessage) message);
                return;
            }
            if (holder instanceof NarrationHolder && message instanceof TextNarrationMessage) {
                ((NarrationHolder) holder).bind((TextNarrationMessage) message);
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    private static class NarrationHolder extends RecyclerView.ViewHolder {

        private final TextView contentView;

        NarrationHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.messageContent);
        }

        void bind(TextNarrationMessage message) {
            contentView.setText(message.getContent());
        }
    }

    private static class TextHolder extends RecyclerView.ViewHolder {

        private final TextView contentView;
        private final TextView senderNameView;
        private final View messageActionArea;
        private final View autopilotIndicator;

        TextHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.messageContent);
            senderNameView = itemView.findViewById(R.id.senderNameText);
            messageActionArea = itemView.findViewById(R.id.messageActionArea);
            autopilotIndicator = itemView.findViewById(R.id.autopilot_indicator);
        }

        void bind(TextMessage message) {
            contentView.setText(message.getContent());
            senderNameView.setText(message.getSenderName());
            // These ids may be absent from a layout, in which case findViewById returns null. When
            // present, they are hidden on every bind, so recycled rows never show them here.
            if (messageActionArea != null) {
                messageActionArea.setVisibility(View.GONE);
            }
            if (autopilotIndicator != null) {
                autopilotIndicator.setVisibility(View.GONE);
            }
        }
    }
}
