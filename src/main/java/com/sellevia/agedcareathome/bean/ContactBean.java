package com.sellevia.agedcareathome.bean;

/**
 * A card entry of the handle tab. isTran is true when the user already holds that card.
 */
public class ContactBean {

    private String name;
    private String imgUrl;
    private String url;
    private boolean isTran;

    public String getImgUrl() {
        return imgUrl;
    }

    public boolean isTran() {
        return isTran;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setTran(boolean isTran) {
        this.isTran = isTran;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
