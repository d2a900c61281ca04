/*
 * Shows story series as cards in a RecyclerView and reports the card the user picks through a
 * listener. submitItems replaces the whole list and redraws it, and onBindViewHolder has the
 * holder fill its views and wires the select button to the listener. Each holder picks a
 * background image from the main companion's user id and loads the cover through Glide with
 * StorySeriesCoverTransformation. It also builds a styled meta line: for advanced stories with a
 * creator name, a tappable creator credit followed by the view count, otherwise the view count
 * alone. Tapping the credit opens the creator's page through a Flutter route.
 */
package ai.enjoy.business.chat.widget.story;

import ai.enjoy.R;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.net.api.story.StorySeriesItemVO;
import ai.enjoy.net.api.user.UserBasicInfoVO;
import ai.enjoy.pages.route.RouterNav;
import ai.enjoy.utils.ThrottleUtils;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.text.SafeLinkMovementMethod;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StorySeriesAdapter extends RecyclerView.Adapter<StorySeriesAdapter.StorySeriesViewHolder> {

    /**
     * Receives the item that was bound to the row when its select button was wired.
     */
    interface OnStorySelectListener {

        void onStorySelected(StorySeriesItemVO item);
    }

    private final List<StorySeriesItemVO> items = new ArrayList<>();
    /**
     * May be null, in which case select clicks do nothing.
     */
    private final OnStorySelectListener onStorySelectListener;

    StorySeriesAdapter(@Nullable OnStorySelectListener onStorySelectListener) {
        this.onStorySelectListener = onStorySelectListener;
    }

    /**
     * Copies the incoming entries into the adapter's own list, so later changes to the caller's
     * list are not seen; null leaves the list empty. The full data-set notification rebinds every
     * visible row with no diffing.
     */
    void submitItems(@Nullable List<StorySeriesItemVO> incomingItems) {
        items.clear();
        if (incomingItems != null) {
            items.addAll(incomingItems);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StorySeriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_story_series, parent, false);
        return new StorySeriesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull StorySeriesViewHolder holder, int position) {
        StorySeriesItemVO item = items.get(position);
        holder.bind(item);
        // Re-registered on every bind so that a recycled holder reports the item it shows now, not
        // one from an earlier bind.
        ThrottleUtils.setThrottleClick(holder.selectButton, v -> {
            if (onStorySelectListener != null) {
                onStorySelectListener.onStorySelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class StorySeriesViewHolder extends RecyclerView.ViewHolder {

        private final ImageView coverBackgroundView;
        private final ImageView coverView;
        private final TextView advancedLabel;
        private final TextView categoryLabel;
        private final TextView titleView;
        private final TextView creatorView;
        private final TextView selectButton;

        StorySeriesViewHolder(@NonNull View itemView) {
            super(itemView);
            coverBackgroundView = itemView.findViewById(R.id.story_cover_background);
            coverView = itemView.findViewById(R.id.story_cover);
            advancedLabel = itemView.findViewById(R.id.story_advanced_label);
            categoryLabel = itemView.findViewById(R.id.story_category_label);
            titleView = itemView.findViewById(R.id.story_title);
            creatorView = itemView.findViewById(R.id.story_creator);
            // A transparent highlight keeps a tap on the clickable creator span from painting a
            // colored background.
            creatorView.setHighlightColor(Color.TRANSPARENT);
            selectButton = itemView.findViewById(R.id.story_select_button);
        }

        void bind(@NonNull StorySeriesItemVO item) {
            // A missing companion or user id falls back to 0 for the background lookup.
            long userId = item.getMainCompanion() != null && item.getMainCompanion().getUserId() != null
                    ? item.getMainCompanion().getUserId()
                    : 0L;
            coverBackgroundView.setImageResource(StoryCompanionBackgroundHelper.getImageResId(userId));

            String coverUrl = item.getCoverResource() != null ? item.getCoverResource().getFilePath() : null;
            // Cancels or clears the previous bind's load, so a recycled row neither keeps an older
            // cover nor gets it overwritten by a late request.
            Glide.with(coverView).clear(coverView);
            if (!TextUtils.isEmpty(coverUrl)) {
                // The stored path is turned into a full URL and loaded as a bitmap so the crop
                // transformation can apply.
                Glide.with(coverView)
                        .asBitmap()
                        .load(ResourceConfig.getInstance().getFullResourceUrl(coverUrl))
                        .transform(new StorySeriesCoverTransformation())
                        .into(coverView);
            } else {
                coverView.setImageDrawable(null);
            }

            // Only the exact string "ADVANCED" counts; a null story type is treated as not
            // advanced.
            boolean advanced = "ADVANCED".equals(item.getStoryType());
            advancedLabel.setVisibility(advanced ? View.VISIBLE : View.GONE);
            if (TextUtils.isEmpty(item.getCategory())) {
                categoryLabel.setVisibility(View.GONE);
            } else {
                categoryLabel.setVisibility(View.VISIBLE);
                categoryLabel.setText(item.getCategory());
            }
            titleView.setText(item.getTitle());
            // A null view count is formatted as 0.
            String viewCountText = itemView.getContext().getString(
                    R.string.story_views_count,
                    item.getViewCount() != null ? item.getViewCount() : 0
            );
            // The movement method is set or cleared on every bind, so a recycled row without a
            // creator link does not keep link handling.
            if (advanced && item.getCreator() != null && !TextUtils.isEmpty(item.getCreator().getGivenName())) {
                creatorView.setText(buildCreatorMetaText(item, viewCountText));
                creatorView.setMovementMethod(SafeLinkMovementMethod.getInstance());
            } else {
                creatorView.setText(buildViewsText(viewCountText));
                creatorView.setMovementMethod(null);
            }
            // If a story id is present, the button shows the continue label; otherwise it shows
            // the select label.
            selectButton.setText(item.getStoryId() != null ? R.string.continue_btn : R.string.select);
        }

        @NonNull
        private SpannableString buildCreatorMetaText(@NonNull StorySeriesItemVO item,
                                                     @NonNull String viewCountText) {
            // Non-null here because bind only calls this after checking the creator and its given
            // name.
            UserBasicInfoVO creator = item.getCreator();
            String creatorText = itemView.getContext().getString(
                    R.string.story_creator_by,
                    creator.getGivenName()
            );
            // The creator credit, one space, then the view count. For example, if creatorText has
            // length 10, the creator spans cover 0 to 10, index 10 is the space, and the views
            // styling runs from 11 to the end.
            String text = creatorText + " " + viewCountText;
            SpannableString spannableString = new SpannableString(text);
            int creatorEnd = creatorText.length();
            spannableString.setSpan(
                    new ForegroundColorSpan(itemView.getContext().getColor(R.color.gray_400)),
                    0,
                    creatorEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            spannableString.setSpan(new UnderlineSpan(), 0, creatorEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Overriding updateDrawState replaces the default link colour with gray_400 plus
            // underline, matching the other spans on the same range.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    openCreatorHome(creator);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(itemView.getContext().getColor(R.color.gray_400));
                    ds.setUnderlineText(true);
                }
            }, 0, creatorEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Starting at creatorEnd + 1 leaves the separating space unstyled.
            applyViewsSpan(spannableString, creatorEnd + 1, text.length());
            return spannableString;
        }

        @NonNull
        private SpannableString buildViewsText(@NonNull String viewCountText) {
            SpannableString spannableString = new SpannableString(viewCountText);
            applyViewsSpan(spannableString, 0, viewCountText.length());
            return spannableString;
        }

        /**
         * Styles the views part in gray_600 at 12 dip (the true flag selects dip units) with a
         * Roboto weight-400 span.
         */
        private void applyViewsSpan(@NonNull SpannableString spannableString, int start, int end) {
            spannableString.setSpan(
                    new ForegroundColorSpan(itemView.getContext().getColor(R.color.gray_600)),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            spannableString.setSpan(
                    new AbsoluteSizeSpan(12, true),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            spannableString.setSpan(
                    UIUtil.createRobotoTypefaceSpan(itemView.getContext(), 400),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        /**
         * Returns without navigating when the creator has no id or the view's context resolves to
         * no Activity.
         */
        private void openCreatorHome(@Nullable UserBasicInfoVO creator) {
            if (creator == null || creator.getUserId() == null) {
                return;
            }
            Activity activity = UIUtil.getActivity(itemView.getContext());
            if (activity == null) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("userId", creator.getUserId());
            // The profile opens on its story tab; givenName is sent only when it is non-empty.
            params.put("initialTab", "story");
            if (!TextUtils.isEmpty(creator.getGivenName())) {
                params.put("givenName", creator.getGivenName());
            }
            RouterNav.launchFlutterActivity(activity, "/flutter/templateCreator", params);
        }
    }
}
