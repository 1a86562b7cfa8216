package com.eldara.crm.widget;

/** The other version's name for RecordBottomView's voice UI callback. */
public interface VoiceRecordCallback extends RecordBottomView.OnVoiceUICallback {
}
