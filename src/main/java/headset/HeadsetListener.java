/*
 * Callbacks invoked from HeadsetHelper.onReceive, one for each headset or SCO state change it
 * recognizes.
 */
package headset;

/**
 * Callbacks of HeadsetHelper: the headset's connection and its SCO audio.
 */
public interface HeadsetListener {
    void onHeadsetConnected();

    void onHeadsetDisconnected();

    void onAudioConnected();

    void onAudioConnectFailed();

    void onAudioUnavailable();

    void onAudioDisconnected();
}
