/*
 * Draws a filter bar: a dropdown spinner of primary options, then a row of tag chips that toggle
 * on and off. Every user change is reported to one listener as a pair of spinner option and tag.
 * Options arrive after construction through setAllOptions, setOtherTags or setFilterOptions. Each
 * of these rebuilds the views and then calls updateSelectionState to re-apply the stored choices.
 * Selections made in code raise a flag, so the spinner callback they trigger is not passed on.
 * Internal listeners are removed on detach and bound again on attach.
 */
package ai.enjoy.business.home.homepage.widgets;

import ai.enjoy.R;
import ai.enjoy.business.home.homepage.vo.FilterOption;
import ai.enjoy.utils.DensityUtil;
import ai.enjoy.utils.UIUtil;
import ai.enjoy.widgets.IconFontView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Adventures Filter View
 */
public class AdventuresFilterView extends FrameLayout {

    private AppCompatSpinner spinnerAll;
    private LinearLayout tagsContainer;
    /**
     * The adapter is built over this same list object, so the setters refill it in place with
     * clear and addAll instead of replacing it.
     */
    private List<FilterOption> allOptions = new ArrayList<>();
    /**
     * Spinner position of currentSpinnerSelection; onItemSelected compares against it to spot
     * selections made in code.
     */
    private int selectedAllOptionIndex = 0;
    private List<FilterOption> otherTags = new ArrayList<>();
    /**
     * Parallel to otherTags by index: tagViews.get(i) shows otherTags.get(i). The selection loops
     * and ensureListenersAttached rely on this.
     */
    private List<View> tagViews = new ArrayList<>();
    /**
     * updateSelectionState derives selectedAllOptionIndex from this option, not the reverse.
     */
    private FilterOption currentSpinnerSelection;
    private FilterOption currentTagSelection;

    // 标记代码触发的选中，用于忽略随之而来的 onItemSelected 回调
    private boolean isProgrammaticSelection = false;

    // changed listener
    private OnFilterChangeListener listener;

    // Spinner Adapter
    private SpinnerAllAdapter spinnerAdapter;

    public AdventuresFilterView(Context context) {
        super(context);
        init(context);
    }

