/*
 * A Fragment that shows a CardInfoItemAdapter list from crm_list_page and appends text records
 * sent from a RecordBottomView. Once the host activity exists, onActivityCreated finds the list,
 * gives it an adapter built from nameValue, and sizes it to its rows. sendRecordContentCallback
 * later adds a map to mData, hands the whole list to the adapter and sizes the list again.
 * nameValue survives recreation through the saved-state bundle.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldara.crm.R;
import com.eldara.crm.adapter.CardInfoItemAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.RecordBottomView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrmDynamicActivity extends Fragment implements RecordBottomView.OnRecordBottomClickCallback {
    private ListView crmListView;
    private CardInfoItemAdapter cardInfoItemAdapter;
    private List<Map<String, Object>> mData;
    private Activity mActivity;
    private String nameValue;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();

        // This runs after onCreateView, so getView() in findViews already returns the inflated
        // layout. findViews must come before setValues, which uses crmListView.
        findViews();
        setValues();
        setListeners();
    }

    /**
     * The system recreates a fragment through this no-argument constructor; nameValue is then
     * restored in onCreate.
     */
    public CrmDynamicActivity() {
    }

    /**
     * nameValue is set here, kept across a rebuild by the system, and handed to the adapter in setValues.
     */
    public CrmDynamicActivity(String nameValue) {
        this.nameValue = nameValue;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, when nameValue comes from the constructor.
        if (savedInstanceState != null) {
            nameValue = savedInstanceState.getString("nameValue");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("nameValue", nameValue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crm_list_page, container, false);
        return view;
    }

    private void findViews(){
        crmListView = (ListView) getView().findViewById(R.id.id_crm_list_view);
    }

    private void setValues(){
        CommonUtils.LOGV("samton", "CrmDynamicActivity +++++++ ");
        // Starts empty here; its records reach the adapter only when sendRecordContentCallback
        // passes this list.
        mData = new ArrayList<>();
        cardInfoItemAdapter = new CardInfoItemAdapter(mActivity, nameValue);
        crmListView.setAdapter(cardInfoItemAdapter);
        setListViewHeight(crmListView);
    }

    private void setListeners(){

    }

    @Override
    public void activityTypeCallback() {

    }

    @Override
    public void uploadPhotoCallback() {

    }

    @Override
    public void sendRecordContentCallback(String content) {
        CommonUtils.LOGV("samton", "record content +++= " + content);

        // Each sent record is one map with the sender name from the stored user info, a fixed
        // time, the text and type 2.
        Map<String, Object> map = new HashMap<>();
        map.put("senderName", HXPreferenceUtils.getInstance().getUserInfo().getUserName());
        map.put("time", "14:00");
        map.put("content", content);
        map.put("type", 2);
        if(mData != null) {
            mData.add(map);
        }

        if(cardInfoItemAdapter == null) {
            CommonUtils.LOGV("samton", "cardInfoItemAdapter === null");
        }

        cardInfoItemAdapter.setCardInfoList(mData);
        setListViewHeight(crmListView);
    }

    @Override
    public void sendVoiceRecord(String filePath, String fileName) {

    }

    //用来重新设置ListView的高度
    public void setListViewHeight(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();

        // Without an adapter there are no rows to measure, and the height is left unchanged.
        if (listAdapter == null) {

            return;

        }

        int totalHeight = 0;
        // Before the first layout the width is 0, so rows are then measured with no width limit
        // instead of being squeezed to zero.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < listAdapter.getCount(); i++) {

            // Passing null as the recycled view asks the adapter for a fresh row each time.
            View listItem = listAdapter.getView(i, null, listView);

            // Each row is measured at the list's width, so wrapped text reports its full height.
            listItem.measure(widthSpec, 0);

            totalHeight = totalHeight + listItem.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // The fixed height is all rows plus the gaps between them, so the list shows every row
        // without scrolling: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);

    }
}
