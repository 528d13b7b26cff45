package app.enums;

/**
 * The pages of the legacy tab host; the name travels as the "type" extra.
 */
public enum TabType {
    RECORDING, SETTING, MOBILE_LOCATOR, BACKUP
}
