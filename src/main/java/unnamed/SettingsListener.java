package unnamed;

/**
 * Marker for a value that NotificationSettings takes as its listener.
 */
public interface SettingsListener {
}
