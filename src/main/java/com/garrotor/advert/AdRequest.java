package com.garrotor.advert;

/**
 * Options of one ad request.
 */
public class AdRequest {
    private Category category;

    public void setCategory(Category category) {
        this.category = category;
    }

    Category getCategory() {
        return category;
    }
}
