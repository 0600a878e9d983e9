/*
 * Holds one feedback category: its id, name and type, the rating choices as key and value pairs,
 * and the rating and selection state the user picked. Unlike most of the enrollment models, it
 * does not implement Serializable.
 */
package com.tallelix.prudent_plus.enrollment.model;

import java.util.ArrayList;

/**
 * One rating category of the enrollment feedback.
 */
public class FeedbackQuestion {

    private String catId;
    private String categoryName;
    private String feedbackType;
    /**
     * Stays null until a rating is set; nothing here checks it against the keys or values in
     * ratings.
     */
    private String selectedRating;
    private ArrayList<KeyValue> ratings;
    private boolean selected;

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getFeedbackType() {
        return feedbackType;
    }

    public void setFeedbackType(String feedbackType) {
        this.feedbackType = feedbackType;
    }

    public void setSelectedRating(String selectedRating) {
        this.selectedRating = selectedRating;
    }

    public ArrayList<KeyValue> getRatings() {
        return ratings;
    }

    public void setRatings(ArrayList<KeyValue> ratings) {
        this.ratings = ratings;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
