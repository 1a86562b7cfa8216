package com.eldara.crm.domain;

import com.eldara.crm.utils.Pinyin;

import java.io.Serializable;

/**
 * One colleague of the enterprise address book (or a person shown on a record). Serializable so
 * it can travel in an Intent ("contactBean"). The index flag marks the letter header rows the
 * contact list inserts, and the match fields mark the highlighted part of a search hit.
 */
public class ContactBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userInfoId;
	private String userId;
	private String userName;
	private String userNamePy;
	private int departId;
	private String departName;
	private String personImage;
	/** Not sent by the contact list request, so it stays "" and never matches a search. */
	private String mobileTel = "";
	private Pinyin sortKey;
	private Pinyin sortKeyNoSpace;
	private boolean index;
	private boolean primaryPerson;
	/** 0 no match, 1 name or pinyin match, 2 phone match. */
	private int matchMode;
	private int matchStart;
	private int matchEnd;

	public String getUserInfoId() {
		return userInfoId;
	}

	public void setUserInfoId(String userInfoId) {
		this.userInfoId = userInfoId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserNamePy(String userNamePy) {
		this.userNamePy = userNamePy;
	}

	/** The name with its spaces taken out, so "Li Lei" also matches "LiLei". */
	public String getContactNameNoSpace() {
		return userName == null ? "" : userName.replace(" ", "");
	}

	public int getDepartId() {
		return departId;
	}

	public void setDepartId(int departId) {
		this.departId = departId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getPersonImage() {
		return personImage;
	}

	public void setPersonImage(String personImage) {
		this.personImage = personImage;
	}

	public String getMobileTel() {
		return mobileTel;
	}

	public Pinyin getSortKey() {
		return sortKey;
	}

	public void setSortKey(Pinyin sortKey) {
		this.sortKey = sortKey;
	}

	public Pinyin getSortKeyNoSpace() {
		return sortKeyNoSpace;
	}

	public void setSortKeyNoSpace(Pinyin sortKeyNoSpace) {
		this.sortKeyNoSpace = sortKeyNoSpace;
	}

	public boolean isIndex() {
		return index;
	}

	public void setIndex(boolean index) {
		this.index = index;
	}

	public void setPrimaryPerson(boolean primaryPerson) {
		this.primaryPerson = primaryPerson;
	}

	public int getMatchMode() {
		return matchMode;
	}

	public void setMatchMode(int matchMode) {
		this.matchMode = matchMode;
	}

	public int getMatchStart() {
		return matchStart;
	}

	public void setMatchStart(int matchStart) {
		this.matchStart = matchStart;
	}

	public int getMatchEnd() {
		return matchEnd;
	}

	public void setMatchEnd(int matchEnd) {
		this.matchEnd = matchEnd;
	}
}
