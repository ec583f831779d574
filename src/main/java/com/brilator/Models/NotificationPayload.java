/*
 * Turns a push notification's JSON text into a payload and then into an Intent. getObject parses
 * the string. parseToIntentAndRedirection calls getRedirectionIntent to pick the target screen
 * from the category, then copies title, message, page id and URL onto that Intent as extras. The
 * screen chosen depends on the category string and, for categories "1" and "3", on whether
 * AppPreferences reports a logged-in user.
 */
package com.brilator.Models;

import android.content.Context;
import android.content.Intent;

import com.brilator.Activities.LoginActivity;
import com.brilator.Activities.UrlRedirectionActivity;
import com.brilator.HomeActivity;
import com.brilator.Utils.AppPreferences;

import org.json.JSONObject;

public class NotificationPayload {

    String title;
    String message;
    String url_to_redirect;
    int aap_redirect_page_id;

    /**
     * Leaves the strings null and the page id 0; getObject fills fields one key at a time starting
     * from this state.
     */
    public NotificationPayload() {
    }

    public NotificationPayload(String title, String message, String url_to_redirect, int aap_redirect_page_id) {
        this.title = title;
        this.message = message;
        this.url_to_redirect = url_to_redirect;
        this.aap_redirect_page_id = aap_redirect_page_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl_to_redirect() {
        return url_to_redirect;
    }

    public void setUrl_to_redirect(String url_to_redirect) {
        this.url_to_redirect = url_to_redirect;
    }

    public int getAap_redirect_page_id() {
        return aap_redirect_page_id;
    }

    public void setAap_redirect_page_id(int aap_redirect_page_id) {
        this.aap_redirect_page_id = aap_redirect_page_id;
    }

    public static NotificationPayload getObject(String payload){

        NotificationPayload data = new NotificationPayload();
        // Any exception, including one from malformed JSON, stops parsing at that step. Keys read
        // earlier stay set, later ones keep their defaults, and the partial object is still
        // returned.
        try{
            JSONObject object = new JSONObject(payload);

            if(object.has("title"))
                data.setTitle(object.getString("title"));

            if(object.has("message"))
                data.setMessage(object.getString("message"));

            // optInt accepts numeric strings such as "5". An empty or non-numeric value gives 0,
            // and url_to_redirect below is still read.
            if(object.has("aap_redirect_page_id"))
                data.setAap_redirect_page_id(object.optInt("aap_redirect_page_id"));

            if(object.has("url_to_redirect"))
                data.setUrl_to_redirect(object.getString("url_to_redirect"));

        }catch (Exception e){
            e.printStackTrace();

        }

        return data;

    }

    public static Intent  parseToIntentAndRedirection(Context context, NotificationPayload data, String notification_category ){

        // This call is made outside the try, so a null category throws from equals and is not
        // caught here.
        Intent intent = getRedirectionIntent(context,notification_category,data);

        // For a category other than "1", "2" or "3" the intent is null. The first putExtra then
        // throws, the catch logs it, and null is returned.
        try{

            intent.putExtra("title",data.getTitle());
            intent.putExtra("message",data.getMessage());
            intent.putExtra("aap_redirect_page_id",data.getAap_redirect_page_id());
            intent.putExtra("url_to_redirect",data.getUrl_to_redirect());
        }catch (Exception e){
            e.printStackTrace();
        }

        return intent;
    }


    public static Intent getRedirectionIntent(Context context, String notification_category, NotificationPayload data ){
        Intent intent = null;
        // Example: category "3" with a logged-in user and page id 5 gives HomeActivity with
        // notification_id "3", activityToBeOpened 5 and response "No". With no logged-in user it
        // gives LoginActivity without the page id.
        if (notification_category.equals("1")){
            if (AppPreferences.isUserLoggedIn(context))
                intent =  new Intent(context, HomeActivity.class).putExtra("notification_id",notification_category).putExtra("response","No");
            else
                intent =  new Intent(context, LoginActivity.class).putExtra("notification_id",notification_category).putExtra("response","No");

        }else if(notification_category.equals("2")){
            // Only this branch ignores login state; the URL is carried as "url" here and again as
            // "url_to_redirect" by parseToIntentAndRedirection.
            intent=new Intent(context, UrlRedirectionActivity.class);
            intent.putExtra("url",data.getUrl_to_redirect());

        }else if (notification_category.equals("3")){
            if (AppPreferences.isUserLoggedIn(context))
                intent =  new Intent(context, HomeActivity.class).putExtra("notification_id",notification_category).putExtra("activityToBeOpened",data.getAap_redirect_page_id()).putExtra("response","No");
            else
                intent =  new Intent(context, LoginActivity.class).putExtra("notification_id",notification_category).putExtra("response","No");
        }

        return intent;
    }




}
