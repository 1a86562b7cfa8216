package com.eldara.crm.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One department of the enterprise. TreeBuilder links the flat list from the server into a tree
 * through parentDepartId (children, parent, level, leaf). Serializable so a department can be
 * passed to the next department screen.
 */
public class DepartBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int departId;
	private String departName;
	private int enterpriseId;
	private int parentDepartId;
	private int state;
	private String summary;
	private List<DepartBean> children = new ArrayList<DepartBean>();
	private DepartBean parent;
	private int level;
	private boolean leaf;
	private int rootId;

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

	public void setEnterpriseId(int enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public int getParentDepartId() {
		return parentDepartId;
	}

	public void setParentDepartId(int parentDepartId) {
		this.parentDepartId = parentDepartId;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public List<DepartBean> getChildren() {
		return children;
	}

	public void setChildren(List<DepartBean> children) {
		this.children = children;
	}

	public void setParent(DepartBean parent) {
		this.parent = parent;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public void setRootId(int rootId) {
		this.rootId = rootId;
	}
}
