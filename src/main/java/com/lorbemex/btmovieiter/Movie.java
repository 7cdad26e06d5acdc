/*
 * Holds one entry of a movie list: its name, the link to its detail page, an image address and its
 * category names. Each field is set and read through plain accessors with no checks, so any of
 * them may stay null.
 */
package com.lorbemex.btmovieiter;

import java.util.List;

/**
 * 电影列表项
 */
public class Movie {

    private String name;
    private String detailUrl;
    private String imageUrl;
    private List<String> categories;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }
}
