/*
 * Renders a horizontally scrolling row of rounded text pills, one for each venue in a
 * ConnectedVenuesListVO, plus an optional trailing "+ Add" pill, and reports taps to an
 * OnActionListener. init builds the view tree once and leaves the bar hidden. Each call to bind
 * rebuilds every pill from scratch. VenuesSpotSwitchLogic.isSelected decides which pills are
 * highlighted. The bar becomes visible only when bind produces a location list or an add pill.
 */
package ai.enjoy.business.ugc.venues;

import ai.enjoy.net.api.location.ConnectedVenuesListVO;
import ai.enjoy.net.api.location.UserLocationBasicInfoVO;
import ai.enjoy.utils.DensityUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class VenuesSpotSwitchBarView extends LinearLayout
{
	private static final String ADD_TITLE = "+ Add";

	/**
	 * Holds the pills and sits inside a HorizontalScrollView with WRAP_CONTENT width, so a row
	 * wider than the screen scrolls instead of being clipped; bind always clears it first.
	 */
	private LinearLayout pillContainer;
	private OnActionListener onActionListener;

	public VenuesSpotSwitchBarView(Context context)
	{
		super(context);
		init(context);
	}

	public VenuesSpotSwitchBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public VenuesSpotSwitchBarView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void setOnActionListener(OnActionListener onActionListener)
	{
		this.onActionListener = onActionListener;
	}

	/**
	 * Removing all views first means repeated binds replace the row instead of appending
	 * duplicates. Null entries are skipped, and an empty name becomes an empty title. The click
	 * lambdas read onActionListener when tapped, not when bound, so a listener set after bind
	 * still receives taps.
	 */
	public void bind(ConnectedVenuesListVO venuesList, Long currentUserLocationId, Long currentLocationId)
	{
		pillContainer.removeAllViews();

		List<UserLocationBasicInfoVO> items = venuesList == null ? null : venuesList.getLocationList();
		boolean hasLocations = items != null && !items.isEmpty();
		// Starts from whether there are locations and becomes true again below when the add pill
		// is shown; a null or empty list with no add permission leaves the bar GONE.
		boolean hasContent = hasLocations;

		if (hasLocations)
		{
			for (UserLocationBasicInfoVO item : items)
			{
				if (item == null)
				{
					continue;
				}

				String title = TextUtils.isEmpty(item.getName()) ? "" : item.getName();
				pillContainer.addView(createPill(
						title,
						VenuesSpotSwitchLogic.isSelected(item, currentUserLocationId, currentLocationId),
						(View view) ->
						{
							if (onActionListener != null)
							{
								onActionListener.onVenueSelected(item);
							}
						}
				));
			}
		}

		// A null getCanCreateSubLocation counts as false; the add pill always goes after the venue
		// pills and is never drawn as selected.
		if (venuesList != null && Boolean.TRUE.equals(venuesList.getCanCreateSubLocation()))
		{
			pillContainer.addView(createPill(
					ADD_TITLE,
					false,
					(View view) ->
					{
						if (onActionListener != null)
						{
							onActionListener.onAddSelected();
						}
					}
			));
			hasContent = true;
		}

		setVisibility(hasContent ? VISIBLE : GONE);
	}

	private void init(Context context)
	{
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int horizontalPadding = DensityUtil.dpToPx(context, 16f);
		setPadding(horizontalPadding, 0, horizontalPadding, 0);

		HorizontalScrollView scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);

		pillContainer = new LinearLayout(context);
		pillContainer.setOrientation(HORIZONTAL);

		scrollView.addView(pillContainer, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
		));
		addView(scrollView, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT
		));

		// Hidden until bind finds something to show, so an unbound bar takes no layout space.
		setVisibility(GONE);
	}

	/**
	 * Each pill has a fixed 36 dp height and a width between 60 and 180 dp. Longer names are cut
	 * to one line with a trailing ellipsis. The 10 dp right margin spaces neighbouring pills.
	 */
	private TextView createPill(String title, boolean selected, OnClickListener listener)
	{
		TextView textView = new TextView(getContext());
		textView.setText(title);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(14f);
		textView.setSingleLine(true);
		textView.setGravity(Gravity.CENTER);
		textView.setMinWidth(DensityUtil.dpToPx(getContext(), 60f));
		textView.setMaxWidth(DensityUtil.dpToPx(getContext(), 180f));
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setPadding(
				DensityUtil.dpToPx(getContext(), 12f),
				0,
				DensityUtil.dpToPx(getContext(), 12f),
				0
		);
		textView.setBackground(createPillBackground(selected));
		textView.setOnClickListener(listener);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				DensityUtil.dpToPx(getContext(), 36f)
		);
		params.rightMargin = DensityUtil.dpToPx(getContext(), 10f);
		textView.setLayoutParams(params);
		return textView;
	}

	/**
	 * The selected and unselected states use different fills. Only the unselected state gets an
	 * outline, and setStroke takes its width of 1 in pixels, not dp. The 18 dp corner radius is
	 * half of the 36 dp pill height, which makes both ends fully round.
	 */
	private GradientDrawable createPillBackground(boolean selected)
	{
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor(selected ? "#B3512E11" : "#33000000"));
		if (!selected)
		{
			drawable.setStroke(1, Color.parseColor("#33FFFFFF"));
		}
		drawable.setCornerRadius(DensityUtil.dpToPx(getContext(), 18f));
		return drawable;
	}

	/**
	 * The bar calls onVenueSelected and onAddSelected; the controller that implements this also
	 * routes onDeleteSelected to its delete confirmation.
	 */
	public interface OnActionListener
	{
		void onVenueSelected(UserLocationBasicInfoVO venue);

		void onAddSelected();

		void onDeleteSelected();
	}
}
