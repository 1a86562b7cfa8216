/*
 * Serializable record of one CRM entry with plain getters and setters. Dates, ids and the sales
 * amount are kept as strings and only the state is an int, so nothing here parses or checks a
 * value. Being Serializable lets it be put in an Intent extra or a Bundle.
 */
package com.eldara.crm.domain;

import java.io.Serializable;

public class CrmBean implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable after fields are added; changing a field's
	 * type would make them fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String crmName;

	/**
	 * Plain int, 0 until set; no range of states is checked here.
	 */
	private int crmState;

	private String activityName;

	private String departName;

	private String personalUserName;

	private String startDate;

	private String endDate;

	private String createDate;
	
	private String crmId;
	
	/**
	 * Kept as text and never parsed here.
	 */
	private String salesMoney;

	public String getCrmName() {
		return crmName;
	}

	public void setCrmName(String crmName) {
		this.crmName = crmName;
	}

	public int getCrmState() {
		return crmState;
	}

	public void setCrmState(int crmState) {
		this.crmState = crmState;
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

	public String getCrmId() {
		return crmId;
	}

	public void setCrmId(String crmId) {
		this.crmId = crmId;
	}

	public String getSalesMoney() {
		return salesMoney;
	}

	public void setSalesMoney(String salesMoney) {
		this.salesMoney = salesMoney;
	}

	/** The client of a picked contact (the field sign-in takes it over with the contact). */
	private String customerId;

	/**
	 * Set separately from customerId; nothing here keeps the two in step.
	 */
	private String customerName;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
}
