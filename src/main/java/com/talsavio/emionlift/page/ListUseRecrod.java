/*
 * Shows stored usage records in a list, twenty at a time from the Model table in id order, and
 * loads the next twenty whenever the list asks for more. initView finds the views, loads the first
 * page and then wires the listeners. refreshCount is the page number shared by the first load and
 * every later load. useRecords is the list given to the adapter and indexed by the row-click
 * handler. Tapping a row opens PageManagerThird on page 7 with that record's model name and time.
 */
package com.talsavio.emionlift.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.talsavio.emionlift.R;
import com.talsavio.emionlift.adapter.CommonAdapter;
import com.talsavio.emionlift.adapter.ViewHolder;
import com.talsavio.emionlift.util.DaoManager;
import com.talsavio.emionlift.util.LogUtil;
import com.talsavio.emionlift.greendao.Model;
import com.talsavio.emionlift.greendao.ModelDao;
import com.talsavio.emionlift.views.EmionLiftTabNavBar;
import com.talsavio.emionlift.views.RefreshListView2;

import java.util.List;

/**
 * Use records screen
 */

public class ListUseRecrod extends BaseFrag {
    private EmionLiftTabNavBar navBar;
    private RefreshListView2 listView;
    /**
     * Load-more appends new rows to this list, and the click handler reads it by position.
     */
    private List<Model> useRecords;
    //for paging here
    private int refreshCount;
    private CommonAdapter<Model> adapter;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        navBar = view.findViewById(R.id.bar_use_records);
        listView = view.findViewById(R.id.lv);

        bindRecords();
        initListeners();

    }

    /**
     * The DAO is taken from the DaoManager singleton on every call rather than kept in a field.
     */
    private ModelDao getModelDao() {
        return DaoManager.getInstance().getDaoSession().getModelDao();
    }

    /**
     * When the first page is empty no adapter is set, and the adapter field stays null.
     */
    private void bindRecords() {
        useRecords = queryPage();
        if (!useRecords.isEmpty()) {
            listView.setAdapter(createAdapter());
        }
    }

    @NonNull
    private CommonAdapter<Model> createAdapter() {
        adapter = new CommonAdapter<Model>(activity, useRecords, R.layout.emion_lift_listitem_use_record) {
            @Override
            public void convert(ViewHolder holder, Model model) {
                // Only the first row shows the second model icon; the else branch hides it so a
                // reused row view does not keep it.
                if (holder.getPosition() == 0) {
                    holder.setVisible(R.id.model_icon2_use_record, true);
                } else {
                    holder.setVisible(R.id.model_icon2_use_record, false);
                }
                holder.setText(R.id.machine_name_use_record, getResources().getString(R.string.nanoSkin));
                // Maps the stored model name to a localized title by exact, case-sensitive match;
                // a name matching none of these leaves the title text as it was.
                if(TextUtils.equals(model.getModel_name(), "Vface")){
                    holder.setText(R.id.model_name_use_record, R.string.ble_mode_v_title);
                }
                else if(TextUtils.equals(model.getModel_name(),"Beauty")){
                    holder.setText(R.id.model_name_use_record, R.string.ble_mode_beauty_title);
                }
                else if(TextUtils.equals(model.getModel_name(),"Nutritious")){
                    holder.setText(R.id.model_name_use_record, R.string.ble_mode_nutritious_title);
                }
                else if(TextUtils.equals(model.getModel_name(),"Locknutri")){
                    holder.setText(R.id.model_name_use_record, R.string.ble_mode_lock_title);
                }
                else if(TextUtils.equals(model.getModel_name(),"RF")){
                    holder.setText(R.id.model_name_use_record, R.string.ble_mode_rf);
                }
                else if(TextUtils.equals(model.getModel_name(),"EMS")){
                    holder.setText(R.id.model_name_use_record, R.string.ble_mode_ems);
                }
                else if(TextUtils.equals(model.getModel_name(),"COOL")){
                    holder.setText(R.id.model_name_use_record, R.string.ble_mode_cool);
                }
                else if(TextUtils.equals(model.getModel_name(),"RF+ION+")){
                    holder.setText(R.id.model_name_use_record, R.string.ble_mode_rf_ion);
                }
                else if(TextUtils.equals(model.getModel_name(),"RF+ENI")){
                    holder.setText(R.id.model_name_use_record, R.string.ble_mode_rf_eni);
                }
                else if(TextUtils.equals(model.getModel_name(),"RF+EMS")){
                    holder.setText(R.id.model_name_use_record, R.string.ble_mode_rf_ems);
                }
                // Time and add time are shown as stored, with no formatting.
                holder.setText(R.id.model_total_time_use_record, model.getTime());
                holder.setText(R.id.date_use_record, model.getAddTime());
            }
        };
        return adapter;
    }

    public static ListUseRecrod newInstance() {
        return new ListUseRecrod();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.emion_lift_frag_list_use_record;
    }

    private void initListeners() {
        navBar.showLeftAndTitle();
        navBar.setTitle(R.string.use_records);
        navBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener's position indexes useRecords directly to pick the record whose
                // name and time are passed on.
                Intent i = new Intent(activity, PageManagerThird.class);
                i.putExtra(PageManagerThird.EXTRA_PAGE, 7);
                i.putExtra("model_name", useRecords.get(position).getModel_name());
                i.putExtra("model_time", useRecords.get(position).getTime());
                activity.startActivity(i);
            }
        });
        listView.setOnRefreshListener(new RefreshListView2.OnRefreshListener() {

            @Override
            public void onLoadMore() {
                // The counter rises before the query, so the first load-more reads from offset 20
                // and the second from offset 40 (records 41 to 60).
                refreshCount++;
                List<Model> data = queryPage();
                LogUtil.log("data---"+data.size());
                if(!data.isEmpty()){
                    useRecords.addAll(data);
                    adapter.notifyDataSetChanged();
                }
                // Called on every outcome, including an empty page, so the loading footer is
                // always released; an empty page ends the loading.
                listView.finishLoading(!data.isEmpty());
            }
        });
    }


    private List<Model> queryPage() {
        // 20 records per page, ordered by id
        return getModelDao().queryBuilder()
                .orderAsc(ModelDao.Properties.Id)
                .offset(refreshCount * 20)
                .limit(20)
                .list();
    }

}
