/*
 * Callbacks the voice-note presenter uses to drive its screen: record-button state codes, status
 * and timer labels, waveform amplitude, visibility of panels and share-URI requests, on top of
 * CreateNoteView.
 */
package com.drarobex.notes.ui.createnote;

public interface CreateVoiceNoteView extends CreateNoteView
{
    void setAmplitude(float nGain);

    void setRecordState(int recordButtonState);

    void setStatusText(CharSequence text);

    void setControlsEnabled(boolean isEnabled);

    void setWaveformVisible(boolean isVisible);

    void setRecordVisibility(int visibility);

    void setPanelVisibility(int visibility);

    void setTimerText(CharSequence timeString);

    void getShareUris();

    void getShareUri();

}
