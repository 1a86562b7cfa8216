package com.eldara.crm.widget;

/** The other version's name for RecordBottomView's voice UI callback (FieldSignBottomView). */
public interface VoiceCallbackListener extends RecordBottomView.OnVoiceUICallback {
}
