package wear.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.internal.zzl;

import safeparcel.ParcelReader;

/**
 * Rebuilds a zzl object from a Parcel laid out as tagged fields. The end position bounds a loop
 * that reads one header per field and dispatches on its id: field 2 is an int, fields 9 to 12 are
 * bytes, and fields 3 to 8 and 13 are strings. Fields that never appear keep null or 0, and
 * unknown ids are skipped. checkEnd verifies the read ended where expected before the constructor
 * call.
 */
public final class RecordParcelCreator
        implements Parcelable.Creator {

    @Override public final Object createFromParcel(Parcel parcel) {
        int c = ParcelReader.readObjectEnd(parcel);
        String packageName = null;
        String clazz = null;
        String actionTitle = null;
        String setText = null;
        String setContentTitle = null;
        String setContentText = null;
        String setTag = null;
        int startDelay = 0;
        byte autoCancel = 0;
        byte ongoing = 0;
        byte onlyAlertOnce = 0;
        byte headsUp = 0;
        // Fields may arrive in any order; each header carries the id and size the reads below use.
        while (parcel.dataPosition() < c) {
            int i = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(i)) {
                case 2:
                    startDelay = ParcelReader.readInt(parcel, i);
                    break;
                case 3:
                    packageName = ParcelReader.readString(parcel, i);
                    break;
                case 4:
                    clazz = ParcelReader.readString(parcel, i);
                    break;
                case 5:
                    actionTitle = ParcelReader.readString(parcel, i);
                    break;
                case 6:
                    setText = ParcelReader.readString(parcel, i);
                    break;
                case 7:
                    setContentTitle = ParcelReader.readString(parcel, i);
                    break;
                case 8:
                    setContentText = ParcelReader.readString(parcel, i);
                    break;
                case 9:
                    autoCancel = ParcelReader.readByte(parcel, i);
                    break;
                case 10:
                    ongoing = ParcelReader.readByte(parcel, i);
                    break;
                case 11:
                    onlyAlertOnce = ParcelReader.readByte(parcel, i);
                    break;
                case 12:
                    headsUp = ParcelReader.readByte(parcel, i);
                    break;
                case 13:
                    setTag = ParcelReader.readString(parcel, i);
                    break;
                default:
                    // Skipping by the header's size keeps the position aligned for the next field.
                    ParcelReader.skipField(parcel, i);
                    break;
            }
        }
        ParcelReader.checkEnd(parcel, c);
        // Arguments follow field ids 2 through 13 in order, so adding a field means updating both
        // the switch and this call.
        return new zzl(
                startDelay,
                packageName,
                clazz,
                actionTitle,
                setText,
                setContentTitle,
                setContentText,
                autoCancel,
                ongoing,
                onlyAlertOnce,
                headsUp,
                setTag);
    }

    @Override public final Object[] newArray(int i) {
        // Returns a typed array of the requested length with every slot null.
        return new zzl[i];
    }
}
