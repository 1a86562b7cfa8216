package com.eldara.crm.activity;

/** How a page of PaymentActivity sets the title and moves to another page (0 menu .. 4 receipt). */
interface PaymentPageListener {
	void onTitleUpdate(String title);

	void onPageChange(int pageId);
}
