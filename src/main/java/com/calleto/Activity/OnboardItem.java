/*
 * Plain holder for one onboarding page: a header, a description and a drawable resource id, filled
 * through setters after the no-argument constructor.
 */
package com.calleto.Activity;

public class OnboardItem {
    String header, description;

    public String getDescription() {
        return description;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getHeader() {
        return header;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    int imageRes;

    public OnboardItem(){}

}
