package com.eldara.crm.widget;

/** The other version's name for ClassifyInfoView's block listener. */
public interface ClassifyCallback extends ClassifyInfoView.CallBackOnClick {
}
