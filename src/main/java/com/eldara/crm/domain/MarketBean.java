/*
 * Serializable record of one marketing activity, shaped like CrmBean but without the sales and
 * customer fields. Dates and the id are strings and the state is an int, with no parsing or
 * checks.
 */
package com.eldara.crm.domain;

import java.io.Serializable;

public class MarketBean implements Serializable{

	/**
	 * Fixed at 1, so copies serialized before a field is added can still be read.
	 */
	private static final long serialVersionUID = 1L;
	
	private String marketName;
	
	/**
	 * 0 until set; any int is accepted.
	 */
	private int marketState;
	
	
	private String activityName;
	
	private String departName;
	
	private String personalUserName;
	
	private String startDate;
	
	private String endDate;
	
	/**
	 * Creation date as text, in whatever format the caller supplies.
	 */
	private String createDate;
	
	/**
	 * Id kept as a string and returned exactly as given.
	 */
	private String marketActivityId;

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public int getMarketState() {
		return marketState;
	}

	public void setMarketState(int marketState) {
		this.marketState = marketState;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getPersonalUserName() {
		return personalUserName;
	}

	public void setPersonalUserName(String personalUserName) {
		this.personalUserName = personalUserName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getMarketActivityId() {
		return marketActivityId;
	}

	public void setMarketActivityId(String marketActivityId) {
		this.marketActivityId = marketActivityId;
	}
	
	
}
