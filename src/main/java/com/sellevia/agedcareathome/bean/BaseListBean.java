package com.sellevia.agedcareathome.bean;

import java.util.List;

/**
 * One page of a list: {data: [...], count: total number of rows}.
 */
public class BaseListBean<T> {

    private List<T> data;
    private int count;

    public int getCount() {
        return count;
    }

    public List<T> getData() {
        return data;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
