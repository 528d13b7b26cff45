package app.recorder.features.tools;

/**
 * The tools that ShowFragmentToolsActivity shows; the name travels as the "type" extra.
 */
public enum ToolType {
    BACKUP, MOBILE_LOCATOR, VOICERECORDING, CALLBLOCKER, FAQ
}
