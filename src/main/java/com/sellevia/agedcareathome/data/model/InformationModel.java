/*
 * Holds one news or activity item (id, title, source, publish date, image, note, type code and
 * body), all as strings.
 */
package com.sellevia.agedcareathome.data.model;

/**
 * A news or activity item. content is the HTML body (or a page address).
 */
public class InformationModel {

    /**
     * The id is a string, unlike the int id of AddressModel, so compare ids with equals.
     */
    private String id;
    private String title;
    private String fromSource;
    /**
     * Kept as the raw date string; nothing here parses or formats it.
     */
    private String publishDate;
    private String img;
    private String note;
    /**
     * A string code; nothing here maps it to a kind of item, so callers decide how each code is
     * shown.
     */
    private String typeCode;
    /**
     * It holds a whole HTML body, which this class keeps exactly as given.
     */
    private String content;

    public String getContent() {
        return content;
    }

    public String getFromSource() {
        return fromSource;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getNote() {
        return note;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }
}
