// Stand-in for the YouTube extractor (not served by any registry): asks the video-info endpoint
// (its base is the system property "youtube.base", YouTube's by default) for the id in the link,
// and hands back itag -> stream URL and the title, or null when that fails.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public abstract class YouTubeUriExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {

    private static final String BASE = System.getProperty("youtube.base", "https://www.youtube.com/");

    private String videoId;
    private String videoTitle;

    public YouTubeUriExtractor(Context context) {
    }

    public abstract void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles);

    @Override
    protected SparseArray<YtFile> doInBackground(String... links) {
        Uri link = Uri.parse(links[0]);
        videoId = link.getQueryParameter("v") != null ? link.getQueryParameter("v") : link.getLastPathSegment();
        try (InputStream in = new URL(BASE + "get_video_info?video_id=" + Uri.encode(videoId)).openStream();
             Scanner scanner = new Scanner(in, "UTF-8")) {
            String info = scanner.useDelimiter("\\A").next();
            JSONObject player = new JSONObject(Uri.parse("?" + info).getQueryParameter("player_response"));
            videoTitle = player.getJSONObject("videoDetails").getString("title");
            JSONArray formats = player.getJSONObject("streamingData").getJSONArray("formats");
            SparseArray<YtFile> files = new SparseArray<>();
            for (int i = 0; i < formats.length(); i++) {
                JSONObject format = formats.getJSONObject(i);
                files.put(format.getInt("itag"), new YtFile(format.getString("url")));
            }
            return files;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(SparseArray<YtFile> ytFiles) {
        onUrisAvailable(videoId, videoTitle, ytFiles);
    }
}
