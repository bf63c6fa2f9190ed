/*
 * Ordinals are stored in bundles, so adding or reordering constants changes what already saved
 * bundles mean.
 */
package plugin;

/**
 * What a stored bundle does; its ordinal is stored under com.zenrotro.taskernow.extra.ACTION.
 */
public enum ActionType {
    RECOGNIZE_ACTION, LANG_DETECT, BEST_MATCH, TEXT_TO_SPEECH, STOP_RECOGNIZE, GOOGLE_NOW, NOTIFY,
    NO_MATCH, RECOGNIZE_FAILED, VOICE_COMMAND
}
