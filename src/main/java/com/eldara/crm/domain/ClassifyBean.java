package com.eldara.crm.domain;

/**
 * One entry of a filter menu: a category on the left list or an option on the right list.
 */
public class ClassifyBean {

	private String id;
	private String name;
	/** Whether the options of this category may be picked several at a time. */
	private boolean multiSelect;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}
}
