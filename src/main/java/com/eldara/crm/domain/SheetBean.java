/*
 * Describes one configurable form column: its naming, a type id, int flags for edit, show and
 * required rules, ordering data, a value of any type, and optional option and regex data. The
 * flags are ints, so callers decide which value means on. Sorting compares orderNum only, so every
 * bean in a sorted list needs it set.
 */
package com.eldara.crm.domain;

import android.util.SparseArray;

public class SheetBean implements Comparable<SheetBean>{
	private long showColumnId;
	private String columnName;// 栏位名称
	private String columnNameTitle;
	private int columnType;// 栏位类别ID
	private int isCanEdit;// 是否可编辑
	private int isCanModify;// 是否可以修改
	private int isShow;// 是否显示
	private int isNotnull;// 是否非空
	private int isNeed;// 是否必填
	/**
	 * Boxed Integer that stays null until setOrderNum is called; compareTo relies on it.
	 */
	private Integer orderNum;
	private long columnPosition;//栏位位置
	/**
	 * Object, so any type fits; nothing here checks it against columnType.
	 */
	private Object value;//值
	private int isUsage;
	/**
	 * Maps int keys to option text.
	 */
	private SparseArray<String> optionInfo;//字典数据
	private String regularDictName;//正则表达式
	
	public long getShowColumnId() {
		return showColumnId;
	}
	public void setShowColumnId(long showColumnId) {
		this.showColumnId = showColumnId;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getColumnNameTitle() {
		return columnNameTitle;
	}
	public void setColumnNameTitle(String columnNameTitle) {
		this.columnNameTitle = columnNameTitle;
	}
	public int getColumnType() {
		return columnType;
	}
	public void setColumnType(int columnType) {
		this.columnType = columnType;
	}

	public int getIsShow() {
		return isShow;
	}
	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}
	public int getIsNotnull() {
		return isNotnull;
	}
	public void setIsNotnull(int isNotnull) {
		this.isNotnull = isNotnull;
	}
	public int getIsNeed() {
		return isNeed;
	}
	public void setIsNeed(int isNeed) {
		this.isNeed = isNeed;
	}
	public Integer getOrderNum() {
		return orderNum;
	}
	/**
	 * Takes an int, so orderNum can be set but never reset to null.
	 */
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public long getColumnPosition() {
		return columnPosition;
	}
	public void setColumnPosition(long position) {
		this.columnPosition = position;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	public int getIsUsage() {
		return isUsage;
	}
	public void setIsUsage(int isUsage) {
		this.isUsage = isUsage;
	}
	public SparseArray<String> getOptionInfo() {
		return optionInfo;
	}
	public void setOptionInfo(SparseArray<String> optionInfo) {
		this.optionInfo = optionInfo;
	}
	public int getIsCanEdit() {
		return isCanEdit;
	}
	public void setIsCanEdit(int isCanEdit) {
		this.isCanEdit = isCanEdit;
	}
	/**
	 * Ascending by orderNum: 3 against 5 gives a negative result, so 3 sorts first. Equal numbers
	 * give 0, and Collections.sort keeps such beans in their input order.
	 */
	@Override
	public int compareTo(SheetBean another) {
		return this.getOrderNum().compareTo(another.getOrderNum());
	}
	public int getIsCanModify() {
		return isCanModify;
	}
	public void setIsCanModify(int isCanModify) {
		this.isCanModify = isCanModify;
	}
	public String getRegularDictName() {
		return regularDictName;
	}
	public void setRegularDictName(String regularDictName) {
		this.regularDictName = regularDictName;
	}
}
