package com.brilator.Models;

import java.io.Serializable;

/** A review a student wrote for an agent; WriteReviewActivity hands it back as the "added" extra. */
public class AgentReview implements Serializable {
    public String review_id;
    public String review_message;
    public String review_time;
    public String user_name;
    public String user_image;
    public int rating;
}
