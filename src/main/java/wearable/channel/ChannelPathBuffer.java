/*
 * Presents the rows of a DataHolder as ChannelPathItem objects, each built from the holder,
 * position and row in createItem. The Status is built once in the constructor from a value read
 * off the holder. getPathKey supplies "path" to the ItemBuffer base.
 */
package wearable.channel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import wear.parcel.ChannelPathItem;
import wearable.buffer.ItemBuffer;
import wearable.result.ResultProvider;

public class ChannelPathBuffer extends ItemBuffer<Object> implements ResultProvider
{
    private final Status status;

    public ChannelPathBuffer(DataHolder dataHolder) {
        super(dataHolder);
        this.status = new Status(dataHolder.g());
    }

    @Override
    protected final Object createItem(int position, int row) {
        return new ChannelPathItem(this.dataHolder, position, row);
    }

    @Override
    protected final String getPathKey() {
        return "path";
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
