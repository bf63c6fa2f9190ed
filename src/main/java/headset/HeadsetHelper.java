/*
 * Connects audio to a Bluetooth headset over SCO and turns the system's broadcasts into
 * HeadsetListener calls. start checks that SCO can be used, registers this receiver for SCO audio
 * changes and headset connection changes, and asks AudioManager to start SCO; stop undoes both.
 * onReceive tells the two broadcasts apart by their action and maps each recognized state change
 * to one callback. The connecting flag tracks a start that is still waiting for its first SCO
 * outcome.
 */
package headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Routes audio through a Bluetooth headset: starts SCO audio and reports its states and the
 * headset's connection to the listener.
 */
public class HeadsetHelper extends BroadcastReceiver {

    private final Context context;
    private final HeadsetListener listener;
    private final AudioManager audioManager;
    /**
     * True between a successful start and stop. It guards stop so the receiver is never
     * unregistered twice, or before it was registered.
     */
    private boolean started;
    /**
     * Set by start and cleared by the first connected, error or give-up state, so
     * onAudioUnavailable fires at most once per start.
     */
    private boolean connecting;

    public HeadsetHelper(Context context, HeadsetListener listener) {
        this.context = context;
        this.listener = listener;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * False when there is no Bluetooth adapter, it is off, or SCO audio is not available off call;
     * otherwise listens to the SCO audio state and the headset, and starts SCO.
     */
    public boolean start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !audioManager.isBluetoothScoAvailableOffCall())
            return false;
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // The receiver is registered before startBluetoothSco so that the first SCO state change
        // is not missed.
        context.registerReceiver(this, filter);
        started = true;
        connecting = true;
        audioManager.startBluetoothSco();
        return true;
    }

    public void stop() {
        if (!started)
            return;
        started = false;
        context.unregisterReceiver(this);
        audioManager.stopBluetoothSco();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For headset connection changes, only the connected and disconnected states call the
        // listener; the intermediate states are ignored.
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED)
                listener.onHeadsetConnected();
            else if (state == BluetoothProfile.STATE_DISCONNECTED)
                listener.onHeadsetDisconnected();
            return;
        }
        // A missing SCO state defaults to error, which reports onAudioConnectFailed. A missing
        // previous state defaults to disconnected.
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
        int previous = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            connecting = false;
            listener.onAudioConnected();
        } else if (state == AudioManager.SCO_AUDIO_STATE_ERROR) {
            connecting = false;
            listener.onAudioConnectFailed();
        } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
            // For example, a change from CONNECTED to DISCONNECTED means audio that was up has
            // gone down. A change from CONNECTING to DISCONNECTED while still connecting means the
            // first attempt ended without audio.
            if (previous == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                listener.onAudioDisconnected();
            } else if (connecting && previous == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                // SCO gave up without connecting: no connected headset
                connecting = false;
                listener.onAudioUnavailable();
            }
        }
    }
}
