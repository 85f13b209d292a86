/*
 * Carries the notification preferences that the notification code reads: a master switch, sound,
 * vibration, lights and an optional quiet-hours range. Each getter returns what its setter last
 * stored, and a new instance has every field false or zero.
 */
package me.empirical.android.widget.belposttracker.utils;

import unnamed.SettingsListener;

/**
 * Plain settings holder. The quiet hours' start and end are seconds since midnight, so 22:00 is
 * stored as 79200.
 */
public class NotificationSettings {

    private boolean enabled;
    private boolean sound;
    private boolean vibrate;
    private boolean lights;
    private boolean quietHours;
    /**
     * A start later than the end describes a range that wraps past midnight, such as 82800 to
     * 21600 for 23:00 to 06:00; equal values give an empty range.
     */
    private int startSeconds, endSeconds;

    public int getEndSeconds() {
        return endSeconds;
    }

    public int getStartSeconds() {
        return startSeconds;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLights() {
        return lights;
    }

    public boolean isQuietHours() {
        return quietHours;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setEndSeconds(int endSeconds) {
        this.endSeconds = endSeconds;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLights(boolean lights) {
        this.lights = lights;
    }

    public void setListener(SettingsListener listener) {
    }

    public void setQuietHours(boolean quietHours) {
        this.quietHours = quietHours;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setStartSeconds(int startSeconds) {
        this.startSeconds = startSeconds;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setUnused(boolean strange){
    }
}
