/*
 * A plain Serializable property holder: each getter returns exactly what its setter stored, with
 * no defaults beyond Java's (0 for ints, null for strings), and readPrivilege and
 * downloadPrivilege can be set but not read back through this class.
 */
package com.eldara.crm.domain;

import java.io.Serializable;

/**
 * One entry of the knowledge repository: a folder (no attachmentPath) or a file. Serializable so
 * it can be passed to the detail screen.
 */
public class RepositoryBean implements Serializable {

	/**
	 * Fixed version id, so a bean serialized into an Intent extra deserializes on the receiving
	 * screen as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int repositoryId;
	private String repositoryName;
	/** Number of entries in a folder. */
	private int typeCount;
	private String knowledgeId;
	private String attachmentPath;
	private String createUserName;
	/**
	 * Kept as a String, stored and returned unchanged, so any date formatting is left to the code
	 * that sets it.
	 */
	private String createDate;
	private int readPrivilege;
	private int downloadPrivilege;

	public int getRepositoryId() {
		return repositoryId;
	}

	public void setRepositoryId(int repositoryId) {
		this.repositoryId = repositoryId;
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public int getTypeCount() {
		return typeCount;
	}

	public void setTypeCount(int typeCount) {
		this.typeCount = typeCount;
	}

	public String getKnowledgeId() {
		return knowledgeId;
	}

	public void setKnowledgeId(String knowledgeId) {
		this.knowledgeId = knowledgeId;
	}

	/**
	 * Returns null for an entry built without setAttachmentPath, which is the folder case.
	 */
	public String getAttachmentPath() {
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setReadPrivilege(int readPrivilege) {
		this.readPrivilege = readPrivilege;
	}

	public void setDownloadPrivilege(int downloadPrivilege) {
		this.downloadPrivilege = downloadPrivilege;
	}
}
