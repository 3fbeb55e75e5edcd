package com.dorvivia.Cartoons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.Cartoons.Adapters.janCartoonAdapter;
import com.dorvivia.Cartoons.Adapters.motuPatluAdapter;
import com.dorvivia.Cartoons.Adapters.mrbeanAdapter;
import com.dorvivia.Cartoons.Adapters.oggyAdapter;
import com.facebook.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    @Test
    public void eachAdapterBindsOneRowPerEpisode() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        InterstitialAd ad = new InterstitialAd(activity);
        List<RecyclerView.Adapter<?>> adapters = Arrays.asList(
                new janCartoonAdapter(Arrays.asList(new janCartoonModel("A"), new janCartoonModel("B")), activity, ad),
                new motuPatluAdapter(Arrays.asList(new motu_patluModel("A"), new motu_patluModel("B")), activity, ad),
                new mrbeanAdapter(Arrays.asList(new mrbeanModel("A"), new mrbeanModel("B")), activity, ad),
                new oggyAdapter(Arrays.asList(new oggyModel("A"), new oggyModel("B")), activity, ad));
        for (RecyclerView.Adapter<?> adapter : adapters) {
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setAdapter(adapter);
            activity.setContentView(list);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, list.getChildCount());
            assertEquals("A", ((TextView) list.getChildAt(0).findViewById(R.id.episode)).getText().toString());
            assertEquals("B", ((TextView) list.getChildAt(1).findViewById(R.id.episode)).getText().toString());
        }
    }
}
