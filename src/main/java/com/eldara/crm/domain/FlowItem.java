package com.eldara.crm.domain;

import java.io.Serializable;

/** One mobile-data package of a red packet order and how many of it are bought. */
public class FlowItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Carrier: 1 China Mobile, 2 China Unicom, 3 China Telecom. */
	private int ispType;
	private int productId;
	/** Size as the server gives it, e.g. "500M" or "1G". */
	private String flowSizeText;
	/** Size in MB. */
	private int flowSize;
	/** Price of one package, in yuan. */
	private String price;
	private int count;

	public void setIspType(int ispType) {
		this.ispType = ispType;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getFlowSizeText() {
		return flowSizeText;
	}

	public void setFlowSizeText(String flowSizeText) {
		this.flowSizeText = flowSizeText;
	}

	public void setFlowSize(int flowSize) {
		this.flowSize = flowSize;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
