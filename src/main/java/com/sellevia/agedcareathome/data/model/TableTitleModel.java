package com.sellevia.agedcareathome.data.model;

/**
 * One cell of the table in assets/tableData.json; the first row is the header.
 */
public class TableTitleModel {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