    public AdventuresFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdventuresFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_homepage_adventures_filter_view, this, true);

        spinnerAll = findViewById(R.id.spinnerAll);
        tagsContainer = findViewById(R.id.tagsContainer);

        // Both lists are still empty during construction, so these branches are skipped, and the
        // spinner has no adapter until options are set.
        if (allOptions != null && !allOptions.isEmpty()) {
            setupSpinner();
        }

        if (otherTags != null && !otherTags.isEmpty()) {
            setupOtherTags();
        }

        updateSelectionState();
    }

    private void setupSpinner() {
        spinnerAdapter = new SpinnerAllAdapter(getContext(), allOptions, selectedAllOptionIndex);
        spinnerAll.setAdapter(spinnerAdapter);

        spinnerAll.setDropDownVerticalOffset(DensityUtil.dpToPx(36));

        setupSpinnerListener();
    }

    private void setupSpinnerListener() {
        // Replaces any earlier callback. setupSpinner, setOnFilterChangeListener and
        // onAttachedToWindow all call this, and only one callback remains afterwards.
        spinnerAll.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The flag clears itself on the next callback and swallows it only when it reports
                // the position set in code. The listener is not told about selections made in code.
                if (isProgrammaticSelection) {
                    isProgrammaticSelection = false;
                    if (position == selectedAllOptionIndex) {
                        return;
                    }
                }

                // Reached for user picks, and for code-made selections whose reported position
                // differs from selectedAllOptionIndex.
                selectedAllOptionIndex = position;
                FilterOption option = allOptions.get(position);
                currentSpinnerSelection = option;

                if (spinnerAdapter != null) {
                    // The adapter's position drives the dropdown highlight and getSelectedOption,
                    // which onTagClicked reports.
                    spinnerAdapter.setSelectedPosition(position);
                    // spinner 选中视觉同步
                    spinnerAdapter.setSpinnerSelected(true);
                }
                // 保持选中视觉
                spinnerAll.setSelected(true);

                if (listener != null) {
                    // The tag half is passed unchanged, so a spinner change keeps the chosen tag.
                    listener.onFilterChanged(option, currentTagSelection);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupOtherTags() {
        tagsContainer.removeAllViews();
        tagViews.clear();

        for (FilterOption option : otherTags) {
            TextView tagView = createTagView(option);
            tagViews.add(tagView);
            tagsContainer.addView(tagView);
        }
    }

    /**
     * Builds one chip 32dp tall, with a 6dp start margin and 16dp side padding. Its look comes
     * from a selector background and a color state list, so the code marks the chosen tag only by
     * calling setSelected.
     */
    private TextView createTagView(FilterOption option) {
        TextView tagView = new TextView(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                DensityUtil.dpToPx(32)
        );
        params.setMarginStart(DensityUtil.dpToPx(6));

        tagView.setLayoutParams(params);
        int paddingHorizontal = DensityUtil.dpToPx(16);
        tagView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        tagView.setText(option.getText());
        UIUtil.applyRobotoTypefaceWithWeight(getContext(), tagView, 500);

        tagView.setBackgroundResource(R.drawable.bg_homepage_filter_tag_selector);
        tagView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.color_homepage_filter_tag_text));

        tagView.setClickable(true);
        tagView.setFocusable(true);

        tagView.setOnClickListener(v -> onTagClicked(option, v));

        return tagView;
    }

    /**
     * Clicking another tag moves the selection, and clicking the chosen one clears it. With tags
     * [A, B] and A chosen, clicking A leaves no chip selected, and clicking B selects only B.
     * Matching uses equals, so an equal instance also toggles off.
     */
    private void onTagClicked(FilterOption tag, View selectedView) {
        FilterOption newSelection = tag;

        // 再次点击已选中的标签则取消选中
        if (currentTagSelection != null && currentTagSelection.equals(tag)) {
            newSelection = null;
        }

        currentTagSelection = newSelection;

        for (int i = 0; i < tagViews.size(); i++) {
            // Relies on tagViews and otherTags having the same size and order.
            tagViews.get(i).setSelected(otherTags.get(i).equals(newSelection));
        }

        if (listener != null) {
            // The spinner half comes from the adapter's selected position, not from
            // currentSpinnerSelection. It is null while no spinner options have been set.
            listener.onFilterChanged(spinnerAdapter != null ? spinnerAdapter.getSelectedOption() : null, newSelection);
        }
    }

    /**
     * Pushes the stored selections onto the views without calling the listener. With no spinner
     * selection stored, the spinner is left alone and only the chips are updated.
     */
    private void updateSelectionState() {
        if (currentSpinnerSelection != null) {
            // Looks up the position using equals on FilterOption. An option missing from the list
            // falls back to the first one, as in setAllOptions.
            int position = allOptions.indexOf(currentSpinnerSelection);
            if (position < 0 && !allOptions.isEmpty()) {
                currentSpinnerSelection = allOptions.get(0);
                position = 0;
            }
            selectedAllOptionIndex = position;

            isProgrammaticSelection = true;
            spinnerAll.setSelection(position, false);// 会触发 onItemSelected，由 isProgrammaticSelection 拦截
            // Both the spinner view and the adapter get the selected visual, because the collapsed
            // view reads isSpinnerSelected from the adapter.
            spinnerAll.setSelected(true);
            if (spinnerAdapter != null) {
                spinnerAdapter.setSelectedPosition(position);
                spinnerAdapter.setSpinnerSelected(true);
            }
        }

        // A null tag clears the selected state of every tag view.
        for (int i = 0; i < tagViews.size(); i++) {
            tagViews.get(i).setSelected(otherTags.get(i).equals(currentTagSelection));
        }
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.listener = listener;

        // Passing null also removes the internal spinner callback. A non-null listener or
        // onAttachedToWindow adds it back.
        if (listener == null && spinnerAll != null) {
            spinnerAll.setOnItemSelectedListener(null);
        } else if (spinnerAll != null) {
            setupSpinnerListener();
        }
    }

    public FilterOption getCurrentSpinnerSelection() {
        return currentSpinnerSelection;
    }

    public FilterOption getCurrentTagSelection() {
        return currentTagSelection;
    }

    /**
     * Stores both choices and redraws them without calling the listener. A spinner option not in
     * allOptions becomes the first option. A tag not in otherTags is kept, but no chip shows as
     * selected.
     */
    public void setCurrentSelection(FilterOption spinnerSelection, FilterOption tagSelection) {
        this.currentSpinnerSelection = spinnerSelection;
        this.currentTagSelection = tagSelection;

        updateSelectionState();
    }

    public void setCurrentSelectionByKey(String key) {
    }

    public void setCurrentSelectionById(String id) {
    }

    /**
     * Both getters return copies, so changing the result does not touch the view's lists.
     */
    public List<FilterOption> getAllOptions() {
        return new ArrayList<>(allOptions);
    }

    public List<FilterOption> getOtherTags() {
        return new ArrayList<>(otherTags);
    }

    /**
     * Spinner options come first, then tags, with duplicates included.
     */
    public List<FilterOption> getAllFilterOptions() {
        List<FilterOption> allOptions = new ArrayList<>();
        allOptions.addAll(this.allOptions);
        allOptions.addAll(this.otherTags);
        return allOptions;
    }

    /**
     * A null or empty list is ignored and the old options stay. The current spinner choice
     * survives if an equal option is in the new list. With B chosen, [A, B, C] keeps B at position
     * 1, while [A, C] switches to A at position 0.
     */
    public void setAllOptions(List<FilterOption> allOptions) {
        if (allOptions == null || allOptions.isEmpty()) {
            return;
        }

        this.allOptions.clear();
        this.allOptions.addAll(allOptions);
        // Reset here so the new adapter starts at 0, then recomputed from currentSpinnerSelection
        // by updateSelectionState.
        this.selectedAllOptionIndex = 0;

        if (currentSpinnerSelection == null || !this.allOptions.contains(currentSpinnerSelection)) {
            currentSpinnerSelection = this.allOptions.get(0);
        }

        setupSpinner();
        updateSelectionState();
    }

    /**
     * Null is ignored, but an empty list removes all chips. The chosen tag is kept while it is
     * still in either list, and cleared otherwise.
     */
    public void setOtherTags(List<FilterOption> otherTags) {
        if (otherTags == null) {
            return;
        }

        this.otherTags.clear();
        this.otherTags.addAll(otherTags);

        if (currentTagSelection != null &&
                !this.allOptions.contains(currentTagSelection) &&
                !this.otherTags.contains(currentTagSelection)) {
            currentTagSelection = null;
            // updateSelectionState recomputes this whenever a spinner option is stored.
            selectedAllOptionIndex = 0;
        }

        setupOtherTags();
        updateSelectionState();
    }

    /**
     * Replaces both lists at once; a null or empty first list makes the whole call do nothing,
     * tags included. Unlike setAllOptions, it does not reset the stored choices. A stored spinner
     * choice missing from the new options falls back to the first option. A stored tag missing
     * from the new tags stays stored with no chip selected.
     */
    public void setFilterOptions(List<FilterOption> allOptions, List<FilterOption> otherTags) {
        if (allOptions == null || allOptions.isEmpty()) {
            return;
        }

        this.allOptions.clear();
        this.allOptions.addAll(allOptions);

        this.otherTags.clear();
        if (otherTags != null) {
            this.otherTags.addAll(otherTags);
        }

        // The adapter and chips must exist before updateSelectionState touches them.
        setupSpinner();
        setupOtherTags();
        updateSelectionState();
    }

    /**
     * Removes both the internal and the external listeners. The internal ones come back on the
     * next attach, but the external listener stays null until it is set again.
     */
    public void cleanup() {
        cleanupInternalListeners();
        listener = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Paired with onAttachedToWindow: callbacks are dropped while detached and bound again on
        // re-attach.
        cleanupInternalListeners();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureListenersAttached();
    }

    private void cleanupInternalListeners() {
        if (spinnerAll != null) {
            spinnerAll.setOnItemSelectedListener(null);
        }

        for (View tagView : tagViews) {
            if (tagView != null) {
                tagView.setOnClickListener(null);
            }
        }
    }

    /**
     * Binds the spinner callback, then one click listener per chip, taking the option from
     * otherTags by index.
     */
    private void ensureListenersAttached() {
        setupSpinnerListener();

        for (int i = 0; i < tagViews.size(); i++) {
            View tagView = tagViews.get(i);
            final FilterOption option = otherTags.get(i);
            tagView.setOnClickListener(v -> onTagClicked(option, v));
        }
    }

    /**
     * selectedOption can be null when a tag is clicked before any spinner options exist.
     * selectedTag is null when no tag is chosen.
     */
    public interface OnFilterChangeListener {
        void onFilterChanged(FilterOption selectedOption, FilterOption selectedTag);
    }

    /**
     * Adapter over the outer view's allOptions list. The outer view pushes in both state fields,
     * and each change calls notifyDataSetChanged to redraw.
     */
    private static class SpinnerAllAdapter extends ArrayAdapter<FilterOption> {

        private Context context;
        /**
         * Drives getSelectedOption and which dropdown row is highlighted.
         */
        private int selectedPosition;
        /**
         * Drives the selected state of the collapsed view's text and arrow; this file only ever
         * sets it to true.
         */
        private boolean isSpinnerSelected;

        public SpinnerAllAdapter(Context context, List<FilterOption> options, int selectedPosition) {
            super(context, 0, options);
            this.context = context;
            this.selectedPosition = selectedPosition;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        public void setSpinnerSelected(boolean selected) {
            this.isSpinnerSelected = selected;
            notifyDataSetChanged();
        }

        public FilterOption getSelectedOption() {
            return getItem(selectedPosition);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Recycled views are assumed to come from createAllView, with the text at child 0 and
            // the arrow icon at child 1.
            if (convertView == null) {
                convertView = createAllView();
            }

            LinearLayout view = (LinearLayout) convertView;
            TextView textView = (TextView) view.getChildAt(0);
            IconFontView iconFontView = (IconFontView) view.getChildAt(1);

            if (getItem(position) != null && !TextUtils.isEmpty(getItem(position).getText())) {
                textView.setText(getItem(position).getText());// 没有文字时保留原有文字
            }
            // 选中视觉
            textView.setSelected(isSpinnerSelected);
            iconFontView.setSelected(isSpinnerSelected);

            return convertView;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = createDropdownItemView();
            }

            int count = getCount();
            // Only the last row gets 15dp of bottom padding, matching the 15dp top padding every
            // row has.
            if (position == (count - 1)) {
                convertView.setPadding(
                        convertView.getPaddingLeft(),
                        convertView.getPaddingTop(),
                        convertView.getPaddingRight(),
                        DensityUtil.dpToPx(15)
                );
            }

            TextView textView = (TextView) convertView;
            FilterOption option = getItem(position);
            if (option != null) {
                textView.setText(option.getText());
            }

            // With selectedPosition 1, row 1 is drawn in brand_500 at weight 600 and every other
            // row in brand_600_alpha_70 at weight 500. Both branches set color and weight, so
            // recycled rows do not keep an old highlight.
            if (position == selectedPosition) {
                textView.setTextColor(ContextCompat.getColor(context, R.color.brand_500));
                UIUtil.applyRobotoTypefaceWithWeight(getContext(), textView, 600);
            } else {
                textView.setTextColor(ContextCompat.getColor(context, R.color.brand_600_alpha_70));
                UIUtil.applyRobotoTypefaceWithWeight(getContext(), textView, 500);
            }

            return convertView;
        }

        /**
         * Builds the collapsed spinner row: a 32dp-tall horizontal layout with the text, then a
         * 14dp arrow icon 4dp after it. Both share one color state list, so setSelected switches
         * their colors. The text reads "All" until an option with text is bound.
         */
        private View createAllView() {
            LinearLayout topLayout = new LinearLayout(context);
            LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    DensityUtil.dpToPx(32)
            );
            topLayoutParams.gravity = Gravity.CENTER;
            topLayout.setLayoutParams(topLayoutParams);
            topLayout.setOrientation(LinearLayout.HORIZONTAL);
            topLayout.setGravity(Gravity.CENTER);
            int horizontalPadding = DensityUtil.dpToPx(16);
            topLayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);

            TextView textView = new TextView(context);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            textView.setLayoutParams(textParams);
            textView.setText("All");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(ContextCompat.getColorStateList(context, R.color.color_homepage_filter_spinner_text));
            UIUtil.applyRobotoTypefaceWithWeight(getContext(), textView, 500);

            IconFontView iconFontView = new IconFontView(getContext());
            iconFontView.setIconCodeFromResource(R.string.icon_arrow_down);
            iconFontView.setTextSize(14);
            iconFontView.setTextColor(ContextCompat.getColorStateList(context, R.color.color_homepage_filter_spinner_text));
            iconFontView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams iconFontViewParams = new LinearLayout.LayoutParams(
                    DensityUtil.dpToPx(14),
                    DensityUtil.dpToPx(14)
            );
            iconFontViewParams.setMarginStart(DensityUtil.dpToPx(4));
            iconFontView.setLayoutParams(iconFontViewParams);

            topLayout.addView(textView);
            topLayout.addView(iconFontView);
            return topLayout;
        }

        private TextView createDropdownItemView() {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            int paddingLeft = DensityUtil.dpToPx(12);
            int paddingTop = DensityUtil.dpToPx(15);
            int paddingRight = DensityUtil.dpToPx(20);
            int paddingBottom = 0;
            textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            UIUtil.applyRobotoTypefaceWithWeight(getContext(), textView, 500);

            // Resolves the theme's selectableItemBackground for touch feedback; the TypedArray is
            // recycled right after reading, as the framework requires.
            int[] attrs = {android.R.attr.selectableItemBackground};
            TypedArray typedArray = context.obtainStyledAttributes(attrs);
            Drawable selectableBackground = typedArray.getDrawable(0);
            typedArray.recycle();
            textView.setBackground(selectableBackground);
            return textView;
        }
    }
}
