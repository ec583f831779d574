package com.brilator.Utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brilator.log.L;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the coordinates of an address with the platform Geocoder on a background thread and
 * hands the result to the handler: what 1 with "address", "lat" and "longi" when found, what 0
 * with only "address" otherwise.
 */
public class GeocodingLocation {

    public void getAddressFromLocation(final String locationAddress, final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.setTarget(handler);
                Bundle bundle = new Bundle();
                bundle.putString("address", locationAddress);
                message.what = 0;
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    List<Address> addressList = geocoder.getFromLocationName(locationAddress, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        bundle.putDouble("lat", address.getLatitude());
                        bundle.putDouble("longi", address.getLongitude());
                        message.what = 1;
                    }
                } catch (Exception e) {
                    L.e("Geocoder failed: " + e);
                } finally {
                    message.setData(bundle);
                    message.sendToTarget();
                }
            }
        };
        thread.start();
    }
}
