/*
 * Fragment that shows one usage record. The mode name and time arrive as the host activity's
 * intent extras model_name and model_time. The name is turned into a localized label, and the
 * stored records with that mode name are counted from the greenDAO model table. initView binds the
 * views, wires both back controls to the activity's back handling and reads the extras. Only then
 * does it call showRecord, which needs the extras already read.
 */
package com.talsavio.emionlift.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talsavio.emionlift.R;
import com.talsavio.emionlift.greendao.ModelDao;
import com.talsavio.emionlift.util.DaoManager;
import com.talsavio.emionlift.util.LogUtil;
import com.talsavio.emionlift.views.EmionLiftTabNavBar;

public class UseRecordDetail extends BaseFrag {
    private EmionLiftTabNavBar toolbar;
    private TextView modelText;
    private TextView timeText;
    private TextView timesText;
    private String modelName;
    private String modelTime;

    /**
     * Takes no arguments; all input comes from the activity's intent.
     */
    public static BaseFrag newInstance() {
        return new UseRecordDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.emion_lift_result_detail;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar_use_record_detail);
        modelText = view.findViewById(R.id.result_model);
        timeText = view.findViewById(R.id.result_model_time);
        timesText = view.findViewById(R.id.result_model_times);
        view.findViewById(R.id.result_back_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        initToolbar();
        modelName = activity.getIntent().getStringExtra("model_name");
        modelTime = activity.getIntent().getStringExtra("model_time");
        showRecord();
    }

    private void showRecord() {
        timeText.setText(modelTime);
        // Only the ten exact names below get a label. Any other name, or a missing extra, leaves
        // the label as the layout set it, since TextUtils.equals is false for null against a
        // string.
        if (TextUtils.equals(modelName, "Vface")) {
            modelText.setText(R.string.ble_mode_v_title);
        } else if (TextUtils.equals(modelName, "Beauty")) {
            modelText.setText(R.string.ble_mode_beauty_title);
        } else if (TextUtils.equals(modelName, "Nutritious")) {
            modelText.setText(R.string.ble_mode_nutritious_title);
        } else if (TextUtils.equals(modelName, "Locknutri")) {
            modelText.setText(R.string.ble_mode_lock_title);
        } else if (TextUtils.equals(modelName, "RF")) {
            modelText.setText(R.string.ble_mode_rf);
        } else if (TextUtils.equals(modelName, "EMS")) {
            modelText.setText(R.string.ble_mode_ems);
        } else if (TextUtils.equals(modelName, "COOL")) {
            modelText.setText(R.string.ble_mode_cool);
        } else if (TextUtils.equals(modelName, "RF+ION+")) {
            modelText.setText(R.string.ble_mode_rf_ion);
        } else if (TextUtils.equals(modelName, "RF+ENI")) {
            modelText.setText(R.string.ble_mode_rf_eni);
        } else if (TextUtils.equals(modelName, "RF+EMS")) {
            modelText.setText(R.string.ble_mode_rf_ems);
        }
        /**
         * 使用次数 modelName 确定
         */
        int size = getModelDao().queryRaw("where model_name = ?", modelName).size();
        // size counts every stored record whose model_name equals modelName, not just this one;
        // queryRaw appends the clause to the table's select and binds the placeholder. So three
        // saved EMS sessions show 3. Concatenating with an empty string matters, because setText
        // with a bare int would look the number up as a string resource id.
        timesText.setText("" + size);
    }

    private ModelDao getModelDao() {
        return DaoManager.getInstance().getDaoSession().getModelDao();
    }

    private void initToolbar() {

        LogUtil.log(toolbar + "----");
        toolbar.showLeftAndTitle();
        toolbar.setTitle(R.string.detail_record);
        toolbar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }
}
