/*
 * Rebuilds a zzi object from a Parcel laid out as tagged fields. It takes the object's end
 * position, then reads field headers until that position, storing field 2 and field 3 as bytes and
 * field 4 as a string. Unknown ids are skipped, and fields not present keep 0 or null. checkEnd
 * checks the read stopped at the end before the constructor runs.
 */
package wear.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzi;

import safeparcel.ParcelReader;

public final class ByteStringParcelCreator
        implements Parcelable.Creator {

    @Override public final Object createFromParcel(Parcel parcel) {
        int c = ParcelReader.readObjectEnd(parcel);
        byte b = 0;
        byte b2 = 0;
        String string = null;
        while (parcel.dataPosition() < c) {
            int i = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(i)) {
                case 2:
                    b2 = ParcelReader.readByte(parcel, i);
                    break;
                case 3:
                    b = ParcelReader.readByte(parcel, i);
                    break;
                case 4:
                    string = ParcelReader.readString(parcel, i);
                    break;
                default:
                    ParcelReader.skipField(parcel, i);
                    break;
            }
        }
        ParcelReader.checkEnd(parcel, c);
        // Field 2 is the first constructor argument and field 3 the second.
        return new zzi(b2, b, string);
    }

    @Override public final Object[] newArray(int i) {
        // The array is sized for the caller and its slots start as null.
        return new zzi[i];
    }
}
