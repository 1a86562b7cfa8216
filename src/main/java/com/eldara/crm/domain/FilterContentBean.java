package com.eldara.crm.domain;

/**
 * One chosen filter shown as a chip: the category name and option text, and their positions in
 * the left and right lists.
 */
public class FilterContentBean {

	private String leftString;
	private String rightString;
	private int leftPosition;
	private int rightPosition;

	public String getLeftString() {
		return leftString;
	}

	public void setLeftString(String leftString) {
		this.leftString = leftString;
	}

	public String getRightString() {
		return rightString;
	}

	public void setRightString(String rightString) {
		this.rightString = rightString;
	}

	public int getLeftPosition() {
		return leftPosition;
	}

	public void setLeftPosition(int leftPosition) {
		this.leftPosition = leftPosition;
	}

	public int getRightPosition() {
		return rightPosition;
	}

	public void setRightPosition(int rightPosition) {
		this.rightPosition = rightPosition;
	}
}
