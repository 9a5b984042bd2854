package com.garrotor.advert;

/**
 * The ad server's answer to one request: an {@link Ad}, or none.
 */
public class AdResponse {
    final String keyword;
    final Ad ad;

    AdResponse(String keyword, Ad ad) {
        this.keyword = keyword;
        this.ad = ad;
    }

    @Override
    public String toString() {
        return "AdResponse{keyword=" + keyword + ", ad=" + ad + "}";
    }
}
