/*
 * Wraps a single list of TableTitleModel under tableList. The list is null until setTableList is
 * called.
 */
package com.sellevia.agedcareathome.data.model;

import java.util.List;

public class TableListModel {

    private List<TableTitleModel> tableList;

    public List<TableTitleModel> getTableList() {
        return tableList;
    }

    public void setTableList(List<TableTitleModel> tableList) {
        this.tableList = tableList;
    }
}
