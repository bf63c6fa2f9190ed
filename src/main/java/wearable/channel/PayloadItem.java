/*
 * Pairs a byte-array payload with a string label for its implementers.
 */
package wearable.channel;

public interface PayloadItem
{
    byte[] getPayload();

    String getLabel();
}
