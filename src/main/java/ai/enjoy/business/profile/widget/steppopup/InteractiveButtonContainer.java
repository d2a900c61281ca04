/*
 * Lays out a horizontal strip: a 20dp decorative image and a 2dp line on the left, and on the
 * right a panel with a title above a vertical list of 52dp InteractiveButtonView buttons.
 * setInteractiveTypes rebuilds that list from server keys. It passes the userName and relationLine
 * cached at that moment to each new button. setUserName and setRelationLine update the cache and
 * push the new values to buttons that already exist, so these setters work whether they are called
 * before or after the list is built. setStageModel drives a rebuild and can swap the left image
 * based on the model's step type.
 */
package ai.enjoy.business.profile.widget.steppopup;

import ai.enjoy.R;
import ai.enjoy.business.chat.vo.ChatInteractiveType;
import ai.enjoy.business.chat.vo.IntimacyEnum;
import ai.enjoy.net.api.common.RelationLineEnum;
import ai.enjoy.utils.UIUtil;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Leveling popup interactive button container
 * Left side: decorative image and line
 * Right side: "Unlocked" label + vertical button list
 */
public class InteractiveButtonContainer extends LinearLayout {

    private LinearLayout rightContainer;
    private TextView titleLabel;
    private LinearLayout buttonListContainer;

    private StageInfoModel stageModel;
    /**
     * These are cached here so that buttons created by a later setInteractiveTypes call receive
     * them.
     */
    private String userName;
    private RelationLineEnum relationLine;
    private ImageView leftImageView;
    private View leftLine;

    public InteractiveButtonContainer(Context context) {
        super(context);
        init();
    }

