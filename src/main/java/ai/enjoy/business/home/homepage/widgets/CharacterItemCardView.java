/*
 * Fills a character card from a CharacterCardItemData: a wallpaper scaled to the card width and
 * anchored at the top, a name, an avatar, three membership tags, a relation label and an action
 * icon. bind can be called again for a new item, because every view it touches is overwritten or
 * reset on each call. Clicks on the whole card, the tag area and the action button go to an
 * optional listener. The listener is read only when a click happens, so it may be set before or
 * after bind.
 */
package ai.enjoy.business.home.homepage.widgets;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.business.home.homepage.vo.CharacterCardItemData;
import ai.enjoy.mgr.ResourceConfig;
import ai.enjoy.utils.ImageUrlUtils;
import ai.enjoy.widgets.AspectRatioFrameLayout;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class CharacterItemCardView extends AspectRatioFrameLayout {

    /**
     * Wallpaper view whose image matrix is replaced after each successful load.
     */
    private ImageView characterBgImageView;
    private TextView nameTextView;

    private FrameLayout tagContainer;
    private ImageView avatarImageView;
    private ImageView familyTagView;
    private ImageView teamTagView;
    private IconFontView socialTagView;

    private TextView relationText;
    private IconFontView actionButton;

    /**
     * May stay null; every click handler checks it before calling.
     */
    private onCharacterCardActionListener actionListener;

    /**
     * Each callback belongs to one clickable area. onShareClick and onChatBubbleClick share the
     * action button and are chosen by isMyself.
     */
    public interface onCharacterCardActionListener {
        void onItemClick();
        void onAvatarClick();
        void onShareClick();
        void onChatBubbleClick();
    }

    public CharacterItemCardView(Context context) {
        super(context);
        init(context);
    }

    public CharacterItemCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CharacterItemCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnCharacterCardActionListener(onCharacterCardActionListener listener) {
        this.actionListener = listener;
    }

    private void init(Context context) {
        // With attachToRoot set to true, the layout's children are added directly under this view,
        // which lets the findViewById calls that follow resolve them.
        LayoutInflater.from(context).inflate(R.layout.item_homepage_character_card, this, true);
        characterBgImageView = (ImageView) findViewById(R.id.characterImageView);

        nameTextView = (TextView) findViewById(R.id.nameText);

        tagContainer = (FrameLayout) findViewById(R.id.tag_area);
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        familyTagView = (ImageView) findViewById(R.id.family_tag_view);
        teamTagView = (ImageView) findViewById(R.id.team_tag_view);
        socialTagView = (IconFontView) findViewById(R.id.social_tag_view);

        relationText = (TextView) findViewById(R.id.relationText);
        actionButton = (IconFontView) findViewById(R.id.action_button);
    }

    public void bind(CharacterCardItemData item) {
        // A null item leaves the previous content and click handlers in place.
        if (item == null) {
            return;
        }
        loadCharacterImage(item.getCharacterImageUrl());
		nameTextView.setText(item.getName());
        if (!TextUtils.isEmpty(item.getAvatarUrl())) {
            Glide.with(getContext()).load(ResourceConfig.getInstance().getFullResourceUrl(item.getAvatarUrl())).into(avatarImageView);
        } else {
            // Clearing first cancels any earlier avatar request for this view, so a slow load for
            // a previous item cannot replace the placeholder.
            Glide.with(getContext()).clear(avatarImageView);
            avatarImageView.setImageResource(R.drawable.ic_default_avatar_placeholder);
        }
        familyTagView.setVisibility(item.isFamilyMember() ? VISIBLE : GONE);
        teamTagView.setVisibility(item.isTeamMember() ? VISIBLE : GONE);
        socialTagView.setVisibility(item.isRealPerson() ? VISIBLE : GONE);

        // A known relation takes priority over isMyself, and UNKNOWN counts as no relation. An
        // item that is myself with relation UNKNOWN therefore shows the "myself" string.
        if (item.getRelation() != null && !IntimacyEnum.UNKNOWN.equals(item.getRelation())) {
            relationText.setText(item.getRelation().getText(getContext()));
            relationText.setVisibility(VISIBLE);
        } else if (item.isMyself()) {
            relationText.setText(getContext().getString(R.string.myself));
            relationText.setVisibility(VISIBLE);
        } else {
            // The text is cleared as well as hidden, so no stale relation carries over to the next
            // item.
            relationText.setText("");
            relationText.setVisibility(GONE);
        }

        // The icon glyph comes from string resources: share for your own card, chat bubble
        // otherwise. The click handler below branches on the same flag.
        actionButton.setText(item.isMyself() ? getContext().getString(R.string.share_icon) : getContext().getString(R.string.icon_chat_bubble));

        // Each bind replaces the previous listeners and captures the current item, so clicks
        // always act on the last bound item.
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    if (item.isMyself()) {
                        actionListener.onShareClick();
                    } else {
                        actionListener.onChatBubbleClick();
                    }
                }
            }
        });
        tagContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAvatarClick();
                }
            }
        });
        // Clicks on the action button or the tag area are consumed by those clickable views and do
        // not also reach this card-wide listener.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemClick();
                }
            }
        });
    }

    /**
     * 加载角色壁纸图，加载完成后按视图宽度缩放并顶部对齐。
     * 仅使用加载阶段通过 Glide RequestListener 拿到的 {@link Drawable}，不读 ImageView 当前 Drawable。
     */
    private void loadCharacterImage(String url) {
        // Resetting to the identity matrix drops the previous image's scale before anything new is
        // shown.
        characterBgImageView.setImageMatrix(new Matrix());
        if (TextUtils.isEmpty(url)) {
            // Clearing cancels a pending load whose listener would otherwise still post a matrix
            // for an outdated image.
            Glide.with(characterBgImageView).clear(characterBgImageView);
            characterBgImageView.setImageResource(R.drawable.town_map_cell_bg);
            return;
        }
        url = ResourceConfig.getInstance().getFullResourceUrl(url);
        // 卡片使用 1024 宽的缩略图
        final String urlTime = ImageUrlUtils.thumbUrlAutoHeight(url, 1024);
        Glide.with(characterBgImageView)
                .load(urlTime)
                .placeholder(R.drawable.town_map_cell_bg)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Returning false lets Glide handle the failure in its usual way. The
                        // matrix stays at the identity set at the start.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // post runs the matrix step after Glide has put the drawable into the view
                        // (returning false allows that). The delay also gives the view a chance to
                        // be laid out, because applyTopAlignedImageMatrix needs a non-zero width.
                        characterBgImageView.post(() -> applyTopAlignedImageMatrix(resource));
                        return false;
                    }
                })
                .into(characterBgImageView);
    }

    private void applyTopAlignedImageMatrix(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        int iw = drawable.getIntrinsicWidth();
        int vw = characterBgImageView.getWidth();
        // A view with zero width, not yet laid out, or a drawable with no intrinsic width leaves
        // the current matrix unchanged.
        if (iw <= 0 || vw <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // A uniform scale fits the image to the view width with no translation, so the image's top
        // stays at the view's top. For example, a 1024 × 1536 image in a 360 px wide view gets
        // scale 0.3516 and is about 540 px tall; anything taller than the view falls below its
        // bottom edge.
        float scale = vw / (float) iw;
        matrix.setScale(scale, scale);
        characterBgImageView.setImageMatrix(matrix);
    }

}
