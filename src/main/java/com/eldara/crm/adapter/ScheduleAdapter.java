/*
 * Lists one day's schedule entries, each a map holding isAllday, startTime, endTime, scheduleName
 * and scheduleType. setDate must run before rows are drawn, because it sets the day's start and
 * end text that ConversionSchdeuleDuration parses to clip each entry to the chosen day.
 * setScheduleDatas replaces the entries and redraws. getView gives all-day rows fixed colours and
 * hides their duration. On timed rows it restores the layout's own colours and background, using
 * defaults captured from the first inflated row.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ScheduleAdapter extends BaseAdapter {

	private Context mContext;

	private String selectDate;

	private LayoutInflater mInflater;

	List<Map<String, Object>> mDatas;

	/**
	 * Day bounds in "yyyy-M-d HH:mm:ss" text, built by setDate. They stay null until setDate runs,
	 * and until then every duration comes out empty.
	 */
	private String startDate, endDate;

	/**
	 * Set once the default colours and background of a freshly inflated row have been saved; later
	 * inflations skip the capture.
	 */
	private boolean mDefaultsSaved;

	private ColorStateList mDefaultTimeColors, mDefaultNameColors;

	/**
	 * Kept as constant state so that each timed row gets its own drawable through newDrawable
	 * instead of sharing one instance.
	 */
	private Drawable.ConstantState mDefaultBgState;

	public ScheduleAdapter(Context context) {
		mContext = context;
		mDatas = new ArrayList<Map<String, Object>>();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas != null ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.office_schedule_item, null);
			// Captured from an untouched row because all-day rows overwrite the colours and
			// background. A recycled row must get these values back when it next shows a timed
			// entry.
			if (!mDefaultsSaved) {
				mDefaultTimeColors = ((TextView) convertView.findViewById(R.id.txtScheduleStartTime)).getTextColors();
				mDefaultNameColors = ((TextView) convertView.findViewById(R.id.txtScheduleName)).getTextColors();
				Drawable bg = convertView.findViewById(R.id.ly_schedule).getBackground();
				mDefaultBgState = bg != null ? bg.getConstantState() : null;
				mDefaultsSaved = true;
			}
		}
		LinearLayout ly_schedule=ViewHolder.get(convertView, R.id.ly_schedule);
		TextView txtScheduleStartTime = ViewHolder.get(convertView, R.id.txtScheduleStartTime);
		ImageView imgScheduleType = ViewHolder.get(convertView, R.id.imgScheduleType);
		TextView txtScheduleName = ViewHolder.get(convertView, R.id.txtScheduleName);
		RelativeLayout rl_scheduleDuration=ViewHolder.get(convertView, R.id.rl_scheduleDuration);
		TextView txtScheduleDuration = ViewHolder.get(convertView, R.id.txtScheduleDuration);
		if (getItem(position) != null) {
			// The map values must be a boxed Integer or Long. A missing key throws on unboxing,
			// and any other type throws ClassCastException.
			int isAllday = (Integer) ((Map<String, Object>) getItem(position)).get("isAllday");
			// 开始时间
			String startTimeStr = DateUtils.getStrTime_hm(String.valueOf(((Long)((Map<String, Object>) getItem(position)).get("startTime")).longValue()));
			long startTime=(Long)((Map<String, Object>) getItem(position)).get("startTime");
			// 结束时间
			long endTime = (Long) ((Map<String, Object>) getItem(position)).get("endTime");
			// 日程名称
			String scheduleName = (String) ((Map<String, Object>) getItem(position)).get("scheduleName");
			// 日程类型
			int scheduleType = (Integer) ((Map<String, Object>) getItem(position)).get("scheduleType");

			// Computed for every entry, though only timed rows show it.
			String durationStr = ConversionSchdeuleDuration(startTime, endTime);
			CommonUtils.LOGV("samton","resultTime = "+durationStr);
			if (isAllday == 1) {
				// 1:全天
				txtScheduleStartTime.setText("全天");
				txtScheduleStartTime.setTextColor(mContext.getResources().getColor(R.color.taskcontroller_font));
				txtScheduleName.setTextColor(mContext.getResources().getColor(R.color.taskcontroller_font));
				ly_schedule.setBackgroundColor(mContext.getResources().getColor(R.color.schedule_allday_bg));
				rl_scheduleDuration.setVisibility(View.GONE);
			} else {
				// 非全天
				txtScheduleStartTime.setText(startTimeStr);
				txtScheduleStartTime.setTextColor(mDefaultTimeColors);
				txtScheduleName.setTextColor(mDefaultNameColors);
				ly_schedule.setBackgroundDrawable(mDefaultBgState != null ? mDefaultBgState.newDrawable() : null);
				rl_scheduleDuration.setVisibility(View.VISIBLE);
			}

			if (scheduleType == 1) {
				// 会议
				imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_meeting);

			} else if (scheduleType == 2) {
				// 拜访
				imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_visit);
			} else if (scheduleType == 3) {
				// 其他
				imgScheduleType.setBackgroundResource(R.drawable.icon_schedule_other);
			}
			if (scheduleName != null && !scheduleName.equals("")) {
				txtScheduleName.setText(scheduleName);
			} else {
				txtScheduleName.setText("");
			}

			if (durationStr != null && !durationStr.equals("")) {
				txtScheduleDuration.setText(durationStr);
			} else {
				txtScheduleDuration.setText("");
			}
		}
		return convertView;
	}
	
	/**
	 * 计算日程在所选日期内的时长
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @return 时长文字，出错时为空串
	 */
	private String ConversionSchdeuleDuration(long startTime, long endTime) {
		// startTime,endTime 毫秒;
		String resultTime = "";

		StringBuilder timeResult = new StringBuilder();

		try {

			// The entry times and the day bounds are both cut to whole seconds, so the subtraction
			// below is in seconds.
			startTime = startTime / 1000;
			endTime = endTime / 1000;
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date mStartDate = sf.parse(startDate);
			Date mEndDate = sf.parse(endDate);
			long selectStartTime = mStartDate.getTime();
			long selectEndTime = mEndDate.getTime();
			selectStartTime = selectStartTime / 1000;
			selectEndTime = selectEndTime / 1000;
			CommonUtils.LOGV("samton","startTime === " + startTime + " endTime = " + endTime);
			CommonUtils.LOGV("samton","selectStartTime === " + selectStartTime
					+ " selectEndTime = " + selectEndTime);
			// 截取到所选日期范围内
			if (startTime <= selectStartTime) {

				startTime = selectStartTime;
				if (endTime > selectEndTime)
					endTime = selectEndTime;
			} else if (endTime > selectEndTime)
				endTime = selectEndTime;

			// By this point the entry has been clipped to the chosen day. A start before that
			// midnight becomes the day start, and an end after the next midnight becomes the day
			// end, so an entry spanning several days counts only the selected day's seconds.
			int duration = (int) (endTime - startTime);
			CommonUtils.LOGV("samton","selectDay duration = " + duration);

			// Worked example: 9:00 to 10:30 gives 5400 seconds, so hour is 1, minute is 30 and the
			// text is "1小时30分钟". 7200 seconds gives "2小时" because a zero part is left out, and
			// anything under 60 seconds gives an empty string. Leftover seconds are dropped.
			int hour = duration / (60 * 60);
			int minute = (duration % (60 * 60)) / 60;
			CommonUtils.LOGV("samton","hour = " + hour + " minute = " + minute);
			
				 if (hour != 0) {
				 timeResult.append(hour);
				 timeResult.append("小时");
				 }
			
				 if(minute!=0){
				 timeResult.append(minute);
				 timeResult.append("分钟");
				 }

			resultTime = timeResult.toString();

		} catch (Exception e) {
			// A parse failure or a null bound is only printed; the method then returns the empty
			// string set at the top.
			e.printStackTrace();
		}

		return resultTime;
	}

	/**
	 * Expects "year-month-day" text with numeric parts. The parts are parsed to int, so leading
	 * zeros vanish, and the end bound is the same year and month with the day number plus one.
	 * Fewer than three parts, or non-numeric parts, throw.
	 */
	public void setDate(String date) {
		selectDate = date;
		String[] dateStrings = date.split("-");
		int mYear = Integer.parseInt(dateStrings[0]);
		int mMonth = Integer.parseInt(dateStrings[1]);
		int day = Integer.parseInt(dateStrings[2]);
		startDate = mYear + "-" + mMonth + "-" + day + " 00:00:00";
		endDate = mYear + "-" + mMonth + "-" + (day + 1) + " 00:00:00";
	}

	/**
	 * Copies the entries into the adapter's own list, replacing the old ones, then redraws.
	 */
	public void setScheduleDatas(List<Map<String, Object>> data) {
		mDatas.clear();
		mDatas.addAll(data);
		CommonUtils.LOGV("samton","Size === " + mDatas.size());
		this.notifyDataSetChanged();
	}

}
