/*
 * Holds one list row's title and either a subtitle or a rating. The rating is stored as a total
 * and a count and is turned into an average when read.
 */
package com.lanlavo.activeCaptain;

public class AcListItem {


    public AcListItem(String title, String subtitle) {
        _title = title;
        _subTitle = subtitle;

    }

    /**
     * If either string fails to parse, the exception is swallowed. A bad count after a good total
     * leaves _rating set but _ratingCount null, so get_rating returns null.
     */
    public AcListItem(String title, String rating, String ratingCount) {
        _title = title;
        try {
            _rating = Float.parseFloat(rating);
            _ratingCount = Integer.parseInt(ratingCount);
        } catch (Exception e) {
        }  // ignore these

    }

    /**
     * Divides the total by the count; for example, 14 and 4 give 3.5. A zero count returns 0
     * instead of dividing.
     */
    public Float get_rating() {
        if (_ratingCount == null || _rating == null) {
            return null;
        }
        else if (_ratingCount == 0) {
            return 0f;
        }
        else
            return _rating / Float.parseFloat(_ratingCount.toString());
    }

    public Integer get_ratingCount() {
        return _ratingCount;
    }

    public String get_subTitle() {
        return _subTitle;
    }

    public String get_title() {
        return _title;
    }

    private String _title = null;
    private String _subTitle = null;
    private Float _rating = null;
    private Integer _ratingCount = null;

    public void set_rating(Float _rating) {
        this._rating = _rating;
    }

    public void set_ratingCount(Integer _ratingCount) {
        this._ratingCount = _ratingCount;
    }

    public void set_subTitle(String _subTitle) {
        this._subTitle = _subTitle;
    }

    public void set_title(String _title) {
        this._title = _title;
    }
}
