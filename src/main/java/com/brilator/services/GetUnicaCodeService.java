/*
 * Fetches the logged-in student's unique code in the background: each start sends the stored ID as
 * a URL-encoded userid parameter through a ServerConnector aimed at AppUtils.Student_Unica_Code.
 * The response listener saves Payload.unica_code only when Status is true. It ends this start in a
 * finally block, so the service stops after success, after a false Status and after a parse
 * failure alike.
 */
package com.brilator.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Fetches the student's unique code from Student_Unica_Code once and stores it with
 * AppPreferences.setUniqueCode, then stops. HomeActivity starts it while no code is stored.
 */
public class GetUnicaCodeService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Stays empty if encoding throws, so the request is still sent, only without a userid.
        String urlParameter = "";
        try {
            urlParameter = "userid=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector sc = new ServerConnector(urlParameter);
        sc.setDataDowmloadListner(response -> {
            try {
                L.e("Unique code: " + response);
                JSONObject job = new JSONObject(response);
                if (job.getBoolean("Status")) {
                    AppPreferences.setUniqueCode(GetUnicaCodeService.this, job.getJSONObject("Payload").getString("unica_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // stopSelf with this startId stops the service only if no later start has arrived
                // in the meantime.
                stopSelf(startId);
            }
        });
        sc.execute(AppUtils.Student_Unica_Code);
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so an
        // interrupted fetch simply waits for the next start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
