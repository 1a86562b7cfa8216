package com.eldara.crm.domain;

/**
 * One contract signed today: its customer, who signed it and its amount.
 */
public class SigningItem {

	private String customerName;
	private String userName;
	private double money;

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
