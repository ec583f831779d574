/*
 * Carries an uploaded card in two ways: Gson fills its fifteen text fields through the private
 * no-argument constructor, and Android's Parcel copies them between screens. writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. With no setters, a card is read-only once built.
 */
package com.brilator.Models.businessCards;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An uploaded business card as the server lists it (read with Gson), handed to
 * EditBusinessCardDetailActivity as a Parcelable. email_date "0000-00-00" means no date was set.
 */
public class BusinessCardModel implements Parcelable {
    private String id;
    private String attending_event;
    private String delegate_name;
    private String org_name;
    private String email;
    private String mobile;
    private String designaion;
    private String location;
    private String remarks;
    private String email_date;
    private String card_image;
    private String country_id;
    private String action;
    private String category;
    private String template;

    /** For Gson. */
    private BusinessCardModel() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; a field added or moved on one side only
     * shifts every later value, e.g. swapping email and mobile here would put the phone number
     * into email.
     */
    protected BusinessCardModel(Parcel in) {
        id = in.readString();
        attending_event = in.readString();
        delegate_name = in.readString();
        org_name = in.readString();
        email = in.readString();
        mobile = in.readString();
        designaion = in.readString();
        location = in.readString();
        remarks = in.readString();
        email_date = in.readString();
        card_image = in.readString();
        country_id = in.readString();
        action = in.readString();
        category = in.readString();
        template = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives null back, so a field the server left out
        // stays null after the trip.
        dest.writeString(id);
        dest.writeString(attending_event);
        dest.writeString(delegate_name);
        dest.writeString(org_name);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(designaion);
        dest.writeString(location);
        dest.writeString(remarks);
        dest.writeString(email_date);
        dest.writeString(card_image);
        dest.writeString(country_id);
        dest.writeString(action);
        dest.writeString(category);
        dest.writeString(template);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android looks this up by the name CREATOR to rebuild a card from a Parcel, so it stays
     * public static final.
     */
    public static final Creator<BusinessCardModel> CREATOR = new Creator<BusinessCardModel>() {
        @Override
        public BusinessCardModel createFromParcel(Parcel in) {
            return new BusinessCardModel(in);
        }

        @Override
        public BusinessCardModel[] newArray(int size) {
            return new BusinessCardModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getAttending_event() {
        return attending_event;
    }

    public String getDelegate_name() {
        return delegate_name;
    }

    public String getOrg_name() {
        return org_name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDesignaion() {
        return designaion;
    }

    public String getLocation() {
        return location;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getEmail_date() {
        return email_date;
    }

    public String getCard_image() {
        return card_image;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getAction() {
        return action;
    }

    public String getCategory() {
        return category;
    }

    public String getTemplate() {
        return template;
    }
}
