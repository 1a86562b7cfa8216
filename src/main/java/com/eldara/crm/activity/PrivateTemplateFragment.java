package com.eldara.crm.activity;

/**
 * The user's own plan templates; otherwise as PublicTemplateFragment.
 */
public class PrivateTemplateFragment extends PublicTemplateFragment {

	@Override
	int templateType() {
		return 1;
	}
}
