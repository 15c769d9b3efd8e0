/*
 * Binds review items into acreview_item views, where each view is either a button row or a review
 * with an overall rating and, for one type, six category ratings. getView picks the case for each
 * position. Because views are recycled, it first resets visibility with removeAddReview and then
 * hides what the item's type does not use. showAddReview and showUpdateReview hide every review
 * part and show the same button with a different label. The constructor's list is also the
 * superclass's list, and close clears it and leaves mItems null, so no other call may follow
 * close.
 */
package com.lanlavo.activeCaptain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanlavo.smartchart.R;

import java.util.List;

public class AcReviewAdapter extends ArrayAdapter<Object> {

    private List<Object> mItems;
    private final Context mContext;
    private final String LOG_TAG = getClass().getSimpleName();

    public AcReviewAdapter(Context context, int textViewResourceId, List<Object> objects) {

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

            v = vi.inflate(R.layout.acreview_item, null);
        }

        // An id of -1 or -2 marks a button row, but only at position 0. At any other position, or
        // with no id, such an item is drawn as an ordinary review.
        AcReviewItem itm = (AcReviewItem) mItems.get(position);
        if (itm != null) {
            if (itm.get_id() != null && itm.get_id() == -1 && position == 0)
                showAddReview(v);
            else if (itm.get_id() != null && itm.get_id() == -2 && position == 0)
                showUpdateReview(v);
            else {
                // This must run before the type checks below. A recycled view may still show the
                // button with the review parts hidden, and the later GONE calls rely on starting
                // from everything visible.
                removeAddReview(v);
                updateText(v, itm.get_captain(), R.id.acReviewCaptain);
                // get_type is unboxed here, so an ordinary review row needs a non-null type. Types
                // 0 and 1 show the overall rating, which must then be non-null because
                // updateRating unboxes it too.
                if (itm.get_type() == 0 || itm.get_type() == 1)
                    updateRating(v, itm.get_rating(), R.id.acReviewRatingBar);
                else setItem(v, R.id.acReviewRatingBar, View.GONE);

                // String concatenation turns a null part into the text null, so a title of Harbor
                // with no date shows as Harbor null. Only a null review text leaves the old text
                // in place.
                updateText(v, itm.get_title() + " " + itm.get_date(), R.id.acReviewTitle);
                updateText(v, itm.get_review(), R.id.acReviewText);

                // Only type 1 fills the six category bars, and each of those values must be
                // non-null. Every other type hides their layouts.
                if (itm.get_type() == 1) {
                    updateRating(v, itm.get_current(), R.id.acReviewCurrentRating);
                    updateRating(v, itm.get_holding(), R.id.acReviewHoldingRating);
                    updateRating(v, itm.get_wind(), R.id.acReviewWindRating);
                    updateRating(v, itm.get_wake(), R.id.acReviewWakeRating);
                    updateRating(v, itm.get_scenery(), R.id.acReviewSceneryRating);
                    updateRating(v, itm.get_shopping(), R.id.acReviewShoppingRating);
                } else {
                    setItem(v, R.id.acReviewCurrentLayout, View.GONE);
                    setItem(v, R.id.acReviewHoldingLayout, View.GONE);
                    setItem(v, R.id.acReviewWindLayout, View.GONE);
                    setItem(v, R.id.acReviewWakeLayout, View.GONE);
                    setItem(v, R.id.acReviewSceneryLayout, View.GONE);
                    setItem(v, R.id.acReviewShoppingLayout, View.GONE);
                }

            }
        }

        return v;
    }

    public void removeAddReview(View v) {
        setItem(v, R.id.acReviewAdd, View.GONE);
        setItem(v, R.id.acReviewCaptain, View.VISIBLE);
        setItem(v, R.id.acReviewRatingBar, View.VISIBLE);
        setItem(v, R.id.acReviewTitle, View.VISIBLE);
        setItem(v, R.id.acReviewText, View.VISIBLE);
        setItem(v, R.id.acReviewCurrentLayout, View.VISIBLE);
        setItem(v, R.id.acReviewHoldingLayout, View.VISIBLE);
        setItem(v, R.id.acReviewWindLayout, View.VISIBLE);
        setItem(v, R.id.acReviewWakeLayout, View.VISIBLE);
        setItem(v, R.id.acReviewSceneryLayout, View.VISIBLE);
        setItem(v, R.id.acReviewShoppingLayout, View.VISIBLE);
    }

    /**
     * Throws a NullPointerException if the view has no child with that id, so every id used here
     * must exist in acreview_item.
     */
    public void setItem(View v, int id, int status) {
        v.findViewById(id).setVisibility(status);
    }

    /**
     * Replaces only the list getView reads. Positions and the count still come from the
     * superclass's list, so both must line up.
     */
    public void setItems(List<Object> objects) {
        mItems = objects;
    }

    public void showAddReview(View v) {
        Button bt = (Button) v.findViewById(R.id.acReviewAdd);
        bt.setText("Add review");
        setItem(v, R.id.acReviewAdd, View.VISIBLE);
        setItem(v, R.id.acReviewCaptain, View.GONE);
        setItem(v, R.id.acReviewRatingBar, View.GONE);
        setItem(v, R.id.acReviewTitle, View.GONE);
        setItem(v, R.id.acReviewText, View.GONE);
        setItem(v, R.id.acReviewCurrentLayout, View.GONE);
        setItem(v, R.id.acReviewHoldingLayout, View.GONE);
        setItem(v, R.id.acReviewWindLayout, View.GONE);
        setItem(v, R.id.acReviewWakeLayout, View.GONE);
        setItem(v, R.id.acReviewSceneryLayout, View.GONE);
        setItem(v, R.id.acReviewShoppingLayout, View.GONE);
    }

    /**
     * Identical to showAddReview except for the button label, so a recycled button row can switch
     * between the two.
     */
    public void showUpdateReview(View v) {
        Button bt = (Button) v.findViewById(R.id.acReviewAdd);
        bt.setText("Update review");
        setItem(v, R.id.acReviewAdd, View.VISIBLE);
        setItem(v, R.id.acReviewCaptain, View.GONE);
        setItem(v, R.id.acReviewRatingBar, View.GONE);
        setItem(v, R.id.acReviewTitle, View.GONE);
        setItem(v, R.id.acReviewText, View.GONE);
        setItem(v, R.id.acReviewCurrentLayout,View.GONE);
        setItem(v, R.id.acReviewHoldingLayout, View.GONE);
        setItem(v, R.id.acReviewWindLayout, View.GONE);
        setItem(v, R.id.acReviewWakeLayout, View.GONE);
        setItem(v, R.id.acReviewSceneryLayout, View.GONE);
        setItem(v, R.id.acReviewShoppingLayout, View.GONE);
    }

    public void updateItem(int position, AcReviewItem obj) {
        mItems.set(position, obj);
    }

    /**
     * Unlike updateText, there is no null check here: a null rating or a missing view throws.
     */
    public void updateRating(View v, Float rating, int id) {
        RatingBar rb = (RatingBar) v.findViewById(id);
        rb.setRating(rating);
    }

    public void updateText(View v, String text, int id) {

        TextView tt = (TextView) v.findViewById(id);
        if (tt != null && text != null)
            tt.setText(text);
    }

}
