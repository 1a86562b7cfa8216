/*
 * Holds the logged-in user as a mutable bean: each getter returns exactly what its setter stored,
 * with no checks or derived values, and getPhone is a second reader of mobileTel. Numeric fields
 * default to 0 and strings to null until set, which for the two date fields matches their
 * 0-when-unknown rule.
 */
package com.eldara.crm.domain;

/**
 * The logged-in user as the login reply describes it, plus the name of the company chosen at
 * login. HXPreferenceUtils keeps it across starts.
 */
public class UserInfo {

	/**
	 * Kept as int here, while ContactBean holds its userInfoId and userId as Strings, so matching
	 * a contact against the current user needs a conversion.
	 */
	private int userInfoId;
	private int userId;
	private String loginName;
	private String email;
	private String mobileTel;
	private String userName;
	private String userNamePy;
	/** 1 male, 2 female. */
	private int sex;
	/** Milliseconds; 0 when unknown. */
	private long birthday;
	private String tel;
	private String job;
	private int jobState;
	private String description;
	/**
	 * A long, while DepartBean and ContactBean use int for departId: values from them widen
	 * without loss, but passing this one back needs a cast that could truncate.
	 */
	private long departId;
	private int enterpriseId;
	private String personImage;
	/** Milliseconds; 0 when unknown. */
	private long onBoardDate;
	private String selfIntroduction;
	private String companyName;

	public int getUserInfoId() {
		return userInfoId;
	}

	public void setUserInfoId(int userInfoId) {
		this.userInfoId = userInfoId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobileTel() {
		return mobileTel;
	}

	public void setMobileTel(String mobileTel) {
		this.mobileTel = mobileTel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNamePy() {
		return userNamePy;
	}

	public void setUserNamePy(String userNamePy) {
		this.userNamePy = userNamePy;
	}

	public int getSex() {
		return sex;
	}

	/**
	 * Stores any int; values other than 1 and 2 are kept as given.
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public int getJobState() {
		return jobState;
	}

	public void setJobState(int jobState) {
		this.jobState = jobState;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getDepartId() {
		return departId;
	}

	public void setDepartId(long departId) {
		this.departId = departId;
	}

	/**
	 * An int, the same type DepartBean's setEnterpriseId takes.
	 */
	public int getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(int enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public String getPersonImage() {
		return personImage;
	}

	public void setPersonImage(String personImage) {
		this.personImage = personImage;
	}

	public long getOnBoardDate() {
		return onBoardDate;
	}

	/**
	 * No range check: a negative or seconds-based value is stored as given, so callers must pass
	 * milliseconds.
	 */
	public void setOnBoardDate(long onBoardDate) {
		this.onBoardDate = onBoardDate;
	}

	public String getSelfIntroduction() {
		return selfIntroduction;
	}

	public void setSelfIntroduction(String selfIntroduction) {
		this.selfIntroduction = selfIntroduction;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/** The other version's name for getMobileTel. */
	public String getPhone() {
		// Same field as getMobileTel, so setMobileTel changes what both return.
		return mobileTel;
	}
}
