package androidx.modyoIo.activity.result;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request object holding an {@link IntentSender}, an optional fill in {@link Intent}
 * and two flag values.
 */
@SuppressLint("BanParcelableUsage")
public final class IntentSenderRequest implements Parcelable {

    private final IntentSender b;
    private final Intent c;
    private final int d;
    private final int e;

    /**
     * Create a request object with an {@link IntentSender}
     *
     * @param intentSender the intent sender to launch.
     */
    IntentSenderRequest(IntentSender intentSender, Intent fillInIntent, int flagsValues,
                        int flagsMask) {
        this.b = intentSender;
        this.c = fillInIntent;
        this.d = flagsValues;
        this.e = flagsMask;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: sender, fill-in intent, then
     * the two ints. Reordering either side shifts every later field.
     */
    IntentSenderRequest(Parcel in) {
        b = in.readParcelable(IntentSender.class.getClassLoader());
        c = in.readParcelable(Intent.class.getClassLoader());
        d = in.readInt();
        e = in.readInt();
    }

    /**
     * The optional fill in intent.
     *
     * @return the optional fill in intent
     */
    public Intent a() {
        return c;
    }

    /**
     * @return the first flag value passed to the constructor
     */
    public int b() {
        return d;
    }

    /**
     * @return the second flag value passed to the constructor
     */
    public int c() {
        return e;
    }

    /**
     * The base intent sender.
     *
     * @return the intent sender to launch
     */
    public IntentSender d() {
        return b;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records a null marker, so a request without a fill-in intent reads back
        // with a null one.
        dest.writeParcelable(b, flags);
        dest.writeParcelable(c, flags);
        dest.writeInt(d);
        dest.writeInt(e);
    }

    /**
     * Pairs with the Parcel constructor. newArray only allocates, leaving every slot null.
     */
    public static final Creator<IntentSenderRequest> CREATOR = new Creator<IntentSenderRequest>() {
        @Override
        public IntentSenderRequest createFromParcel(Parcel source) {
            return new IntentSenderRequest(source);
        }

        @Override
        public IntentSenderRequest[] newArray(int size) {
            return new IntentSenderRequest[size];
        }
    };

    /**
     * Builder for an {@link IntentSenderRequest}
     */
    public static final class b_2 {
        private IntentSender a;
        private Intent b;
        private int c;
        private int d;

        /**
         * Create a builder for an {@link IntentSenderRequest}.
         *
         * @param intentSender the base intent sender to launch
         */
        public b_2(IntentSender intentSender) {
            this.a = intentSender;
        }

        /**
         * Build the {@link IntentSenderRequest}
         *
         * @return a new {@link IntentSenderRequest}
         */
        public IntentSenderRequest a() {
            // Fields never set reach the constructor as null and 0. A builder given only the
            // sender yields no fill-in intent and both ints 0.
            return new IntentSenderRequest(a, b, c, d);
        }

        /**
         * Set the optional fill in {@link Intent}.
         *
         * @param fillInIntent the optional fill in intent
         * @return the same builder instance
         */
        public b_2 b(Intent fillInIntent) {
            this.b = fillInIntent;
            return this;
        }

        /**
         * Set the two flag values.
         *
         * @return the same builder instance
         */
        public b_2 c(int values, int mask) {
            this.d = values;
            this.c = mask;
            return this;
        }
    }
}
