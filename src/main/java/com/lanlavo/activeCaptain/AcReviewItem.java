/*
 * Holds the fields of one review, or of a button row, as nullable values that AcReviewAdapter
 * reads when it draws a list row. Every field starts null and is filled only through the setters;
 * the no-argument constructor sets nothing.
 */
package com.lanlavo.activeCaptain;

/**
 * Active captain review item.
 *
 */
public class AcReviewItem {


    private String _captain = null;
    private String _date = null;
    private String _title = null;
    private String _review = null;
    /**
     * The overall rating and the six category ratings below go straight to a RatingBar. The
     * adapter therefore needs them non-null whenever the type shows them: the overall one for
     * types 0 and 1, and the category ones for type 1 only.
     */
    private Float _rating = null;
    private Float _current = null;
    private Float _holding = null;
    private Float _wind = null;
    private Float _wake = null;
    private Float _scenery = null;
    private Float _shopping = null;
    /**
     * The adapter checks this for -1 and -2. Any other value, or null, draws the item as a review.
     */
    private Integer _id = null;
    /**
     * If this is left null, the adapter throws for any row that is not a button row, because it
     * unboxes the type.
     */
    private Integer _type = null;


    public AcReviewItem() {


    }

    public String get_captain() {
        return _captain;
    }

    public Float get_current() {
        return _current;
    }

    public String get_date() {
        return _date;
    }

    public Float get_holding() {
        return _holding;
    }

    public Integer get_id() {
        return _id;
    }

    public Float get_rating() {
        return _rating;
    }

    public String get_review() {
        return _review;
    }

    public Float get_scenery() {
        return _scenery;
    }

    public Float get_shopping() {
        return _shopping;
    }

    public String get_title() {
        return _title;
    }

    public Integer get_type() {
        return _type;
    }

    public Float get_wake() {
        return _wake;
    }

    public Float get_wind() {
        return _wind;
    }

    public void set_captain(String _captain) {
        this._captain = _captain;
    }

    public void set_current(Float _current) {
        this._current = _current;
    }

    public void set_date(String _date) {
        this._date = _date;
    }

    public void set_holding(Float _holding) {
        this._holding = _holding;
    }

    public void set_id(Integer id) {
        _id = id;
    }

    public void set_rating(Float _rating) {
        this._rating = _rating;
    }

    public void set_review(String _review) {
        this._review = _review;
    }

    public void set_scenery(Float _scenery) {
        this._scenery = _scenery;
    }

    public void set_shopping(Float _shopping) {
        this._shopping = _shopping;
    }

    public void set_title(String _title) {
        this._title = _title;
    }

    public void set_type(Integer type) {
        _type = type;
    }

    public void set_wake(Float _wake) {
        this._wake = _wake;
    }

    public void set_wind(Float _wind) {
        this._wind = _wind;
    }
}
