/*
 * Builds a plain ListView from R.array.titles and, on a tap, starts EpisodesActivity with the
 * tapped row's position as the "title" extra, which that screen uses as an index into the same
 * array and into its endpoint table.
 */
package com.dorvivia.Cartoons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the titles; choosing one opens its episodes.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView titles = new ListView(this);
        titles.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.titles)));
        titles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is passed unchanged, so the two screens agree only while both read
                // the array in the same order.
                startActivity(new Intent(MainActivity.this, EpisodesActivity.class).putExtra("title", position));
            }
        });
        setContentView(titles);
    }
}
