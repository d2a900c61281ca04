/*
 * Supplies a Spinner with plain string rows, using one layout for the closed spinner's shown item
 * and another for each drop-down row. Both paths go through getCustomView, which inflates only
 * when no recycled view is given and then writes the string at that position into spinner_item_tv.
 */
package ai.enjoy.business.ugc.place.invite;

import ai.enjoy.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * 地点邀请伙伴的下拉
 */
public class PlaceInviteSpinnerAdapter extends ArrayAdapter<String> {
    private Context context;
    private List<String> items;

    public PlaceInviteSpinnerAdapter(@NonNull Context context, List<String> items) {
        // Resource id 0 is passed because the views are inflated here rather than by ArrayAdapter;
        // the same list also gives ArrayAdapter its count.
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }

    /**
     * isSelected picks the layout only at inflation; a recycled convertView keeps the layout it
     * was built with.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent, boolean isSelected) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (isSelected) {
                view = inflater.inflate(R.layout.item_spinner_place_invite_selected, parent, false);
            } else {
                view = inflater.inflate(R.layout.item_spinner_place_invite_unselected, parent, false);
            }
        }
        TextView textView = view.findViewById(R.id.spinner_item_tv);
        // The text is set on every call, since a recycled view still shows its previous string.
        textView.setText(items.get(position));
        return view;
    }
}
