package androidx.modyoIo.activity.result;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A result code together with optional result data.
 */
@SuppressLint("BanParcelableUsage")
public final class ActivityResult implements Parcelable {

    /**
     * Rebuilds instances from the layout that writeToParcel writes. newArray only allocates, so
     * every slot starts out null.
     */
    public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
        @Override
        public ActivityResult createFromParcel(Parcel parcel) {
            return new ActivityResult(parcel);
        }

        @Override
        public ActivityResult[] newArray(int size) {
            return new ActivityResult[size];
        }
    };

    private final int b;
    private final Intent c;

    /**
     * Create a new activity result. See {@link #b()} and {@link #a()} for
     * information on the meaning of the resultCode and data.
     *
     * @param resultCode The result code, as per {@link android.app.Activity#setResult(int, Intent)}.
     * @param data The data, as per {@link android.app.Activity#setResult(int, Intent)}.
     */
    @SuppressWarnings("WeakerAccess")
    public ActivityResult(int resultCode, Intent data) {
        this.b = resultCode;
        this.c = data;
    }

    @SuppressWarnings("deprecation")
    ActivityResult(Parcel in) {
        b = in.readInt();
        // A leading int of 0 marks absent data, so a null Intent reads back as null. Any other
        // value means Intent bytes follow.
        c = in.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(in);
    }

    /**
     * Create a string representation of a given resultCode suitable for logging.
     *
     * @param resultCode The result code, as per {@link android.app.Activity#setResult(int, Intent)}.
     * @return a string representation of the result code.
     */
    public static String c(int resultCode) {
        // Only the two standard codes get names. Any other value, including custom codes, prints
        // as its decimal number, e.g. 5 gives "5".
        switch (resultCode) {
            case RESULT_OK:
                return "RESULT_OK";
            case RESULT_CANCELED:
                return "RESULT_CANCELED";
            default:
                return String.valueOf(resultCode);
        }
    }

    /**
     * The data, as per {@link android.app.Activity#setResult(int, Intent)}
     *
     * @return the data. May be {@code null}
     */
    public Intent a() {
        return c;
    }

    /**
     * The result code, as per {@link android.app.Activity#setResult(int, Intent)}
     *
     * @return the result code.
     */
    public int b() {
        return b;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(b);
        // This presence marker must stay ahead of the Intent bytes and keep 0 for null, because
        // the Parcel constructor reads it first.
        dest.writeInt(c == null ? 0 : 1);
        if (c != null) {
            c.writeToParcel(dest, flags);
        }
    }

    @Override
    public String toString() {
        return "ActivityResult{"
                +
                "resultCode=" + c(b)
                +
                ", data=" + c
                +
                '}';
    }
}
