/*
 * Backs an expandable task list that groups task maps either by status (expired, finished,
 * unfinished) or by responsible leader, with a text filter that works in both modes. The
 * constructors and refresh overloads pick the mode by setting page, fill the group label and icon
 * arrays, and load listInfos plus the backup copyListInfos from the supplied lists. The count and
 * view methods read the per-group lists directly, so those lists must stay aligned with the group
 * arrays. TaskFilter matches against copyListInfos, and publishResults sorts the matches back into
 * the per-group lists before notifying the view.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.eldara.crm.Constant;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.utils.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TaskAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * In leader mode this holds every task across all leaders; a group's children are the entries
     * whose leaderUserId equals logos at that group position.
     */
    private List<Map<String, Object>> leaderInfos = new ArrayList<Map<String, Object>>();//领导信息

    /**
     * The three status lists are the caller's own list objects, not copies, so publishResults
     * clears and refills the lists the caller passed in.
     */
    private List<Map<String, Object>> pastInfos = new ArrayList<Map<String, Object>>();//已过期
    private List<Map<String, Object>> unfinishInfos = new ArrayList<Map<String, Object>>();//未完成
    private List<Map<String, Object>> finishInfos = new ArrayList<Map<String, Object>>();//已完成

    /**
     * In status mode this holds past, then finished, then unfinished tasks; in leader mode it
     * holds all of leaderInfos. publishResults replaces it with the filter matches.
     */
    private List<Map<String, Object>> listInfos = new ArrayList<Map<String, Object>>();//数据源


    private LayoutInflater mInflater;
    /**
     * Group labels; the array length is the group count, which is the three status labels or one
     * leader name per group.
     */
    private String[] generalsTypes;
    /**
     * In status mode these are drawable IDs for the three status icons; in leader mode they are
     * leader user IDs, aligned by index with generalsTypes and used both to pick children and to
     * look up the avatar.
     */
    int[] logos;

    private TaskFilter mTaskFilter;//过滤器

    /**
     * The filter always reads from this list, so each new query starts from the full set rather
     * than from the previous result.
     */
    private List<Map<String, Object>> copyListInfos = new ArrayList<Map<String, Object>>();//数据源的副本，用于过滤
    /**
     * Set by publishResults so that the overridden notifyDataSetChanged does not copy the filtered
     * listInfos over the backup; every notifyDataSetChanged call clears it again.
     */
    private boolean notiyfyByFilter;


    /**
     * Only built in leader mode; in status mode it stays null because group icons come from local
     * drawables there.
     */
    private DisplayImageOptions options;//图片

    //page = 0 按任务状态分组，page = 1 按负责人分组
    private int page;

    /**
     * Status-mode constructor. The order past, finished, unfinished must match the label and icon
     * arrays and group positions 0, 1 and 2 used by the count and view methods.
     */
    public TaskAdapter(Context context, List<Map<String, Object>> pastInfos,
                       List<Map<String, Object>> finishInfos, List<Map<String, Object>> unfinishInfos) {
        this.listInfos.clear();
        this.copyListInfos.clear();

        page = 0;

        mContext = context;
        this.pastInfos = pastInfos;
        this.finishInfos = finishInfos;
        this.unfinishInfos = unfinishInfos;

        listInfos.addAll(pastInfos);
        listInfos.addAll(finishInfos);
        listInfos.addAll(unfinishInfos);

        copyListInfos.addAll(pastInfos);
        copyListInfos.addAll(finishInfos);
        copyListInfos.addAll(unfinishInfos);

        mInflater = LayoutInflater.from(mContext);
        generalsTypes = new String[]{"已过期", "已完成", "未完成"};
        logos = new int[]{R.drawable.task_expired, R.drawable.task_finish, R.drawable.task_no_finish};

    }
    /**
     * Leader-mode constructor. leaderUserIds and leaderNames must have equal length and matching
     * order; for example, ids {7, 9} with two names give two groups keyed by users 7 and 9.
     */
    public TaskAdapter(Context context, int[] leaderUserIds, String[] leaderNames, List<Map<String, Object>> leaderInfos) {

        this.listInfos.clear();
        this.copyListInfos.clear();


        page = 1;

        mContext = context;
        generalsTypes = leaderNames;
        logos = leaderUserIds;
        this.leaderInfos = leaderInfos;

        listInfos.addAll(leaderInfos);

        copyListInfos.addAll(leaderInfos);

        mInflater = LayoutInflater.from(mContext);
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_default_head)
                .showImageForEmptyUri(R.drawable.icon_default_head)
                .showImageOnFail(R.drawable.icon_default_head)
                .displayer(new RoundedBitmapDisplayer(20))//头像圆角显示
                .build();
    }

    /**
     * Rebuilds status mode the same way the constructor does, then notifies; the override copies
     * listInfos into copyListInfos again, so the backup ends up with the same content.
     */
    public void refresh(List<Map<String, Object>> pastInfos,
                        List<Map<String, Object>> finishInfos, List<Map<String, Object>> unfinishInfos) {
        this.listInfos.clear();
        this.copyListInfos.clear();

        page = 0;

        this.pastInfos = pastInfos;
        this.finishInfos = finishInfos;
        this.unfinishInfos = unfinishInfos;

        listInfos.addAll(pastInfos);
        listInfos.addAll(finishInfos);
        listInfos.addAll(unfinishInfos);

        copyListInfos.addAll(pastInfos);
        copyListInfos.addAll(finishInfos);
        copyListInfos.addAll(unfinishInfos);

        mInflater = LayoutInflater.from(mContext);
        generalsTypes = new String[]{"已过期", "已完成", "未完成"};
        logos = new int[]{R.drawable.task_expired, R.drawable.task_finish, R.drawable.task_no_finish};

        notifyDataSetChanged();
    }

    /**
     * Switches to or reloads leader mode; it rebuilds the avatar display options on every call.
     */
    public void refresh(int[] leaderUserIds, String[] leaderNames, List<Map<String, Object>> leaderInfos) {
        this.listInfos.clear();
        this.copyListInfos.clear();

        page = 1;

        generalsTypes = leaderNames;
        logos = leaderUserIds;
        this.leaderInfos = leaderInfos;

        listInfos.addAll(leaderInfos);

        copyListInfos.addAll(leaderInfos);

        mInflater = LayoutInflater.from(mContext);
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_default_head)
                .showImageForEmptyUri(R.drawable.icon_default_head)
                .showImageOnFail(R.drawable.icon_default_head)
                .displayer(new RoundedBitmapDisplayer(20))//头像圆角显示
                .build();

        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.task_child_item, null);
        }


        ImageView is_finish_iv = (ImageView) ViewHolder.get(convertView, R.id.is_finish_iv);//图标
        TextView id_task_name = (TextView) ViewHolder.get(convertView, R.id.id_task_name);//名字
        TextView id_task_date = (TextView) ViewHolder.get(convertView, R.id.id_task_date);//时间


        // Leader mode rebuilds this group's sublist on every call, keeping the order of
        // leaderInfos, and childPosition indexes into it. With leaderUserIds {7, 9} and tasks
        // owned by 7, 9, 7, group 0 child 1 is the third task.
        if (page != 0) {//按负责人分组
            List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> map : leaderInfos) {
                int leaderUserId = Integer.parseInt("" + map.get("leaderUserId"));

                if (leaderUserId == logos[groupPosition]) {
                    infos.add(map);
                }
            }


            final Map<String, Object> map = infos.get(childPosition);
            Log.i("crmdebug","map------------->>>>>"+map.toString());
            Log.i("crmdebug","taskName------------->>>>>"+map.get("taskName"));
            int leaderUserId = Integer.parseInt("" + map.get("leaderUserId"));
            // Tasks led by the signed-in user show only the task name; other tasks are prefixed
            // with the leader name and a hyphen.
            if (leaderUserId == HXPreferenceUtils.getInstance().getUserInfo().getUserId()) {
                id_task_name.setText("" + map.get("taskName"));
            } else {
                id_task_name.setText(map.get("leaderUserName") + "-" + map.get("taskName"));
            }

            // A null, empty or "null" end date hides the date view with INVISIBLE, so its space in
            // the row is kept.
            if (map.get("endDate") == null || map.get("endDate").equals("") || map.get("endDate").equals("null")) {
                id_task_date.setVisibility(View.INVISIBLE);
            } else {
                id_task_date.setVisibility(View.VISIBLE);
                // The cast unboxes the map value, so a present endDate must be stored as a Long.
                id_task_date.setText(DateUtils.getTimestampString(new Date((long) map.get("endDate"))));
            }

            // State 2 gets the complete icon and every other state the non-complete icon. Because
            // the value is parsed from its string form, a missing state becomes "null" and throws
            // NumberFormatException.
            int is_finish = Integer.parseInt("" + map.get("state"));
            if (is_finish == 2) {
                is_finish_iv.setImageResource(R.drawable.taskstatus_complete);
            } else {
                is_finish_iv.setImageResource(R.drawable.taskstatus_non_complete);
            }

        } else {//按任务状态分组
            // Group positions 0, 1 and 2 map to the past, finished and unfinished lists, in the
            // same order used in getChildrenCount and getGroupView.
            if (groupPosition == 0) {//已过期
                final Map<String, Object> map = pastInfos.get(childPosition);
                int leaderUserId = Integer.parseInt("" + map.get("leaderUserId"));
                if (leaderUserId == HXPreferenceUtils.getInstance().getUserInfo().getUserId()) {
                    id_task_name.setText("" + map.get("taskName"));
                } else {
                    id_task_name.setText(map.get("leaderUserName") + "-" + map.get("taskName"));
                }

                if (map.get("endDate") == null || map.get("endDate").equals("") || map.get("endDate").equals("null")) {
                    id_task_date.setVisibility(View.INVISIBLE);
                } else {
                    id_task_date.setVisibility(View.VISIBLE);
                    id_task_date.setText(DateUtils.getTimestampString(new Date((long) map.get("endDate"))));
                }

                int is_finish = Integer.parseInt("" + map.get("state"));
                if (is_finish == 2) {
                    is_finish_iv.setImageResource(R.drawable.taskstatus_complete);
                } else {
                    is_finish_iv.setImageResource(R.drawable.taskstatus_non_complete);
                }
            } else if (groupPosition == 1) {//已完成
                final Map<String, Object> map = finishInfos.get(childPosition);
                int leaderUserId = Integer.parseInt("" + map.get("leaderUserId"));
                if (leaderUserId == HXPreferenceUtils.getInstance().getUserInfo().getUserId()) {
                    id_task_name.setText("" + map.get("taskName"));
                } else {
                    id_task_name.setText(map.get("leaderUserName") + "-" + map.get("taskName"));
                }

                if (map.get("endDate") == null || map.get("endDate").equals("") || map.get("endDate").equals("null")) {
                    id_task_date.setVisibility(View.INVISIBLE);
                } else {
                    id_task_date.setVisibility(View.VISIBLE);
                    id_task_date.setText(DateUtils.getTimestampString(new Date((long) map.get("endDate"))));
                }

                int is_finish = Integer.parseInt("" + map.get("state"));
                if (is_finish == 2) {
                    is_finish_iv.setImageResource(R.drawable.taskstatus_complete);
                } else {
                    is_finish_iv.setImageResource(R.drawable.taskstatus_non_complete);
                }
            } else if (groupPosition == 2) {//未完成
                final Map<String, Object> map = unfinishInfos.get(childPosition);
                int leaderUserId = Integer.parseInt("" + map.get("leaderUserId"));
                if (leaderUserId == HXPreferenceUtils.getInstance().getUserInfo().getUserId()) {
                    id_task_name.setText("" + map.get("taskName"));
                } else {
                    id_task_name.setText(map.get("leaderUserName") + "-" + map.get("taskName"));
                }

                if (map.get("endDate") == null || map.get("endDate").equals("") || map.get("endDate").equals("null")) {
                    id_task_date.setVisibility(View.INVISIBLE);
                } else {
                    id_task_date.setVisibility(View.VISIBLE);
                    id_task_date.setText(DateUtils.getTimestampString(new Date((long) map.get("endDate"))));
                }

                int is_finish = Integer.parseInt("" + map.get("state"));
                if (is_finish == 2) {
                    is_finish_iv.setImageResource(R.drawable.taskstatus_complete);
                } else {
                    is_finish_iv.setImageResource(R.drawable.taskstatus_non_complete);
                }
            }
        }


        return convertView;
    }

    /**
     * Uses the same selection rule as getChildView so the child index range matches the sublist it
     * builds. In status mode a group position outside 0 to 2 gives 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int counts = 0;

        if (page == 0) {
            if (groupPosition == 0) {//已过期
                counts = pastInfos.size();
            } else if (groupPosition == 1) {//已完成
                counts = finishInfos.size();
            } else if (groupPosition == 2) {//未完成
                counts = unfinishInfos.size();
            }
        } else {
            int infoSize = 0;

            for (Map<String, Object> map : leaderInfos) {
                int leaderUserId = Integer.parseInt("" + map.get("leaderUserId"));

                if (leaderUserId == logos[groupPosition]) {
                    infoSize++;
                }
            }
            counts = infoSize;
        }

        return counts;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    /**
     * Three groups in status mode; in leader mode one per leader name, and filtering never changes
     * this count.
     */
    @Override
    public int getGroupCount() {
        return generalsTypes.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.task_group_item, parent, false);
        }

        TextView task_group_name = (TextView) ViewHolder.get(convertView, R.id.id_task_statue);//任务左侧名字
        TextView task_group_num = (TextView) ViewHolder.get(convertView, R.id.id_task_num);//个数
        ImageView logo_iv = (ImageView) ViewHolder.get(convertView, R.id.logo_iv);//头像（左侧图标）

        RelativeLayout task_group_rl = (RelativeLayout) ViewHolder.get(convertView, R.id.task_group_rl);

        // The avatar path is looked up by the leader user ID held in logos for this group
        // position.
        if (page != 0) {//按负责人分组
            String filePath = CrmApplication.getInstance().getPersonImageToUserId("" + logos[groupPosition]);
            Log.i("crmdebug", "任务人头像连接地址：--->" + filePath);

            // The shared loader on Constant is created lazily the first time a leader group is
            // drawn.
            if (Constant.imageLoader == null) {
                Constant.imageLoader = ImageLoader.getInstance();
            }
            Constant.imageLoader.displayImage(filePath, logo_iv, options);

            task_group_name.setText(generalsTypes[groupPosition]);

            int infoSize = 0;

            for (Map<String, Object> map : leaderInfos) {
                int leaderUserId = Integer.parseInt("" + map.get("leaderUserId"));

                if (leaderUserId == logos[groupPosition]) {
                    infoSize++;
                }
            }

            // Groups with no tasks have their row hidden, so leaders without matches disappear
            // after filtering even though the group count stays the same.
            if (infoSize != 0) {
                task_group_rl.setVisibility(View.VISIBLE);
                task_group_num.setText("" + infoSize);
                task_group_num.setBackgroundResource(R.drawable.icon_count_gray);
            } else {
                task_group_rl.setVisibility(View.GONE);
            }
        } else {//按任务状态分组
            // Status mode uses a fixed badge colour per group: orange for expired, blue for
            // finished and green for unfinished.
            logo_iv.setImageResource(logos[groupPosition]);

            task_group_name.setText(generalsTypes[groupPosition]);

            if (groupPosition == 0) {//已过期
                task_group_num.setText("" + pastInfos.size());
                task_group_num.setBackgroundResource(R.drawable.icon_count_orange_bg);
            } else if (groupPosition == 1) {//已完成
                task_group_num.setText("" + finishInfos.size());
                task_group_num.setBackgroundResource(R.drawable.icon_count_blue_bg);
            } else if (groupPosition == 2) {//未完成
                task_group_num.setText("" + unfinishInfos.size());
                task_group_num.setBackgroundResource(R.drawable.icon_count_green_bg);
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Created once. Filtering reads a snapshot of copyListInfos; only publishResults, on the UI
     * thread, rewrites listInfos.
     */
    public Filter getFilter() {
        if (mTaskFilter == null) {
            mTaskFilter = new TaskFilter(listInfos);
        }
        return mTaskFilter;
    }

    /**
     * Any refresh not caused by the filter copies listInfos into the backup, so the next query
     * searches the current data.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        //非过滤引起的刷新时同步副本
        if (!notiyfyByFilter) {
            copyListInfos.clear();
            copyListInfos.addAll(listInfos);
        }
        notiyfyByFilter = false;
    }


    /**
     * Performs substring filtering over the backup copy and redistributes the matches into
     * whichever grouping page selects.
     */
    private class TaskFilter extends Filter {
        List<Map<String, Object>> mOriginalValues = null;

        public TaskFilter(List<Map<String, Object>> mList) {
            mOriginalValues = mList;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<Map<String, Object>>();
            }
            // An empty or null query returns the backup list itself, which restores the full set
            // when it is published.
            if (prefix == null || prefix.length() == 0) {
                results.values = copyListInfos;
                results.count = copyListInfos.size();
            } else {
                String prefixString = prefix.toString();

                // A private snapshot of the backup copy, so the adapter's data source is not
                // touched on this thread.
                final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(copyListInfos);

                int count = list.size();
                final ArrayList<Map<String, Object>> nlist = new ArrayList<Map<String, Object>>();

                String username = null;
                for (int i = 0; i < count; i++) {
                    final Map<String, Object> value = list.get(i);
                    // Each task is matched on the text "leaderUserName-taskName"; for example, the
                    // query "Week" matches "Lead-Weekly report".
                    username = value.get("leaderUserName") + "-" + value.get("taskName");

                    // 若存在同名的群，则用群名匹配
                    String showGroupName = username;
                    // If the chat SDK has a group whose ID equals that text, the group's display
                    // name is matched instead.
                    EMGroup emGroup = EMGroupManager.getInstance().getGroup(username);
                    if (emGroup != null) {
                        showGroupName = emGroup.getGroupName();
                    }
                    // String.contains is case-sensitive, so "week" would not match "Weekly".
                    if (showGroupName.contains(prefixString)) {
                        nlist.add(value);
                    } else {
                        final String[] words = showGroupName.split(" ");
                        final int wordCount = words.length;

                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].contains(prefixString)) {
                                nlist.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Every list is emptied first, including the status lists that belong to the caller.
            listInfos.clear();
            leaderInfos.clear();
            pastInfos.clear();
            unfinishInfos.clear();
            finishInfos.clear();

            listInfos.addAll((List<Map<String, Object>>) results.values);

            // With no matches every list stays empty and the view is invalidated. The flag is set
            // so the next refresh does not overwrite the backup copy.
            notiyfyByFilter = true;
            if (results.count > 0) {

                // Status mode re-sorts the matches: state 2 goes to finished; otherwise a "passed"
                // value of "true" (case-insensitive, anything else counts as false) goes to
                // expired, and the rest go to unfinished. For example, state 1 with passed true
                // goes to expired.
                if (page == 0) {
                    pastInfos.clear();
                    unfinishInfos.clear();
                    finishInfos.clear();
                    for (Map<String, Object> map : listInfos) {
                        int is_finish = Integer.parseInt("" + map.get("state"));
                        if (is_finish == 2) {//已完成
                            finishInfos.add(map);
                        } else {
                            boolean passed = Boolean.parseBoolean("" + map.get("passed"));
                            if (passed && Integer.parseInt("" + map.get("state")) != 2) {//已过期
                                pastInfos.add(map);
                            } else {//未完成
                                unfinishInfos.add(map);
                            }
                        }
                    }
                }else{
                    // Leader mode keeps the same group labels and IDs; only leaderInfos shrinks,
                    // so getGroupView hides groups left with no matches.
                    leaderInfos.clear();
                    leaderInfos.addAll(listInfos);
                }

                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }
}
