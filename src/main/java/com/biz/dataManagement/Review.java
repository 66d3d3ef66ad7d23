/*
 * Holds one rating: the reviewer's nickname and image, the time, the score and the review text.
 * All fields are text that starts empty, except the score. Because it is Serializable, a review
 * can travel in a Bundle.
 */
package com.biz.dataManagement;

import java.io.Serializable;

public class Review implements Serializable {
    private String rate_id = "";
    private String rate_nickname = "";
    private String rate_date_time = "";
    /**
     * rate_score starts at "0", so parsing an unscored review gives 0 rather than throwing, and
     * Float.parseFloat("4.5") gives 4.5.
     */
    private String rate_score = "0";
    private String rate_review_text = "";
    private String usr_image = "";

    public void setRate_id(String rate_id) {
        this.rate_id = rate_id;
    }

    public String getRate_nickname() {
        return rate_nickname;
    }

    public void setRate_nickname(String rate_nickname) {
        this.rate_nickname = rate_nickname;
    }

    public String getRate_date_time() {
        return rate_date_time;
    }

    public void setRate_date_time(String rate_date_time) {
        this.rate_date_time = rate_date_time;
    }

    public String getRate_score() {
        return rate_score;
    }

    public void setRate_score(String rate_score) {
        this.rate_score = rate_score;
    }

    public String getRate_review_text() {
        return rate_review_text;
    }

    public void setRate_review_text(String rate_review_text) {
        this.rate_review_text = rate_review_text;
    }

    public String getUsr_image() {
        return usr_image;
    }

    public void setUsr_image(String usr_image) {
        this.usr_image = usr_image;
    }
}
