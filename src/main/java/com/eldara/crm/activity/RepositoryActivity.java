/*
 * Browses a knowledge library as a tree of levels, where each level is a list of type entries
 * followed by file entries, fetched from the server by parent id. Tapping an entry without an
 * attachment path loads its children through getKnowledge or, when a crmId extra is given,
 * getCrmFiles. A successful reply goes to mHandler, which caches the list and title under that
 * parent id and records the visit in levelKeys. Back, from the title bar or the hardware key,
 * restores the previous cached level and drops the current one, closing the screen at the root.
 * Tapping a file opens the detail screen, and an OK result from detail or search reloads the
 * current level.
 */
package com.eldara.crm.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.eldara.crm.R;
import com.eldara.crm.adapter.RepositoryAdapter;
import com.eldara.crm.domain.RepositoryBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three structures stay in step: sparseArray and titleArray hold one list and one title per
 * visited parent id, and levelKeys holds those same ids in visit order.
 */
@TargetApi(11)
public class RepositoryActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private ListView repositoryList;
    private RepositoryAdapter repositoryAdapter;
    private List<RepositoryBean> repositoryBeans;
    private EditText query;
    /**
     * Raw arrays from the most recent successful reply; each load overwrites them before building
     * the new list.
     */
    private JSONArray knowledgeListInfo;
    private JSONArray typeListInfo;
    /**
     * Shared scratch reference, written both by the tap callback and by the parsing loops in the
     * loaders.
     */
    private RepositoryBean repositoryBean;
    private RelativeLayout progressBarLayout;
    /**
     * Key of the level being shown or being loaded; the loaders compare their reply against it to
     * drop replies that arrive after the user has moved on.
     */
    private int parentId = 0;
    private String reposityTitle = "知识库";

    /**
     * Holds the last tapped entry whose id was 1, 2 or 3; deeper levels leave it unchanged, so the
     * detail screen gets that earlier id.
     */
    private int myParentId = 0;
    private SparseArray<List<RepositoryBean>> sparseArray;
    private SparseArray<String> titleArray;
    private List<Integer> levelKeys = new ArrayList<Integer>();
    /**
     * Path string from the most recent reply, passed along to the detail screen.
     */
    private String path;
    private LinearLayout noDataImage;

    private String title;

    /**
     * A non-empty value switches every load to getCrmFiles and skips seeding the root level from
     * resources.
     */
    private String crmId;
    private int moduleId;
    private RelativeLayout searchLayout;

    /**
     * Message 0 means a level finished loading; message 1 means the caller already put the
     * previous level into repositoryBeans and title, and the current level must be dropped.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Only a first visit adds the key, so a reload of the same level leaves levelKeys
                // as it is. For example, with levelKeys [0, 2], reloading level 2 keeps [0, 2] and
                // only replaces the stored list and title.
                if(sparseArray.indexOfKey(parentId) < 0){
                    levelKeys.add(parentId);
                }
                // An existing key is overwritten, so the cache always holds the newest list for a
                // level.
                sparseArray.append(parentId, repositoryBeans);
                titleArray.append(parentId, title);
                repositoryAdapter.setDataNotify(repositoryBeans);
                // An empty level shows the no-data view in place of the list.
                if(repositoryBeans.size()>0){
                    noDataImage.setVisibility(View.GONE);
                }else{
                    noDataImage.setVisibility(View.VISIBLE);
                }
                
                break;
            case 1:
                // repositoryBeans here is the cached list of the level being returned to.
                repositoryAdapter.setDataNotify(repositoryBeans);
                // SparseArray orders entries by key, not by insertion. levelKeys keeps the visit
                // order, and its last entry is the level being left.
                int lastKey = levelKeys.remove(levelKeys.size()-1);
                sparseArray.remove(lastKey);
                titleArray.remove(lastKey);
                titleView.setTitle(0, title, 0, 0);
                if(repositoryBeans.size()>0){
                    noDataImage.setVisibility(View.GONE);
                }else{
                    noDataImage.setVisibility(View.VISIBLE);
                }
                
                break;
            }
        }

    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repository);
        // Created before setValues, which seeds the root level into them outside crm mode.
        sparseArray = new SparseArray<List<RepositoryBean>>();
        titleArray = new SparseArray<String>();
        
        crmId = getIntent().getStringExtra("crmId");
        // With no moduleId extra the value is 0, and it is sent as the string "0".
        moduleId = getIntent().getIntExtra("moduleId", 0);
        
        // Order matters: setValues needs the views found here, and setListeners needs the adapter
        // that setValues creates.
        findViews();
        setValues();
        setListeners();
        
        // In crm mode nothing is seeded at key 0. The first response is stored under parentId 0
        // with the default title.
        if(crmId != null && !crmId.equals("")){
            title = reposityTitle;
            getCrmFiles();
        }

    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        repositoryList = (ListView) findViewById(R.id.id_repository_list);
        query = (EditText) findViewById(R.id.query);
        progressBarLayout = (RelativeLayout) findViewById(R.id.id_progressBar_layout);
        noDataImage = (LinearLayout) findViewById(R.id.id_no_data_image);
    }

    private void setValues() {
        titleView.setTitle(0, reposityTitle, 0, 0);
        titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
        titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        repositoryBeans = new ArrayList<RepositoryBean>();
        
        // Outside crm mode the root is built locally with ids numbered from 1, so three array
        // strings get ids 1, 2 and 3, matching the cases that set myParentId.
        if(crmId == null || crmId.equals("")){
            String[] repositoryArray = getResources().getStringArray(R.array.repository_array);
            for (int i = 0; i < repositoryArray.length; i++) {
                RepositoryBean repositoryBean = new RepositoryBean();
                repositoryBean.setRepositoryName(repositoryArray[i]);
                repositoryBean.setRepositoryId(i + 1);
                repositoryBeans.add(repositoryBean);
            }
            // Root seeding puts key 0 first in both the cache and levelKeys, so back at this level
            // has nothing earlier to return to and finishes.
            sparseArray.append(0, repositoryBeans);
            titleArray.append(0, "知识库");
            levelKeys.add(0);
        }
        
        
        // The progress layout is hidden once at setup and never shown again in this class.
        progressBarLayout.setVisibility(View.GONE);
        // The adapter starts with the same list object held in repositoryBeans; later levels are
        // pushed to it through setDataNotify.
        repositoryAdapter = new RepositoryAdapter(this, repositoryBeans);
        repositoryList.setAdapter(repositoryAdapter);
    }

    private void setListeners() {
        titleView.setListeners(this, null, null, null);

        repositoryAdapter.setOnClikCallBack(new RepositoryAdapter.OnClikCallBack() {

            @Override
            public void callData(int position) {

                // position indexes repositoryBeans, which is the list the adapter was last given.
                repositoryBean = repositoryBeans.get(position);
                // Type entries built by the loaders never get an attachment path, while file
                // entries get one from optString, which yields an empty string rather than null
                // when the key is absent. So types open a new level and files open the detail
                // screen.
                if (repositoryBean != null && repositoryBean.getAttachmentPath()==null) {
                    parentId = repositoryBeans.get(position).getRepositoryId();
                    switch (parentId) {
                    case 1:
                        myParentId = parentId;
                        break;
                    case 2:
                        myParentId = parentId;
                        break;
                    case 3:
                        myParentId = parentId;
                        break;
                    }
                    title= repositoryBeans.get(position).getRepositoryName();
                    // The title changes before the reply arrives; if the request fails the title
                    // shows the new name over the old list.
                    titleView.setTitle(0, title, 0, 0);
                    
                    if(crmId != null && !crmId.equals("")){
                        getCrmFiles();
                    }else{
                        getKnowledge();
                    }
                    
                } else if(repositoryBean!=null){
                    Intent mIntent = new Intent(RepositoryActivity.this, RepositoryDetailActivity.class);
                    
                    repositoryBean = repositoryBeans.get(position);
                    if (repositoryBean != null) {
                        mIntent.putExtra("repositoryBean", repositoryBean);
                        mIntent.putExtra("path", path);
                        mIntent.putExtra("myParentId", myParentId);
                    }
                    
                    if(crmId != null && !crmId.equals("")){
                        mIntent.putExtra("crmId", crmId);
                    }
                    
                    // Request code 100; onActivityResult does not tell it apart from the search
                    // request.
                    startActivityForResult(mIntent,100);
                }
            }

        });

        query.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent mIntent = new Intent(RepositoryActivity.this,RepositorySearchActivity.class);
                startActivityForResult(mIntent, 200);
            }
        });
    }

    private void getKnowledge() {
        // Captured so the reply can be matched against parentId when it arrives. If the user taps
        // type 5 and then goes back to 0 before the reply, 5 differs from 0 and the reply is
        // ignored.
        final int requestParentId = parentId;
        try {
            ApiMethod.getKnowledge(ApiMethod.ACTION_GET_KNOWLEDGE, parentId, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    System.out.println("*********"+response);
                    if (null != response && requestParentId == parentId) {
                        // Only replies whose rs field equals 1 change anything; other replies
                        // leave the current level shown.
                        if (response.optInt("rs") == 1) {
                            knowledgeListInfo = response.optJSONArray("knowledgeListInfo");
                            typeListInfo = response.optJSONArray("typeListInfo");
                            path = response.optString("path");
                            // A fresh list is needed because the cache holds the previous level's
                            // list by reference; refilling that list would corrupt the level that
                            // back returns to.
                            repositoryBeans = new ArrayList<RepositoryBean>();
                            // Types are added before files, so folders appear above attachments in
                            // the list.
                            if(typeListInfo != null && typeListInfo.length() >0){
                                for (int i = 0; i < typeListInfo.length(); i++) {
                                    JSONObject knowJson = typeListInfo.optJSONObject(i);
                                    
                                    repositoryBean = new RepositoryBean();
                                    // This id becomes parentId when the entry is tapped.
                                    repositoryBean.setRepositoryId(knowJson.optInt("knowledgeTypeId"));
                                    repositoryBean.setRepositoryName(knowJson.optString("knowledgeTypeName"));
                                    repositoryBean.setTypeCount(knowJson.optInt("typeCount"));
                                    repositoryBeans.add(repositoryBean);
                                }
                            }
                            
                            if(knowledgeListInfo != null && knowledgeListInfo.length() >0){
                                for (int i = 0; i < knowledgeListInfo.length(); i++) {
                                    JSONObject knowJson = knowledgeListInfo.optJSONObject(i);
                                    
                                    repositoryBean = new RepositoryBean();
                                    repositoryBean.setKnowledgeId(knowJson.optString("knowledgeId"));
                                    repositoryBean.setAttachmentPath(knowJson.optString("attachmentPath"));
                                    repositoryBean.setCreateDate(DateUtils.getStrTime_ymd_hms(knowJson.optString("createDate")));
                                    repositoryBean.setCreateUserName(knowJson.optString("createUserName"));
                                    // File entries also carry their type id, so they remain tied
                                    // to the type that holds them.
                                    repositoryBean.setRepositoryId(knowJson.optInt("knowledgeTypeId"));
                                    repositoryBean.setRepositoryName(knowJson.optString("attachmentName"));
                                    repositoryBean.setReadPrivilege(knowJson.optInt("readPrivilege"));
                                    repositoryBean.setDownloadPrivilege(knowJson.optInt("downloadPrivilege"));
                                    
                                    repositoryBeans.add(repositoryBean);
                                }
                            }
                            // Caching, adapter update and empty-view handling all happen in
                            // handler case 0.
                            mHandler.sendEmptyMessage(0);
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void getCrmFiles(){
        // Same stale-reply guard as in getKnowledge, keyed on the parent id sent with this
        // request.
        final int requestParentId = parentId;
        try {
            // The request sends moduleId as text together with the parent id and crmId.
            ApiMethod.getCrmFiles(ApiMethod.CRM_GET_FILES, moduleId+"", parentId, crmId,new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    System.out.println("==========="+response);
                    if (null != response && requestParentId == parentId) {
                        if (response.optInt("rs") == 1) {
                            // The crm reply uses different keys and field names, but it fills the
                            // same fields and follows the same list layout as getKnowledge.
                            knowledgeListInfo = response.optJSONArray("attachme");
                            typeListInfo = response.optJSONArray("types");
                            path = response.optString("path");
                            repositoryBeans = new ArrayList<RepositoryBean>();
                            
                            if(typeListInfo != null && typeListInfo.length() >0){
                                for (int i = 0; i < typeListInfo.length(); i++) {
                                    JSONObject knowJson = typeListInfo.optJSONObject(i);
                                    
                                    repositoryBean = new RepositoryBean();
                                    // Type entries here carry only an id and a name; no count is
                                    // set.
                                    repositoryBean.setRepositoryId(knowJson.optInt("relationAttachmeTypeId"));
                                    repositoryBean.setRepositoryName(knowJson.optString("attachmeTypeName"));
                                    repositoryBeans.add(repositoryBean);
                                }
                            }
                            
                            if(knowledgeListInfo != null && knowledgeListInfo.length() >0){
                                for (int i = 0; i < knowledgeListInfo.length(); i++) {
                                    JSONObject knowJson = knowledgeListInfo.optJSONObject(i);
                                    
                                    repositoryBean = new RepositoryBean();
                                    // The crm attachment id is stored in the knowledge id slot, so
                                    // the detail screen reads it the same way in both modes.
                                    repositoryBean.setKnowledgeId(knowJson.optString("relationAttachmeId"));
                                    repositoryBean.setAttachmentPath(knowJson.optString("attachmentPath"));
                                    repositoryBean.setCreateDate(DateUtils.getStrTime_ymd_hms(knowJson.optString("createDate")));
                                    repositoryBean.setCreateUserName(knowJson.optString("createUserName"));
                                    repositoryBean.setRepositoryName(knowJson.optString("attachmentName"));
                                    repositoryBeans.add(repositoryBean);
                                }
                            }
                            
                            mHandler.sendEmptyMessage(0);
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            } );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left title slot has this activity as its listener, so the left text is the one
        // view handled.
        switch (v.getId()) {
        case R.id.id_left_text:
            // Back moves to the level visited before the current one. Levels 0, 2, 15 show the
            // key 2 list and drop key 15. At the root level the activity closes.
            if( sparseArray.size() > 1){
                // The second-to-last visited key is the level shown before the current one; its
                // list and title come back from the caches.
                parentId = levelKeys.get(levelKeys.size() - 2);
                repositoryBeans = sparseArray.get(parentId);
                title = titleArray.get(parentId);
                mHandler.sendEmptyMessage(1);
            }else{
                finish();
            }
            break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // This repeats the title-bar back logic so that both kinds of back behave the same way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (sparseArray.size() > 1) {
                parentId = levelKeys.get(levelKeys.size() - 2);
                repositoryBeans = sparseArray.get(parentId);
                title = titleArray.get(parentId);
                mHandler.sendEmptyMessage(1);
            } else {
                finish();
            }
            // Returning true consumes the key, so the system does not also close the activity when
            // only one level is popped.
            result = true;
        } else {
            // Other keys keep their default handling.
            result = super.onKeyUp(keyCode,event);
        }
        return result;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked. RESULT_OK from the detail screen (100) or the search screen
        // (200) reloads through getKnowledge, or getCrmFiles in crm mode, for the current
        // parentId, and the reload replaces that key's stored level.
        switch (resultCode) {
        case RESULT_OK:
            if(crmId != null && !crmId.equals("")){
                getCrmFiles();
            }else{
                getKnowledge();
            }
            break;

        default:
            break;
        }
    }
}
