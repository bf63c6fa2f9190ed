/*
 * Rebuilds a zzgm object from a Parcel laid out as tagged fields. After taking the object's end
 * position, the loop reads each field header and stores field 2 and field 3 as strings, field 4 as
 * an int and field 5 as a boolean. Fields that never appear keep null, 0 or false. checkEnd then
 * checks the position before the object is built in field-id order.
 */
package wear.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzgm;

import safeparcel.ParcelReader;

public final class ConfigParcelCreator
        implements Parcelable.Creator {

    @Override public final Object createFromParcel(Parcel parcel) {
        int c = ParcelReader.readObjectEnd(parcel);
        String nodeKey = null;
        String marker = null;
        int command = 0;
        boolean enabled = false;
        while (parcel.dataPosition() < c) {
            int i = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(i)) {
                case 2:
                    nodeKey = ParcelReader.readString(parcel, i);
                    break;
                case 3:
                    marker = ParcelReader.readString(parcel, i);
                    break;
                case 4:
                    command = ParcelReader.readInt(parcel, i);
                    break;
                case 5:
                    enabled = ParcelReader.readBoolean(parcel, i);
                    break;
                default:
                    // Unknown ids are skipped using their header, so a parcel carrying extra
                    // fields still reads.
                    ParcelReader.skipField(parcel, i);
                    break;
            }
        }
        ParcelReader.checkEnd(parcel, c);
        return new zzgm(nodeKey, marker, command, enabled);
    }

    @Override public final Object[] newArray(int i) {
        return new zzgm[i];
    }
}