    public InteractiveButtonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClipChildren(false);
        setClipToPadding(false);
        initViews();
    }

    private void initViews() {
        // Left decorative container
        leftImageView = new ImageView(getContext());

        leftImageView.setImageResource(R.drawable.stage_up_left_bg);
        leftImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The height starts as MATCH_PARENT. The Runnable posted in setInteractiveTypes later
        // replaces it with the right panel's measured height, and does the same for leftLine.
        LayoutParams leftParams = new LayoutParams(
                dpToPx(20),
                LayoutParams.MATCH_PARENT
        );
        leftImageView.setLayoutParams(leftParams);

        // Left line (2dp wide)
        leftLine = new View(getContext());

        leftLine.setBackgroundColor(Color.parseColor("#F5A55B"));
        LayoutParams lineParams = new LayoutParams(dpToPx(2), LayoutParams.MATCH_PARENT);
        leftLine.setLayoutParams(lineParams);

        // Right container
        rightContainer = new LinearLayout(getContext());
        rightContainer.setOrientation(VERTICAL);
        rightContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        rightContainer.setBackgroundColor(Color.parseColor("#FFE1BD"));
        // There are 6dp above the title and 38dp below the last button. Both amounts count toward
        // the height that the left decorations copy.
        rightContainer.setPadding(dpToPx(0), dpToPx(6), dpToPx(0), dpToPx(38));
        // A width of 0 with weight 1 gives the panel all the width left over after the 20dp image
        // and the 2dp line.
        LayoutParams rightParams = new LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1.0f
        );
        rightContainer.setLayoutParams(rightParams);

        // Title label ("Unlocked")
        titleLabel = new TextView(getContext());
        titleLabel.setText(R.string.stage_up_unlocked);

        titleLabel.setTextColor(Color.parseColor("#8B4E1B"));
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleLabel.setGravity(Gravity.CENTER);

        // Apply Hind font with weight 400 (regular)
        UIUtil.applyHindTypefaceWithWeight(getContext(), titleLabel, 400);

        LayoutParams titleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                dpToPx(22)
        );
        titleLabel.setLayoutParams(titleParams);
        rightContainer.addView(titleLabel);

        // Button list container (vertical layout)
        buttonListContainer = new LinearLayout(getContext());

        buttonListContainer.setOrientation(VERTICAL);
        buttonListContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams buttonListParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        buttonListContainer.setLayoutParams(buttonListParams);
        rightContainer.addView(buttonListContainer);

        addView(leftImageView);
        addView(leftLine);
        addView(rightContainer);
    }

    /**
     * Setting a model rebuilds the button list immediately. A null model is stored, but updateUI
     * then returns without changing any views.
     */
    public void setStageModel(StageInfoModel model) {
        this.stageModel = model;
        updateUI();
    }

    public void setUserName(String name) {
        this.userName = name;
        updateButtonUserNames();
    }

    public void setRelationLine(RelationLineEnum relationLine) {
        this.relationLine = relationLine;
        applyRelationLineToButtons();
    }

    public void setInteractiveTypes(List<String> newInteractivityTypes) {
        // A null or empty list hides the whole container. Buttons from an earlier call are not
        // removed here; they stay hidden along with it.
        if (newInteractivityTypes == null || newInteractivityTypes.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }

        // Clear existing buttons
        buttonListContainer.removeAllViews();

        List<String> filtered = new ArrayList<>();
        for (String serverKey : newInteractivityTypes) {
            // The "action" key is dropped in any letter case before any buttons are built.
            if (!"action".equalsIgnoreCase(serverKey)) {
                filtered.add(serverKey);
            }
        }

        // Create button views - layout vertically
        for (int i = 0; i < filtered.size(); i++) {
            String serverKey = filtered.get(i);
            ChatInteractiveType type = ChatInteractiveType.fromServerKey(serverKey);
            // Keys for which fromServerKey returns null produce no button. The index i still
            // counts them, because i walks the filtered list.
            if (type == null) continue;

            InteractiveButtonView buttonView = new InteractiveButtonView(getContext());
            buttonView.setRelationLine(relationLine);
            buttonView.setInteractiveType(type);
            buttonView.setUserName(userName);
            // The tag is 888 plus the index in the filtered list, so the third filtered key gets
            // 890.
            buttonView.setTag(888 + i);

            LayoutParams buttonParams = new LayoutParams(
                    dpToPx(52),
                    dpToPx(52)
            );
            // The first slot in the filtered list gets a 10dp gap below the title. Every later
            // slot gets a 24dp gap above it.
            if (i > 0) {
                buttonParams.topMargin = dpToPx(24); // Spacing between buttons
            }else {
                buttonParams.topMargin = dpToPx(10); // Spacing below the title
            }
            buttonView.setLayoutParams(buttonParams);

            buttonListContainer.addView(buttonView);
        }

        // Match the left decorations' height to the right container once laid out
        rightContainer.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = leftImageView.getLayoutParams();
                params.height = rightContainer.getHeight();
                leftImageView.setLayoutParams(params);

                ViewGroup.LayoutParams lineParams = leftLine.getLayoutParams();
                lineParams.height = rightContainer.getHeight();
                leftLine.setLayoutParams(lineParams);
            }
        });

        setVisibility(View.VISIBLE);
        leftImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Despite its narrower purpose, this also reapplies relationLine to each button along with the
     * name.
     */
    private void updateButtonUserNames() {
        for (int i = 0; i < buttonListContainer.getChildCount(); i++) {
            View child = buttonListContainer.getChildAt(i);
            if (child instanceof InteractiveButtonView) {
                ((InteractiveButtonView) child).setUserName(userName);
                ((InteractiveButtonView) child).setRelationLine(relationLine);
            }
        }
    }

    private void applyRelationLineToButtons() {
        for (int i = 0; i < buttonListContainer.getChildCount(); i++) {
            View child = buttonListContainer.getChildAt(i);
            if (child instanceof InteractiveButtonView) {
                ((InteractiveButtonView) child).setRelationLine(relationLine);
            }
        }
    }

    private void updateUI() {
        if (stageModel == null) return;
        setInteractiveTypes(stageModel.getNewInteractivityTypes());
        // When the model's step type equals the server key of IntimacyEnum.UNKNOWN, the left image
        // is switched to the alternate drawable. No other branch here sets the image back.
        if (IntimacyEnum.UNKNOWN.getServerKey().equals(stageModel.getStepType())) {
            leftImageView.setImageResource(R.drawable.stage_up_left_bg_huf);
        }
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel: 52dp at a density of 2.75 gives 143 px.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }
}
