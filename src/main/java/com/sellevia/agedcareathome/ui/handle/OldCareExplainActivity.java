/*
 * Shows an explanatory table for the elderly-care subsidy. The rows come from the bundled asset
 * tableData.json, which Gson parses into TableListModel objects for StudentWorkTableView.
 */
package com.sellevia.agedcareathome.ui.handle;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.data.model.TableListModel;
import com.sellevia.agedcareathome.util.AssetReader;
import com.sellevia.agedcareathome.view.StudentWorkTableView;

import java.util.List;

/**
 * desc   : 养老补贴说明界面
 */
public class OldCareExplainActivity extends BaseActivity {

    private StudentWorkTableView workTableView;
    private List<TableListModel> tableList;

    @Override
    protected void initData(Bundle extras) {
    }

    /**
     * Relies on initViews having found workTableView before this runs.
     */
    @Override
    protected void initData() {
        // 读取表格信息
        loadTableData();
    }

    @Override
    protected void initViews() {
        workTableView = findViewById(R.id.work_table_view);
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_oldcare_explain);
    }

    /**
     * 返回
     *
     * @param view 视图
     */
    public void back(View view) {
        // The public void (View) signature is what an XML onClick attribute requires.
        finish();
    }

    /**
     * 读取表格信息
     */
    private void loadTableData() {
        AssetReader mAssetReader = new AssetReader();
        String tableData = mAssetReader.readAssetFile(OldCareExplainActivity.this, "tableData.json");
        // The TypeToken keeps the list's element type, so Gson builds TableListModel objects
        // instead of maps.
        tableList = new Gson().fromJson(tableData, new TypeToken<List<TableListModel>>() {
        }.getType());
        workTableView.setData(tableList);
    }
}
