/*
 * Steps of a speed test run, in order. Each constant carries a consumed flag shared across the
 * whole process; next() advances one step, and a state travels through a Parcel as its name plus
 * that flag.
 */
package com.raltatia.datacollection.measurements.speed;

import android.os.Parcel;
import android.os.Parcelable;

public enum TestState implements Parcelable {

    NOT_STARTED,
    PRE_TEST_RUNNING,
    PING_RUNNING,
    DL_PREPARING,
    DL_STARTED,
    DL_RUNNING,
    UL_PREPARING,
    UL_STARTED,
    UL_RUNNING,
    JUST_COMPLETED,
    ALREADY_COMPLETED;


    public static final Creator<TestState> CREATOR = new Creator<TestState>() {

        @Override
        public TestState[] newArray(int size) {
            return new TestState[size];
        }

        @Override
        public TestState createFromParcel(Parcel source) {
            String enumName = source.readString();
            TestState enum1 = valueOf(enumName);
            // Reading a state sets consumed on the shared enum constant, which every holder of
            // that state sees.
            enum1.consumed = source.readByte() == 0x1;
            return enum1;
        }
    };
    private static final TestState[] allStates = values();
    /**
     * Held once per constant, so it is global; resetAll clears all of them.
     */
    public boolean consumed = false;


    public static void resetAll() {
        for (TestState state : allStates) {
            state.consumed = false;
        }
    }

    /**
     * Stops at ALREADY_COMPLETED, which returns itself.
     */
    TestState next() {
        return allStates[Math.min(ordinal() + 1, allStates.length - 1)];
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name());
        dest.writeByte(this.consumed ? (byte) 1 : 0);
    }
}
