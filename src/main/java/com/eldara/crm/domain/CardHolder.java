/*
 * Stores one card as a Serializable bean that screens fill through setters and read through
 * getters, where several getter and setter pairs carry different names for the same field. Besides
 * the card fields it holds list-only state: four Pinyin keys for sorting and searching, and three
 * highlight counters, none of which this class computes itself.
 */
package com.eldara.crm.domain;

import com.eldara.crm.utils.Pinyin;

import java.io.Serializable;

/**
 * A business card of the card holder. Its id is userId (the list and the edit form) or cardId
 * (the detail); the other fields also go by two names, as the screens call them: userName / name,
 * mobileTel / mobile, tel / telephone, webSite / website, visitcardIco / photoPath.
 */
public class CardHolder implements Serializable {

	/**
	 * Fixed version id, so a card serialized by one screen reads back on another as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Written by both setUserId and setCardId, so the later call wins and getUserId returns
	 * whichever id was set last.
	 */
	private int userId;
	private String userName;
	private String mobileTel;
	private String tel;
	private String email;
	private String job;
	private String companyName;
	private String address;
	private String postcode;
	private String webSite;
	private String visitcardIco;
	private String groupName;
	private long createDate;
	private int contactId;
	private boolean exported;

	/** Sort and search keys of the list. */
	private Pinyin userNameKey;
	/**
	 * All four keys stay null until set, so code reading them must handle a card that was never
	 * keyed.
	 */
	private Pinyin companyNameKey;
	private Pinyin jobKey;
	private Pinyin emailKey;

	/** Search highlights of the name, the company and the job title; the list resets them to 0. */
	private int nameHighlight;
	/**
	 * Ints default to 0, so a new card already holds the value the list resets these to.
	 */
	private int companyHighlight;
	private int jobHighlight;

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	/**
	 * Same field as setUserId: a card filled from the detail reports its card id through
	 * getUserId.
	 */
	public void setCardId(int cardId) { this.userId = cardId; }
	public String getUserName() { return userName; }
	public String getName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	/**
	 * Looking for a setter by its getter's name finds nothing on these pairs; go by the field
	 * instead, e.g. getMobile reads what setMobileTel wrote.
	 */
	public String getMobile() { return mobileTel; }
	public void setMobileTel(String mobileTel) { this.mobileTel = mobileTel; }
	public String getTelephone() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getJob() { return job; }
	public void setJob(String job) { this.job = job; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getPostcode() { return postcode; }
	public void setPostcode(String postcode) { this.postcode = postcode; }
	public String getWebsite() { return webSite; }
	public void setWebSite(String webSite) { this.webSite = webSite; }
	public String getPhotoPath() { return visitcardIco; }
	public void setVisitcardIco(String visitcardIco) { this.visitcardIco = visitcardIco; }
	public void setGroupName(String groupName) { this.groupName = groupName; }
	public void setCreateDate(long createDate) { this.createDate = createDate; }
	public void setContactId(int contactId) { this.contactId = contactId; }
	public boolean isExported() { return exported; }
	public void setExported(boolean exported) { this.exported = exported; }
	public Pinyin getUserNameKey() { return userNameKey; }
	public void setUserNameKey(Pinyin userNameKey) { this.userNameKey = userNameKey; }
	public Pinyin getCompanyNameKey() { return companyNameKey; }
	public void setCompanyNameKey(Pinyin companyNameKey) { this.companyNameKey = companyNameKey; }
	public Pinyin getJobKey() { return jobKey; }
	public void setJobKey(Pinyin jobKey) { this.jobKey = jobKey; }
	public Pinyin getEmailKey() { return emailKey; }
	public void setEmailKey(Pinyin emailKey) { this.emailKey = emailKey; }
	public void setNameHighlight(int nameHighlight) { this.nameHighlight = nameHighlight; }
	public void setCompanyHighlight(int companyHighlight) { this.companyHighlight = companyHighlight; }
	public void setJobHighlight(int jobHighlight) { this.jobHighlight = jobHighlight; }
}
