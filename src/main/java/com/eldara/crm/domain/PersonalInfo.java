package com.eldara.crm.domain;

/** The other version's name for the team owner's ContactBean (CrmTeamMemberActivity reads one). */
public class PersonalInfo extends ContactBean {

	public void setPhotoUrl(String photoUrl) {
		setPersonImage(photoUrl);
	}
}
