/*
 * Shows one institute's profile: its name, address, a joined city/state/location line, optional
 * about, ranking and facts sections, a logo, marketing and campus lists, and a map marker found by
 * geocoding the address. The institute comes from the arguments bundle in onCreate, or from
 * setListner or updateData, and onCreateView binds it to the views. Tapping the heart sends a like
 * or unlike request through ServerConnector. On a 200 reply it updates the local InstitutesInfo
 * table, flips is_like, redraws the icon, calls the LikeUpdate listener and broadcasts
 * "updateInstituteFav". The map path runs getMapAsync, then onMapReady, then GeocodingLocation,
 * then GeocoderHandler, then showOnMap.
 */
package com.brilator.Fragments.instituteDetails;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brilator.Adapters.CampusAdapter;
import com.brilator.Adapters.MarketingAdapter;
import com.brilator.Models.CampusData;
import com.brilator.Models.InstituteDetail;
import com.brilator.Models.MarketingData;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.Utils.GeocodingLocation;
import com.brilator.async.ServerConnector;
import com.brilator.db.DbManager;
import com.brilator.interfaces.ISendMessageToInstitute;
import com.brilator.log.L;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class AboutINSTFragment extends Fragment implements OnMapReadyCallback{
    /**
     * Bundle key under which newInstance stores the serialized InstituteDetail and onCreate reads
     * it back.
     */
    private static final String ARG_PARAM1 = "about";
    private GoogleMap mMap;

    TextView tv_aboutLbl,tv_whyLbl;
    TextView aboutTxt,whyTxt,instituteNameTxt,importantFactsText,addressText,countryName;
    /**
     * Starts as an empty InstituteDetail so the field is never null, even when the fragment is
     * created without arguments.
     */
    private InstituteDetail aboutData = new InstituteDetail();

    /**
     * Assigned only through setListner, and called without a null check after every successful
     * like toggle.
     */
    private LikeUpdate listner;

    CardView contactCard,marketingCard,campusCard;
    LinearLayout whyll, aboutll, rankingll, importantFactsll;
    TextView rankingText;

    private LinearLayout calllay;
    RecyclerView featuresRecyclerView,financialRecyclerView,marketingRecyclerView,campusRecyclerView;
    RecyclerView.LayoutManager marketingLayoutManager,campusLayoutManager;
    MarketingAdapter marketingAdapter;
    CampusAdapter campusAdapter;
    ArrayList<MarketingData> marketingList=null;
    ArrayList<CampusData> campusList=null;
    private ISendMessageToInstitute iSendMessageToInstitute;

    private ProgressBar progress;
    private ImageView iconImg;
    private ImageView likeimg;

    private boolean isFromFav;

    public AboutINSTFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the constructor, so the detail survives fragment recreation
     * through the arguments bundle.
     */
    public static AboutINSTFragment newInstance(InstituteDetail about) {
        AboutINSTFragment fragment = new AboutINSTFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, about);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When arguments are set, as newInstance does, onCreate later overwrites the data passed here
     * with the bundled copy, so only the listener and flag are sure to stick if this runs before
     * onCreate.
     */
    public void setListner(LikeUpdate listner, InstituteDetail data, boolean isFromFav){
        this.listner=listner;
        this.aboutData=data;
        this.isFromFav=isFromFav;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // The host context, normally the Activity, must implement ISendMessageToInstitute;
            // otherwise the cast failure is rethrown with a clearer message.
            iSendMessageToInstitute = (ISendMessageToInstitute) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement ISendMessageToInstitute");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            aboutData = (InstituteDetail) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_about2, container, false);

        tv_aboutLbl=(TextView)view.findViewById(R.id.tv_aboutLbl);
        aboutTxt=(TextView)view.findViewById(R.id.aboutTxt);
        tv_whyLbl=(TextView)view.findViewById(R.id.tv_whyLbl);
        whyTxt=(TextView)view.findViewById(R.id.whyTxt);
        iconImg = (ImageView) view.findViewById(R.id.iconImg);
        likeimg = (ImageView) view.findViewById(R.id.likeimg);
        calllay = (LinearLayout) view.findViewById(R.id.calllay);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        rankingText = (TextView) view.findViewById(R.id.rankingText);
        rankingll = (LinearLayout) view.findViewById(R.id.rankingll);
        importantFactsll = (LinearLayout) view.findViewById(R.id.importantFactsll);
        importantFactsText = (TextView) view.findViewById(R.id.importantFactsText);

        instituteNameTxt=(TextView)view.findViewById(R.id.instituteNameTxt);
        countryName=(TextView)view.findViewById(R.id.countryName);
        aboutll = (LinearLayout) view.findViewById(R.id.aboutll);
        whyll = (LinearLayout) view.findViewById(R.id.whyll);
        addressText = (TextView) view.findViewById(R.id.addressText);

        marketingRecyclerView=(RecyclerView)view.findViewById(R.id.marketingRecyclerView);
        campusRecyclerView=(RecyclerView)view.findViewById(R.id.campusRecyclerView);

        contactCard = (CardView) view.findViewById(R.id.contactCard);
        marketingCard = (CardView) view.findViewById(R.id.marketingCard);
        campusCard = (CardView) view.findViewById(R.id.campusCard);


        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously, and geocoding starts only in onMapReady, so the marker
        // appears after the text fields are filled.
        mapFragment.getMapAsync(this);

        // Each text field is treated as absent when it is empty or holds the literal text "null",
        // and the UI then shows blank text or hides the section.
        if(!"null".equals(aboutData.name) && !"".equals(aboutData.name)){
            instituteNameTxt.setText(Html.fromHtml(aboutData.name));
        }else{
            instituteNameTxt.setText("");
        }
        if(!"null".equals(aboutData.address) && !"".equals(aboutData.address)){
            addressText.setText(aboutData.address);
        }else{
            addressText.setText("");
        }

        // Builds the location line with a separator after city and state, for example city "Pune",
        // state "MH", location "India" gives "Pune, MH, India".
        String loc = "";
        if(!"null".equals(aboutData.city) && !"".equals(aboutData.city)){
            loc += aboutData.city + ", ";
        }
        if(!"null".equals(aboutData.state) && !"".equals(aboutData.state)){
            loc += aboutData.state + ", ";
        }
        if(!"null".equals(aboutData.location) && !"".equals(aboutData.location)){
            loc += aboutData.location;
        }
        countryName.setText(loc);
        if(!"null".equals(aboutData.about) && !"".equals(aboutData.about)){
            aboutll.setVisibility((View.VISIBLE));
            aboutTxt.setText(Html.fromHtml(aboutData.about));
        }else{
            aboutll.setVisibility((View.GONE));
            aboutTxt.setText("");
        }
        if(!"null".equals(aboutData.ranking) && !"".equals(aboutData.ranking)){
            rankingll.setVisibility(View.VISIBLE);
            rankingText.setText(Html.fromHtml(aboutData.ranking));
        }else{
            rankingll.setVisibility((View.GONE));
            rankingText.setText("");
        }
        if(!"null".equals(aboutData.why) && !"".equals(aboutData.why)){
            importantFactsll.setVisibility((View.VISIBLE));
            importantFactsText.setText(Html.fromHtml(aboutData.why));
        }else{
            importantFactsll.setVisibility((View.GONE));
            importantFactsText.setText("");
        }

        // Unlike the text fields, the image URL is checked against Java null and the empty string,
        // and it is trimmed before Picasso loads it.
        if(aboutData.institute_image != null && !aboutData.institute_image.equalsIgnoreCase("")){
            Picasso.with(getActivity()).load(aboutData.institute_image.trim()).into(iconImg);
        }else{
            iconImg.setVisibility(View.GONE);
        }

        calllay.setOnClickListener(v -> {
            // Messaging is gated by the remaining count stored in preferences; at zero or below, a
            // limit dialog is shown instead of contacting the host.
            if(AppPreferences.getRemainingMessageCount(getContext()) > 0){
                if(iSendMessageToInstitute != null)
                    iSendMessageToInstitute.sendMsgToInstitute(aboutData.id);
            }else{
                AppUtils.showMessageLimitEndDialog(getContext(), getContext().getString(R.string.message_limit_reach_text));
            }
        });

        // Sets the initial heart icon from the stored flag: fav_h when liked, fav otherwise.
        if(aboutData.is_like){
            likeimg.setImageResource(R.drawable.fav_h);
        }else {
            likeimg.setImageResource(R.drawable.fav);
        }

        likeimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.isConnectingToInternet(getActivity())){
                    // Sends the target state, not the current one: a liked institute sends "false"
                    // to unlike, an unliked one sends "true".
                    InstituteLike(aboutData.id, String.valueOf(!aboutData.is_like), aboutData);
                }else {
                    AppUtils.toast(getActivity(), "No internet connection");
                }
            }
        });

        //marketing meterial
        if(aboutData.marketingMeterialList!=null && aboutData.marketingMeterialList.size()>0){
            marketingCard.setVisibility(View.VISIBLE);
            marketingRecyclerView.setNestedScrollingEnabled(false);
            marketingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            marketingAdapter=new MarketingAdapter(getActivity(), aboutData.marketingMeterialList);
            marketingRecyclerView.setAdapter(marketingAdapter);
        }else{
            marketingCard.setVisibility(View.GONE);
        }

        //campus photo
        if(aboutData.campusList!=null && aboutData.campusList.size()>0){
            campusCard.setVisibility(View.VISIBLE);
            campusAdapter=new CampusAdapter(getActivity(),aboutData.campusList);
            campusLayoutManager=new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            campusRecyclerView.setLayoutManager(campusLayoutManager);
            campusRecyclerView.setAdapter(campusAdapter);
        }else{
            campusCard.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Shows a blocking dialog, posts form-encoded user, institute, agent and status values to
     * AppUtils.LikeInstitute, and applies the change locally only when the reply carries Code 200.
     */
    private void InstituteLike(final String instituteId, String status, final InstituteDetail bean) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.attr.progressBarStyleSmall);
        // Picks the dialog text from the requested state, so "true" means adding to favourites.
        if(status.equalsIgnoreCase("true"))
            progressDialog.setMessage("Adding this to your Favourites...");
        else
            progressDialog.setMessage("Removing this from your Favourites...");
        progressDialog.show();

        String data = "";
        // If encoding throws, data stays empty and the request is still executed with that empty
        // body.
        try {
            data = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") + "&institute_id="
                    + URLEncoder.encode(instituteId, "UTF-8") + "&"
                    + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(getActivity()), "UTF-8") + "&status="
                    + URLEncoder.encode(status, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector task = new ServerConnector(data);
        task.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {

            @Override
            public void OnResponse(String output) {
                AppLogger.logD("", "ILike response " + output);
                try {

                    // The dialog is dismissed for every reply, including failures and non-200
                    // codes.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    progress.setVisibility(View.GONE);
                    final JSONObject object = new JSONObject(output);
                    // Any code other than 200 leaves the flag, icon and database unchanged and
                    // shows no toast; JSON errors are caught and only printed.
                    if (object.getInt("Code") == 200) {
                        // Must run before the flip below, because insertlikeInDb stores the
                        // negation of is_like. For example, with is_like false, it stores "true",
                        // then the flag becomes true.
                        insertlikeInDb(bean);
                        aboutData.is_like = !aboutData.is_like;
                        if(aboutData.is_like) {
                            likeimg.setImageResource(R.drawable.fav_h);
                        }else {
                            likeimg.setImageResource(R.drawable.fav);
                            // On unlike, the row just replaced by insertlikeInDb is deleted, so
                            // the local table ends up holding liked institutes only.
                            deleteUserDataFromDb(instituteId);
                        }
                        listner.likeUpdate(aboutData);
                        // Other screens listening for "updateInstituteFav" on
                        // LocalBroadcastManager can refresh their favourite lists.
                        updateBroadcast();
                        String message = object.getString("Message");
                        AppUtils.toast(getActivity(), message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute(AppUtils.LikeInstitute);
    }

    /**
     * Removes rows of InstitutesInfo whose institute_id equals reference, opening and closing the
     * shared DbManager around the call.
     */
    public void deleteUserDataFromDb(String reference) {
        try {
            DbManager.getInstance().openDatabase();
            String table = "InstitutesInfo";
            String where = "institute_id";
            DbManager.getInstance().delete(table, where, reference);
            DbManager.getInstance().closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an action-only local broadcast with no extras, so receivers must reload the state
     * themselves.
     */
    public void updateBroadcast(){
        Intent intent = new Intent("updateInstituteFav");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Writes "islike" as the opposite of institute.is_like, so callers must pass the object before
     * its flag is flipped. Calling it afterwards would store the old state.
     */
    public void insertlikeInDb(InstituteDetail institute) {
        try {
            DbManager.getInstance().openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("institute_id", institute.id);
            contentValues.put("institute_name", institute.name);
            contentValues.put("institute_image", institute.institute_image);
            contentValues.put("address", institute.address);
            contentValues.put("islike", ""+!institute.is_like);
            DbManager.getInstance().replace("InstitutesInfo", contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally keeps each openDatabase paired with a close, even when building
            // the values or replacing the row throws.
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Only swaps the stored detail; views already bound are not refreshed until onCreateView runs
     * again.
     */
    public void updateData(InstituteDetail data){
        this.aboutData = data;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        try{
            // Here only the empty string hides the contact card; any other address is handed to
            // the geocoder with a handler that receives the result.
            if(!"".equals(aboutData.address)){
                contactCard.setVisibility(View.VISIBLE);
                GeocodingLocation locationAddress = new GeocodingLocation();
                locationAddress.getAddressFromLocation(aboutData.address, getActivity(), new GeocoderHandler());
            }else{
                contactCard.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created in onMapReady without a Looper argument, so it delivers on the thread that created
     * it, and results reach the map on that thread.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            switch (message.what) {
                // A what of 1 carries a bundle with "lat" and "longi"; every other code is ignored
                // and no marker is drawn.
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    Double latti = bundle.getDouble("lat");
                    Double longi = bundle.getDouble("longi");
                    L.e("lat "+latti);
                    L.e("longi "+longi);
                    try {
                        // The arguments go longitude first to match showOnMap, and the snippet is
                        // the stored address rather than the geocoder's "address" string.
                        showOnMap(longi,latti,"Address",aboutData.address);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    locationAddress = null;
            }
        }
    }

    public void showOnMap(Double longi, Double latti, String title, String locationAddress) {

        try {
            // The marker resource must decode to a BitmapDrawable; any other drawable type throws,
            // and the outer catch silently drops the marker.
            Bitmap b=((BitmapDrawable)getResources().getDrawable(R.drawable.location_icon)).getBitmap();

            // Scales the icon to a fixed 70 by 70 pixels without filtering, whatever the screen
            // density.
            Bitmap smallMarker = Bitmap.createScaledBitmap(b, 70, 70, false);

            LatLng position = new LatLng(latti, longi);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(smallMarker);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(position)
                    .title(title)
                    .snippet(locationAddress)
                    .icon(icon);
            // Opens the info window at once, so the "Address" title and snippet show without a
            // tap.
            mMap.addMarker(markerOptions).showInfoWindow();

            // Moves the camera to the marker at zoom 14.5 over 2000 milliseconds with no
            // completion callback.
            mMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(
                                    new LatLng(position.latitude,
                                            position.longitude), 14.5f),
                    2000, null);
        }catch (Exception e){

        }
    }

    /**
     * Callback for the owner of this fragment, receiving the detail after its is_like flag has
     * been flipped by a successful request.
     */
    public interface LikeUpdate {
        public void likeUpdate(InstituteDetail bean);
    }
}
