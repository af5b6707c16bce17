package com.sellevia.agedcareathome.bean;

import java.util.List;

/**
 * One page of a grid list: {rows: [...], total: total number of rows}.
 */
public class CustomListBean<T> {

    private List<T> rows;
    private int total;

    public List<T> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
