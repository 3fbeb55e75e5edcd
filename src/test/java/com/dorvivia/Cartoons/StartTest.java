/*
 * Starts the stub server with sample.json, launches MainActivity, and for each title row clicks
 * it, takes the started intent, and builds EpisodesActivity from that intent. It checks that each
 * title lists exactly three episodes named with the title's prefix and numbered from 1, and that
 * the titles appear in the expected order. Each name is printed as it is read.
 */
package com.dorvivia.Cartoons;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start, against the sample data: the launcher lists the titles, and choosing each opens its
 * episode screen with the episodes its "_1" endpoint serves. Prints what the screens show (the
 * README's start command runs this).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        StubServer.stop();
    }

    @Test
    public void launcherOpensEachTitlesEpisodes() throws Exception {
        StubServer.start("stubs/sample.json");
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        ListView titles = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        // Indexed by title position, so it must follow R.array.titles order.
        String[] prefixes = {"Jan", "Motu", "Bean", "Oggy"};
        List<String> shown = new ArrayList<>();
        // Iterates over the laid-out child views only; the final list comparison fails if any
        // title was not visited.
        for (int title = 0; title < titles.getChildCount(); title++) {
            String name = ((TextView) titles.getChildAt(title)).getText().toString();
            shown.add(name);
            System.out.println(name);
            shadowOf(titles).performItemClick(title);
            Intent next = shadowOf(launcher).getNextStartedActivity();
            // episodes waits for the asynchronous fetch before any row is read.
            RecyclerView episodes = StubServer.episodes(Robolectric.buildActivity(EpisodesActivity.class, next).setup().get());
            for (int row = 0; row < episodes.getChildCount(); row++) {
                String episode = ((TextView) episodes.getChildAt(row).findViewById(R.id.episode)).getText().toString();
                System.out.println("    " + episode);
                // Rows are counted from 0 but episodes are numbered from 1, so row 0 must read,
                // for example, "Jan Episode 1".
                assertEquals(prefixes[title] + " Episode " + (row + 1), episode);
            }
            assertEquals(3, episodes.getChildCount());
        }
        assertEquals(Arrays.asList("Jan cartoon", "Motu Patlu", "Mr Bean", "Oggy"), shown);
    }
}
