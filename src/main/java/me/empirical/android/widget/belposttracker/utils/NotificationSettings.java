package me.empirical.android.widget.belposttracker.utils;

import unnamed.SettingsListener;

/**
 * Plain settings holder. isInQuietHours reads startHour and endHour as seconds since midnight, so
 * 22:00 is stored as 79200.
 */
public class NotificationSettings {

    private boolean enabled;
    private boolean sound;
    private boolean vibrate;
    private boolean lights;
    private boolean quietHours;
    private int startHour, endHour;

    public int getEndHour() {
        return endHour;
    }

    public int getStartHour() {
        return startHour;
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

    public void setEndHour(int endHour) {
        this.endHour = endHour;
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

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void setUnused(boolean strange){
    }
}
