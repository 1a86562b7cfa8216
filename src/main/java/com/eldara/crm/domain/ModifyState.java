package com.eldara.crm.domain;

/**
 * One choosable state (id and name) of the state picker.
 */
public class ModifyState {

	private int stateId;
	private String stateName;

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
}
