/*
 * Draws a calendar grid as a custom View, either a six-row month or a one-row week, and turns taps
 * and vertical swipes into callbacks. fillDate (month) and singleFillDate (week) rebuild the rows
 * array of Row and Cell objects from the static mShowDate. They tag each Cell with a State and a
 * schedule-dot flag, and return the first and last visible dates joined by a space. onDraw paints
 * each cell using sizes set in onSizeChanged. A tap moves mShowDate, calls clickDate and refills;
 * a swipe switches CalendarShowMode and TOTAL_ROW and reports to OnFingerListener, while the slide
 * methods move mShowDate by a month or a week and refill.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.eldara.crm.R;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.CustomDate;
import com.eldara.crm.utils.DateUtils;

public class CalendarCard extends View {
	/**
	 * Columns per row; Row sizes its cells array from this value when constructed, so a change
	 * affects only rows built afterwards.
	 */
	private int								TOTAL_COL	= 7;
	/**
	 * Grid rows: onTouchEvent sets 6 for month mode and 1 for week mode, and both fill methods
	 * allocate rows with this length.
	 */
	private int								TOTAL_ROW	= 6;
	private int								mViewWidth;
	private int								mViewHeight;
	/**
	 * Column width, the view width divided by TOTAL_COL; mCellColSpace is the row height, 0.65 of
	 * it.
	 */
	private int								mCellSpace;
	private int								mCellColSpace;
	private boolean callBackCellSpace;
	private Paint							mCirclePaint;
	private Paint							mCirclePaintFlag;
	private Paint							mTextPaint;
	private Row[]							rows		= new Row[TOTAL_ROW];
	private Context							mContext;
	/**
	 * Static, so every CalendarCard instance reads and moves this same date.
	 */
	private static CustomDate			    mShowDate;										// 自定义的日历
	private OnCellClickListener				mCellClickListener;
	private OnFingerListener				mFingerListener;
	/**
	 * Copy of the last tapped cell; each fill resets it to null.
	 */
	private Cell							mClickCell;
	private float							mDownX;
	private float							mDownY;
	/**
	 * Largest movement on each axis, in pixels, for which a touch still counts as a tap rather
	 * than a swipe.
	 */
	private int								touchSlop;
	/**
	 * Indexed by grid position, so the month list needs an entry for each of the TOTAL_ROW *
	 * TOTAL_COL positions; an entry equal to "1" draws a dot.
	 */
	private String[] scheduleMultFlagList;   //接收的日程标记数组
	private String[] scheduleSingleFlagList; //接收的日程标记数组
	private int CalendarShowMode = 0; //月模式为0，周模式为1
	private String scheduleFlag = "";
	
	/**
	 * Chosen per cell by the fill methods and mapped to a text colour in Cell.drawSelf; TODAY also
	 * gets a filled circle.
	 */
	enum State {
		TODAY, CURRENT_MONTH_DAY, PAST_MONTH_DAY, NEXT_MONTH_DAY, UNREACH_DAY,SELECT_MONTH_DAY
	};

	public CalendarCard(Context context) {
		super(context);
		init(context);
	}

	public CalendarCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CalendarCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The only constructor that sets the listeners, and it stores them before init so the first
	 * initScheduleFlag call can reach the listener.
	 */
	public CalendarCard(Context context, OnCellClickListener listener,OnFingerListener fingerListener) {
		super(context);
		this.mCellClickListener = listener;
		this.mFingerListener = fingerListener;
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mCirclePaint.setColor(getResources().getColor(R.color.schedule_currentday_circle_bg));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mCirclePaintFlag = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaintFlag.setStyle(Paint.Style.FILL);
		mCirclePaintFlag.setColor(getResources().getColor(R.color.Grey));
		initDate();
	}
	/**
	 * 日期点击与切换的回调接口
	 * 
	 */
	public interface OnCellClickListener {
		void clickDate(CustomDate date); // 回调点击的日期
		void changeDate(CustomDate date); // 回调滑动ViewPager改变的日期
		/**
		 * Receives the "first last" date range string returned by the first fillDate.
		 */
		void initScheduleFlag(String scheduleFlagList); // 回调初始化时显示的日期范围
	}
	/**
	 * activity的手势滑动接口
	 * 
	 */
	public interface OnFingerListener {
		/**
		 * Called after every swipe with the mode (0 month, 1 week), TOTAL_COL, TOTAL_ROW and the
		 * row height mCellColSpace.
		 */
		void changeCalendarMode(int currMode ,int mTOTOL_COL,int mTOTOL_ROW,int mCellSpace); // 回调切换的月视图或者周视图
	}

	/**
	 * One grid row; drawCells skips any null cell.
	 */
	class Row {
		public Cell[] cells = new Cell[TOTAL_COL];
		public int row;

		Row(int row) {
			this.row = row;
		}

		public void drawCells(Canvas canvas) {

			for (int i = 0; i < cells.length; i++) {
				if (cells[i] != null) {
					cells[i].drawSelf(canvas);
				}

			}

		}

	}

	/**
	 * Replaces the shared date with a new CustomDate and builds the month grid; run from init and
	 * from retSetCurrentDay.
	 */
	private void initDate() {
	//获取当前日期
			mShowDate = new CustomDate();
			// The listener is only set by the listener constructor, so it may still be null here.
			String range = fillDate();
			if (mCellClickListener != null) {
				mCellClickListener.initScheduleFlag(range);
			}
	}
	/**
	 * 周模式的填充日期
	 * @return
	 */
	public String singleFillDate() {
		for (Row row : rows) {
		}
		rows = new Row[TOTAL_ROW];
		mClickCell = null;
		int monthDay = DateUtils.getCurrentMonthDay(); // 今天
		int lastMonthDays = DateUtils.getMonthDays(mShowDate.year, (mShowDate.month - 1)); // 上月天数

		int currentMonthDays = DateUtils.getMonthDays(mShowDate.year, mShowDate.month); // 本月天数
		// Column of the shown date within its week; the shown day lands at this position.
		int selectDayWeek = DateUtils.getWeekDayFromDate(mShowDate.year, mShowDate.month,mShowDate.day);
		
		boolean isCurrentMonth = false;
		if (DateUtils.isCurrentMonth(mShowDate)) {
			isCurrentMonth = true;
		}
		int selectday = mShowDate.day; // 选择的日期
		Log.v("samton", "selectday = " + selectday);
		Log.v("samton", "monthday = " + monthDay);
		
		for (int j = 0; j < TOTAL_ROW; j++) {
			rows[j] = new Row(j);
			for (int i = 0; i < TOTAL_COL; i++) {
				int position = i + TOTAL_COL * j;
				
				boolean haveFlag = false;   // 默认无日程标记
				if(scheduleSingleFlagList != null){
					if(scheduleSingleFlagList[position].equals("1")){
						haveFlag = true; 
					}else{
						haveFlag = false; 
					}
				}
				// Position offset from the shown day: with selectday 10 and selectDayWeek 3,
				// positions 0 to 6 give 7, 8, 9, 10, 11, 12, 13.
				int value = selectday - (selectDayWeek - position); //去当前周的其他天的date值
				if (value > 0) {
					//用于判断当前周会不会跳到下面一月或者上一月
					if(value<selectday){ //这里引用value与selectday作比较是因为value都是从第一个开始到下一个所以value与selectday比较就知道第几个和哪月
						rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(mShowDate, value),
								State.CURRENT_MONTH_DAY,haveFlag,i,j);
					}
					else if (value == selectday) { // 若是点击当天
						Log.v("samton", "value = " + value);
						if (isCurrentMonth && value == monthDay) {
							rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(mShowDate, value), State.TODAY,haveFlag,i,j);
						} else {
							rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(mShowDate, value), State.SELECT_MONTH_DAY,haveFlag,i,j);
						}
					}
					else if (value > selectday) {
						// Overflow wraps into next month: day 29 of a 30-day month at column 2
						// gives 33 at position 6, shown as the 3rd.
						if (value > currentMonthDays) {
							value = value - currentMonthDays;
							rows[j].cells[i] = new Cell(new CustomDate(mShowDate.year, mShowDate.month + 1, value),State.NEXT_MONTH_DAY,haveFlag,i,j);// 下个月时间
							
						} else {
							rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(mShowDate, value),State.UNREACH_DAY,haveFlag,i,j);// 具体某一天时间
						}
					}
				} else {
					// Zero or negative values count back from the previous month's end: with 31
					// days there, 0 gives the 31st and -2 the 29th.
					value = Math.abs(value);
					value = lastMonthDays - value;
					rows[j].cells[i] = new Cell(new CustomDate(mShowDate.year, mShowDate.month - 1, value),State.PAST_MONTH_DAY,haveFlag,i,j);// 上个月的时间递减
				}
			}

		}
		mCellClickListener.changeDate(mShowDate);
		// Returns the first and last cell dates joined by a space.
		String data = String.valueOf(rows[0].cells[0].date.toString());
		String endData = rows[TOTAL_ROW - 1].cells[TOTAL_COL - 1].date.toString();
		return data+" "+endData;
	}
	/**
	 * 月模式的填入日期
	 * @return
	 */
	public String fillDate() {
		for (Row row : rows) {
		}
		CommonUtils.LOGV("samton", "row ==== ++++ " + TOTAL_ROW);
		rows = new Row[TOTAL_ROW];
		mClickCell = null;
		int monthDay = DateUtils.getCurrentMonthDay(); // 今天
		int lastMonthDays = DateUtils.getMonthDays(mShowDate.year, (mShowDate.month - 1)); // 上月天数

		int currentMonthDays = DateUtils.getMonthDays(mShowDate.year, mShowDate.month); // 本月天数
		// Grid offset of the 1st: positions before it hold the previous month, and the month's
		// days follow from it in order.
		int firstDayWeek = DateUtils.getWeekDayFromDate(mShowDate.year, mShowDate.month);
		Log.v("samton", "firstDayWeek === " + firstDayWeek);
		boolean isCurrentMonth = false;
		if (DateUtils.isCurrentMonth(mShowDate)) {
			isCurrentMonth = true;
		}
		int day = 0;
		int selectday = mShowDate.day; // 选择的日期
		CommonUtils.LOGV("samton", "selectDay = " + mShowDate.day);
		for (int j = 0; j < TOTAL_ROW; j++) {
			rows[j] = new Row(j);
			for (int i = 0; i < TOTAL_COL; i++) {

				int position = i + TOTAL_COL * j;
				
				boolean haveFlag = false;   // 默认无日程标记
				if(scheduleMultFlagList != null){
					if(scheduleMultFlagList[position].equals("1")){
						haveFlag = true; 
					}else{
						haveFlag = false; 
					}
				}
				
				// With firstDayWeek 3 and 30 days, positions 3 to 32 get days 1 to 30 and
				// positions 33 onward get the next month.
				if (position >= firstDayWeek && position < firstDayWeek + currentMonthDays) {

					day++;
					rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(mShowDate, day),
							State.CURRENT_MONTH_DAY,haveFlag,i,j);
					// Later checks overwrite earlier ones, so TODAY beats the selection, and days
					// after today become UNREACH_DAY unless selected. In a month other than the
					// current one every day stays CURRENT_MONTH_DAY.
					if (isCurrentMonth && day == selectday) { // 选中的日期
						rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(mShowDate, day), State.SELECT_MONTH_DAY,haveFlag,i,j);
					}
					if (isCurrentMonth && day == monthDay) { // 今天
						rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(mShowDate, day), State.TODAY,haveFlag,i,j);
					}
					if (isCurrentMonth && day > monthDay && day != selectday) { // 本日之后的
						rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(mShowDate, day),State.UNREACH_DAY,haveFlag,i,j);
					}  
				} else if (position < firstDayWeek) {// 前一个月
					// Counts back from the previous month's end: with firstDayWeek 3 and 31 days
					// there, positions 0, 1, 2 get 29, 30, 31.
					rows[j].cells[i] = new Cell(new CustomDate(mShowDate.year, mShowDate.month - 1, lastMonthDays
							- (firstDayWeek - position - 1)), State.PAST_MONTH_DAY,haveFlag,i,j);
				} else if (position >= firstDayWeek + currentMonthDays) { // 下一个月
					// First position past the month gets day 1: with firstDayWeek 3 and 30 days,
					// position 33 gives 33 - 3 - 30 + 1 = 1.
					rows[j].cells[i] = new Cell(new CustomDate(mShowDate.year, mShowDate.month + 1, position 
							- firstDayWeek - currentMonthDays + 1), State.NEXT_MONTH_DAY,haveFlag,i,j);
				}

			}
		}
		if (mCellClickListener != null) {
			mCellClickListener.changeDate(mShowDate);
		}
		String data = String.valueOf(rows[0].cells[0].date.toString());
		String endData = rows[TOTAL_ROW - 1].cells[TOTAL_COL - 1].date.toString();
		return data+" "+endData;
	}

	/**
	 * One drawable day: its date, State, schedule flag, and grid column and row, which set where
	 * it is drawn.
	 */
	class Cell {
		public CustomDate	date;
		public State		state;
		public int col;
		public int row;
		public boolean flag;

		public Cell(CustomDate date, State state, boolean flag,int col,int row) {
			this.date = date;
			this.state = state;
			this.flag = flag;
			this.col = col;
			this.row = row;
		}

		public void drawSelf(Canvas canvas) {
			switch (state) {
			case TODAY: // 今天
				mTextPaint.setColor(Color.parseColor("#fffffe"));
				// Filled circle centred in the cell with radius a third of the row height, behind
				// the white day number.
				canvas.drawCircle((float) ((col + 0.5) * mCellSpace),(float) ((row + 0.5) * mCellColSpace),mCellColSpace / 3, mCirclePaint); //画个圆形色环
				break;
			case CURRENT_MONTH_DAY:
				mTextPaint.setColor(mContext.getResources().getColor(R.color.classify_font));
				break;
			case PAST_MONTH_DAY: // 过去一个月
				mTextPaint.setColor(Color.GRAY);
				break;
			case NEXT_MONTH_DAY: // 下个月
				mTextPaint.setColor(Color.GRAY);
				break;
			case UNREACH_DAY:
				mTextPaint.setColor(mContext.getResources().getColor(R.color.classify_font));
				break;
			case SELECT_MONTH_DAY: // 选中的日期
				CommonUtils.LOGV("samton", "SELECT_MONTH_DAY === ");
				mTextPaint.setColor(mContext.getResources().getColor(R.color.taskcontroller_font));
				break;
			default:
				break;

			}

			String content = date.day + "";
			// Centres the number horizontally: half a column past the cell's left edge, minus half
			// the text width.
			float textX = (float) ((col+0.5)*mCellSpace - mTextPaint.measureText(content)/2); //文字居中
			// Places the baseline three-quarters down the row, lifted by half the width of the
			// first digit.
			float textY = (float) ((row+0.75)*mCellColSpace - mTextPaint.measureText(content,0,1)/2);
			canvas.drawText(date.day + "", textX,textY, mTextPaint);
			if(flag){
				// Schedule dot of radius 4 on the cell's bottom edge, centred horizontally.
				canvas.drawCircle((float) ((col+0.5)*mCellSpace), (row+1)*mCellColSpace,4,mCirclePaintFlag);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < TOTAL_ROW; i++) {
			if (rows[i] != null) {
				rows[i].drawCells(canvas);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.mViewWidth = w;
		this.mViewHeight = h;
		// Example: a 700-pixel width gives columns of 100, rows of 65 and a text size of 85 / 3 =
		// 28.
		this.mCellSpace = mViewWidth / TOTAL_COL;
		
		if(!callBackCellSpace){
			callBackCellSpace = true;
		}
		mCellColSpace = (int) (mCellSpace * 0.65);
		int TEXT_SIZE_COL = (int) (mCellSpace * 0.85); // 这里直接调整了
		mTextPaint.setTextSize((TEXT_SIZE_COL/3));
		// Height is derived from the row height, e.g. 65 * 6 = 390 in month mode, not taken from
		// h.
		mViewHeight = mCellColSpace * TOTAL_ROW;
		
	}
	public int getColumns() {
		return TOTAL_COL;
	}
	public int getRows() {
		return TOTAL_ROW;
	}
	/**
	 * Stores the value only; the grid is rebuilt with it at the next fill.
	 */
	public void setColumns(int columns) {
		this.TOTAL_COL = columns;	
	}
	public void setRows(int rows) {
		this.TOTAL_ROW = rows;	
	}
	public void setCalendarShowMode(int mode) {
		this.CalendarShowMode = mode;	
	}
	/**
	 * Consumes every event and keeps the grandparent view from intercepting until the finger
	 * lifts, so swipes reach this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			getParent().getParent().requestDisallowInterceptTouchEvent(true);
			break;
		
		case MotionEvent.ACTION_UP:
			float disX = event.getX() - mDownX;
			float disY = event.getY() - mDownY;
			// Both axes under the slop count as a tap; the cell comes from the down point, e.g. x
			// 250, y 140 with 100 by 65 cells gives column 2, row 2.
			if (Math.abs(disX) < touchSlop && Math.abs(disY) < touchSlop) {
				int col = (int) (mDownX / mCellSpace);
				int row = (int) (mDownY / mCellColSpace);
				measureClickCell(col, row,CalendarShowMode);
			}else{
				Log.v("samton", "changeCalendarMode +++ ");
				// A downward swipe selects month mode and an upward one selects week mode; a swipe
				// already matching the mode changes nothing.
				if(disY > 0 && CalendarShowMode != 0){
					CalendarShowMode = 0;
					TOTAL_ROW = 6;
				}else if(disY < 0 && CalendarShowMode != 1){
					CalendarShowMode = 1;
					TOTAL_ROW = 1;
				}
				mClickCell = null;
				// Fires for any non-tap gesture, even when the mode did not change.
				mFingerListener.changeCalendarMode(CalendarShowMode,TOTAL_COL,TOTAL_ROW,mCellColSpace);
			}

			getParent().getParent().requestDisallowInterceptTouchEvent(false);
			break;
			
		default:
			getParent().getParent().requestDisallowInterceptTouchEvent(true);
			break;
		}
		return true;
	}
	/**
	 * 返回当前日历
	 */
	public void retSetCurrentDay() {
		// Clears the shared date so initDate creates a new one, then redraws in month mode.
		this.CalendarShowMode = 0;
		if(mShowDate != null){
			mShowDate = null;
		}
		initDate();
		invalidate();
	}

	private void measureClickCell(int col, int row ,int showMode) {

		// Taps past the last column or row are ignored.
		if (col >= TOTAL_COL || row >= TOTAL_ROW)
			return;
			if (mClickCell != null) {
				// Puts the saved copy of the previous tapped cell back into its grid slot.
				rows[mClickCell.row].cells[mClickCell.col] = mClickCell;
			}
			//这里判断执行刷新的先后的原因是，先清空在执行数值刷新
			if (rows[row] != null) {
				// Grey cells from the previous or next month ignore taps.
				if (rows[row].cells[col].state == State.NEXT_MONTH_DAY
				|| rows[row].cells[col].state == State.PAST_MONTH_DAY) {
				}
				else {
					mClickCell = new Cell(rows[row].cells[col].date, rows[row].cells[col].state,rows[row].cells[col].flag,rows[row].cells[col].col,rows[row].cells[col].row);
					CustomDate cd = rows[row].cells[col].date;
					// Sets the week field on the tapped cell's own date object, then makes it the
					// new shared date.
					cd.week = col;
					mShowDate =CustomDate.modifiDayForObject(cd, cd.getDay());
					// The listener must see the click before the refill, which rebuilds every cell
					// and clears mClickCell.
					mCellClickListener.clickDate(cd);
					if(showMode == 0){
						//重点注意点击回调接口必须标前,刷新放后
						update();
					}else if(showMode == 1){
						singleUpdate();
					}
				}
			}
	}
	
	public String leftSlide(){
		 // Moves back one month, wrapping January to December of the year before; only year and
		 // month change before the refill.
		 if (mShowDate.month == 1) {
			mShowDate.month = 12;
			mShowDate.year -= 1;
		}else {
			mShowDate.month -= 1;
		} 
		 return fillDate();
	}
	
	public String rightSlide(){
		if (mShowDate.month == 12) {
			mShowDate.month = 1;
			mShowDate.year += 1;
		} else {
			mShowDate.month += 1;
		}
		return fillDate();
	}
	
	public String singleleftSlide(){
		Log.v("samton", "leftSlid day = " + mShowDate.day);
		// A week back: day 3 gives -4, so in March it becomes February 28 - 4 = 24.
		int value = mShowDate.day - 7;
		if(value <= 0){
			if (mShowDate.month == 1) {
				mShowDate.month = 12;
				mShowDate.year -= 1;
			}else {
				mShowDate.month -= 1;
			} 
			// Read after the month is decremented, so this is the earlier month's length.
			int lastMonthDays =  DateUtils.getMonthDays(mShowDate.year, mShowDate.month);
			mShowDate.day = lastMonthDays - Math.abs(value);
		}else{
			mShowDate.day = value; 
		}
		
		return singleFillDate();
	}
	
	public String singlerightSlide(){
		
		int value = mShowDate.day + 7;
		// Read before the month changes, so the overflow is measured against the month being left:
		// day 28 in a 30-day month becomes the 5th.
		int currentMonthDays = DateUtils.getMonthDays(mShowDate.year, mShowDate.month);
		if(value>currentMonthDays){
			if (mShowDate.month == 12) {
				mShowDate.month = 1;
				mShowDate.year += 1;
			} else {
				mShowDate.month += 1;
			}
			mShowDate.day = value-currentMonthDays;
		}
		else{
			mShowDate.day =  value;
		}
		
		return singleFillDate();
	}
	/**
	 * 月模式的更新
	 */
	public void update(){
		// Rebuilds the month grid, then requests a redraw so onDraw paints the new cells.
		this.fillDate();
		this.invalidate();
	}
	/**
	 * 周模式的更新
	 */
	public void singleUpdate(){
		this.singleFillDate();
		this.invalidate();
	}
	
	/**
	 * Only stores the flags; they show at the next fill, and any mode other than 0 or 1 updates
	 * neither list.
	 */
	public void setScheduleFlags(String scheduleFlag,int showMode){
		CommonUtils.LOGV("samton", "scheduleFlag === " + scheduleFlag);
		this.scheduleFlag = scheduleFlag;
		if(showMode ==0){
			scheduleMultFlagList = this.scheduleFlag.split(",");
		}else if(showMode ==1){
			scheduleSingleFlagList = this.scheduleFlag.split(",");
		}
	}
}
