/*
 * Binds a list of AcListItem rows into aclist_item views, filling a title, an optional subtitle
 * and a rating bar with a count. getView takes each row by position and inflates a view only when
 * none is recycled. It then passes the item's values to the three update methods. The list given
 * to the constructor is both the superclass's list and mItems, so close, setItems and updateItem
 * all act on data getView reads. close must come last, because it leaves mItems null.
 */
package com.lanlavo.activeCaptain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanlavo.smartchart.R;

import java.util.List;

public class AcListAdapter extends ArrayAdapter<Object> {

    /**
     * Typed as Object, but getView casts every element it reads to AcListItem, so any other type
     * throws a ClassCastException. A null element leaves the view unchanged.
     */
    private List<Object> mItems;
    private final Context mContext;
    private final String LOG_TAG = getClass().getSimpleName();

    public AcListAdapter(Context context, int textViewResourceId, List<Object> objects) {

        super(context, textViewResourceId, objects);
        mContext = context;
        mItems = objects;
    }

    public void close() {
        mItems.clear();
        mItems = null;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {

            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = vi.inflate(R.layout.aclist_item, null);
        }

        AcListItem itm = (AcListItem) mItems.get(position);
        if (itm != null) {
            updateTitle(v, itm.get_title());
            updateSubTitle(v, itm.get_subTitle());
            updateRating(v, itm.get_rating(), itm.get_ratingCount());
        }

        return v;
    }

    /**
     * Replaces only the list getView reads. The count still comes from the superclass's list, so
     * the two lists must line up.
     */
    public void setItems(List<Object> objects) {
        mItems = objects;
    }

    public void updateItem(int position, AcListItem obj) {
        mItems.set(position, obj);
    }

    public void updateRating(View v, Float rating, Integer ratingCount) {
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.acItemRatingLayout);
        RatingBar rb = (RatingBar) v.findViewById(R.id.acItemRatingBar);
        TextView tv = (TextView) v.findViewById(R.id.acItemRatingCount);

        // A null rating hides the whole rating layout. A null count keeps whatever count text the
        // recycled view already shows.
        if (rating == null) {
            ll.setVisibility(View.GONE);
        }
        else {
            ll.setVisibility(View.VISIBLE);
            if (rating != null)
                rb.setRating(rating);
            if (ratingCount != null)
                tv.setText("(" + ratingCount.toString() + ")");
        }
    }

    public void updateSubTitle(View v, String subTitle) {
        TextView bt = (TextView) v.findViewById(R.id.acItemSubtitle);
        if (bt != null ) {
            if (subTitle != null) {
                bt.setText(subTitle);
                bt.setVisibility(View.VISIBLE);
            }
            else bt.setVisibility(View.GONE);
        }

    }

    public void updateTitle(View v, String Title) {
        TextView tt = (TextView) v.findViewById(R.id.acItemTitle);
        if (tt != null && Title != null)
            tt.setText(Title);
    }

}
