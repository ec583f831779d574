/*
 * Gson target for the time slot answer: a status code and message, then a payload with two lists,
 * the tables to meet at and the free slots. The slot and table types also write themselves to a
 * Parcel and read themselves back in the same field order, so they can travel inside an Intent or
 * Bundle.
 */
package com.brilator.Models.timeSlot;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of GetTimeSlotApi (Gson): the free time slots of an event and the tables to meet at.
 * Slots and tables are Parcelable, so they can be handed to the picker in an intent.
 */
public class TimeSlotResponse {

    /**
     * The envelope keys are capitalised in the JSON, hence the explicit names; the payload keys
     * below match the field names as written.
     */
    @SerializedName("Code")
    private int code;

    @SerializedName("Message")
    private String message;

    @SerializedName("Payload")
    private Payload payload;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        /**
         * An absent key keeps the empty list, but an explicit JSON null replaces it with null.
         */
        private ArrayList<TableOption> table_option = new ArrayList<>();
        private ArrayList<TimeSlot> timeSlots = new ArrayList<>();

        public ArrayList<TableOption> getTable_option() {
            return table_option;
        }

        public ArrayList<TimeSlot> getTimeSlots() {
            return timeSlots;
        }
    }

    /** A free time slot: its id and its time text. */
    public static class TimeSlot implements Parcelable {
        /**
         * The only constructor takes a Parcel, so Gson creates this object without running
         * constructors or field initialisers; a key missing from the JSON leaves the field null
         * rather than "".
         */
        private String id = "";
        private String time = "";

        public String getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        protected TimeSlot(Parcel in) {
            // Fields are read in the order writeToParcel writes them, id then time; reordering
            // either side alone swaps the two values.
            id = in.readString();
            time = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(time);
        }

        @Override
        public int describeContents() {
            // 0 because only strings are written, no file descriptors.
            return 0;
        }

        /**
         * Android finds this field by the name CREATOR when it rebuilds the object from a Parcel;
         * newArray supplies the typed array for parcelled lists.
         */
        public static final Creator<TimeSlot> CREATOR = new Creator<TimeSlot>() {
            @Override
            public TimeSlot createFromParcel(Parcel in) {
                return new TimeSlot(in);
            }

            @Override
            public TimeSlot[] newArray(int size) {
                return new TimeSlot[size];
            }
        };
    }

    /** A table to meet at: its id and its name. */
    public static class TableOption implements Parcelable {
        private String id = "";
        private String name = "";

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        protected TableOption(Parcel in) {
            // Same order rule as TimeSlot: id first, then name.
            id = in.readString();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TableOption> CREATOR = new Creator<TableOption>() {
            @Override
            public TableOption createFromParcel(Parcel in) {
                return new TableOption(in);
            }

            @Override
            public TableOption[] newArray(int size) {
                return new TableOption[size];
            }
        };
    }
}
