/*
 * Callbacks for a wearable Channel opening or closing, and for its input or output side being
 * closed.
 */
package wearable.channel;

import com.google.android.gms.wearable.Channel;

@Deprecated
public interface ChannelEventListener
{
    void onChannelOpened(Channel channel, int input, int output);
    void onChannelClosed(Channel channel, int input, int output);
    void onInputClosed(Channel channel);
    void onOutputClosed(Channel channel, int input, int output);
}
