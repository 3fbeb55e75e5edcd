/*
 * Reads the title index from the launching intent, names the screen from R.array.titles, and
 * fetches that title's episode list as a JSON array through Volley. Each array element's "episode"
 * string is collected in order, then showEpisodes wraps the names in that title's model class and
 * installs the matching adapter, passing the one InterstitialAd. A JSON parse failure and a
 * network failure both only show an "Internet Error" toast, and no adapter is set, so the list
 * stays empty.
 */
package com.dorvivia.Cartoons;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.dorvivia.Cartoons.Adapters.janCartoonAdapter;
import com.dorvivia.Cartoons.Adapters.motuPatluAdapter;
import com.dorvivia.Cartoons.Adapters.mrbeanAdapter;
import com.dorvivia.Cartoons.Adapters.oggyAdapter;
import com.dorvivia.Cartoons.Utils.Utils;
import com.facebook.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * One title's episodes, fetched from its "_1" endpoint and shown through that title's adapter.
 * The extra "title" is the title's position in R.array.titles.
 */
public class EpisodesActivity extends Activity {

    /**
     * Indexed by the title position, so its order must match R.array.titles; an index outside 0..3
     * throws ArrayIndexOutOfBoundsException when the request is built.
     */
    private static final String[] EPISODE_LISTS = {Utils.jan_cartoon1, Utils.motu_patlu1, Utils.mrbean_1, Utils.oggy_1};

    private RecyclerView recyclerView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing, so a launch without it shows the first title.
        final int title = getIntent().getIntExtra("title", 0);
        setTitle(getResources().getStringArray(R.array.titles)[title]);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);
        // Created once per screen and handed to whichever adapter is built, so all rows share it;
        // nothing in this class loads it.
        interstitialAd = new InterstitialAd(this);

        // A new request queue per screen; Volley delivers the reply on the main thread, so the
        // listener can set the adapter directly.
        Volley.newRequestQueue(this).add(new JsonArrayRequest(EPISODE_LISTS[title],
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            List<String> episodes = new ArrayList<>();
                            // An element without "episode" throws JSONException, which discards
                            // the whole list rather than skipping that row.
                            for (int i = 0; i < response.length(); i++) {
                                episodes.add(response.getJSONObject(i).getString("episode"));
                            }
                            showEpisodes(title, episodes);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(EpisodesActivity.this, "Internet Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(EpisodesActivity.this, "Internet Error", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Any title other than 0, 1 or 2 falls to the last branch; because EPISODE_LISTS has already
     * thrown for indices above 3, that branch only ever runs for title 3.
     */
    private void showEpisodes(int title, List<String> episodes) {
        if (title == 0) {
            List<janCartoonModel> list = new ArrayList<>();
            for (String episode : episodes) list.add(new janCartoonModel(episode));
            recyclerView.setAdapter(new janCartoonAdapter(list, this, interstitialAd));
        } else if (title == 1) {
            List<motu_patluModel> list = new ArrayList<>();
            for (String episode : episodes) list.add(new motu_patluModel(episode));
            recyclerView.setAdapter(new motuPatluAdapter(list, this, interstitialAd));
        } else if (title == 2) {
            List<mrbeanModel> list = new ArrayList<>();
            for (String episode : episodes) list.add(new mrbeanModel(episode));
            recyclerView.setAdapter(new mrbeanAdapter(list, this, interstitialAd));
        } else {
            List<oggyModel> list = new ArrayList<>();
            for (String episode : episodes) list.add(new oggyModel(episode));
            recyclerView.setAdapter(new oggyAdapter(list, this, interstitialAd));
        }
    }
}
