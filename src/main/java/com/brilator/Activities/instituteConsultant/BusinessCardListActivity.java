/*
 * Lists the user's business cards from BusinessCardListApi, queried with the stored user_id and
 * user_type, in a ListView. getCardsTask refills the shared cards list in place and tells
 * CardAdapter, which wraps that same list, to redraw. The list is loaded once on create and again
 * whenever the edit screen comes back with RESULT_OK, so what is shown always comes from the
 * server rather than from local edits.
 */
package com.brilator.Activities.instituteConsultant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.Models.businessCards.BusinessCardModel;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The business cards the user has uploaded (opened from the drawer of HomeInstAgentActivity). A
 * tap opens EditBusinessCardDetailActivity; a saved edit reloads the list.
 */
public class BusinessCardListActivity extends AppCompatActivity {

    private ListView lv_cards;
    private TextView tv_noData;
    private ProgressBar progress;
    /**
     * Handed once to CardAdapter, which reads this very list. It must only be changed in place
     * (clear, addAll) and then followed by notifyDataSetChanged, never reassigned.
     */
    private final ArrayList<BusinessCardModel> cards = new ArrayList<>();
    private CardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Business Cards");
        toolbar.setNavigationOnClickListener(view -> finish());

        lv_cards = (ListView) findViewById(R.id.lv_cards);
        tv_noData = (TextView) findViewById(R.id.tv_noData);
        progress = (ProgressBar) findViewById(R.id.progress);
        adapter = new CardAdapter(this, cards);
        lv_cards.setAdapter(adapter);
        lv_cards.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, EditBusinessCardDetailActivity.class);
            // The tapped model itself travels as the extra, so the edit screen starts from the
            // row's current values.
            intent.putExtra(EditBusinessCardDetailActivity.EXTRA_STRING_BUSINESS_DETAIL, cards.get(position));
            // The same constant is matched in onActivityResult to decide whether to reload.
            startActivityForResult(intent, EditBusinessCardDetailActivity.RESULT_EDIT_BUSINESS_DETAIL);
        });

        getCardsTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the edit screen gives RESULT_CANCELED, so the list is reloaded only after
        // a save.
        if (requestCode == EditBusinessCardDetailActivity.RESULT_EDIT_BUSINESS_DETAIL && resultCode == RESULT_OK) {
            getCardsTask();
        }
    }

    private void getCardsTask() {
        // Offline, no request is made, the progress bar stays hidden and the previous cards stay
        // on screen.
        if (!AppUtils.isConnectingToInternet(this)) {
            AppUtils.toast(this, "No internet connection");
            return;
        }
        progress.setVisibility(View.VISIBLE);
        String params = "";
        // If either preference is null, encode throws and params stays empty. The request is still
        // sent with no fields.
        try {
            params = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8")
                    + "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(this), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector serverConnector = new ServerConnector(params);
        serverConnector.setDataDowmloadListner(response -> {
            L.e("Business cards : " + response);
            // The bar is hidden before parsing, so it disappears even when the answer can't be
            // parsed.
            progress.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // The list is cleared before the code check, so a non-200 answer empties the list
                // and shows the server's message. Unparseable JSON fails before this line and
                // keeps the old cards.
                cards.clear();
                if (jsonObject.getInt("Code") == 200) {
                    ArrayList<BusinessCardModel> list = new Gson().fromJson(
                            jsonObject.getJSONObject("Payload").getJSONArray("cards").toString(),
                            new TypeToken<ArrayList<BusinessCardModel>>() {
                            }.getType());
                    cards.addAll(list);
                    // The empty-state text is shown only when a 200 answer holds zero cards.
                    tv_noData.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    tv_noData.setText(jsonObject.getString("Message"));
                    tv_noData.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        serverConnector.execute(AppUtils.BusinessCardListApi);
    }

    /** One row per card: name, organisation, email and event. */
    private static class CardAdapter extends ArrayAdapter<BusinessCardModel> {

        CardAdapter(Context context, ArrayList<BusinessCardModel> cards) {
            // Resource 0 is passed because getView inflates item_business_card itself.
            // ArrayAdapter's own row creation is never used.
            super(context, 0, cards);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused as is. Each bind overwrites all four texts, so no values
            // carry over from the card it showed before.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_business_card, parent, false);
            }
            BusinessCardModel card = getItem(position);
            ((TextView) view.findViewById(R.id.tv_cardName)).setText(card.getDelegate_name());
            ((TextView) view.findViewById(R.id.tv_cardOrg)).setText(card.getOrg_name());
            ((TextView) view.findViewById(R.id.tv_cardEmail)).setText(card.getEmail());
            ((TextView) view.findViewById(R.id.tv_cardEvent)).setText(card.getAttending_event());
            return view;
        }
    }
}
