/*
 * Fills a RecyclerView with episode rows and, on a tap, resolves that episode to a playable video.
 * The tap posts the episode to a lookup endpoint with Volley, and the JSON reply's status picks a
 * route. Facebook ids go through letGo, which fetches SD and HD links and returns them through the
 * OnTaskCompleted callback to the quality picker and then done. YouTube ids and server links get a
 * Watch or Download dialog straight away. Per-tap state lives in adapter fields, so each tap
 * replaces what the previous one set: the progress dialog, the callback and both downloaders.
 * Every download path first passes checkPermissions.
 */
package com.dorvivia.Cartoons.Adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import at.huber.youtubeExtractor.YouTubeUriExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.dorvivia.Cartoons.R;
import com.dorvivia.Cartoons.ServerDownload;
import com.dorvivia.Cartoons.ServerVideoView;
import com.dorvivia.Cartoons.Utils.FacebookUtils;
import com.dorvivia.Cartoons.Utils.Utils;
import com.dorvivia.Cartoons.Utils.XDownloader;
import com.dorvivia.Cartoons.Video_player;
import com.dorvivia.Cartoons.XModel;
import com.dorvivia.Cartoons.janCartoonModel;
import com.dorvivia.xplayer.XPlayer;
import com.facebook.ads.InterstitialAd;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row shows an episode label. The Context passed in must be an Activity, because the
 * downloaders and the permission request cast it to one.
 */
public class janCartoonAdapter extends RecyclerView.Adapter<janCartoonAdapter.ViewHolder> {

    /**
     * Backing list: its size is the row count, and the bind position indexes it directly.
     */
    private List<janCartoonModel> list_datas;
    private Context context;
    /**
     * Created on the first tap and reused after that, so every lookup request goes through one
     * queue.
     */
    private RequestQueue mQueue;
    JSONObject server_responce;
    JSONArray jsonArray;
    /**
     * Replaced on each tap. The lookup and resolver callbacks dismiss whichever dialog the field
     * holds when they run.
     */
    private ProgressDialog progressDialog;
    EditText edit_query;
    /**
     * Holds the last id handed to letGo.
     */
    private String org;
    /**
     * Supplied by the caller; a load is started on every row tap.
     */
    private InterstitialAd interstitialAd;



    public janCartoonAdapter(List<janCartoonModel> list_datas , Context context , InterstitialAd interstitialAd) {
        this.list_datas = list_datas;
        this.context = context;
        this.interstitialAd = interstitialAd;
    }


    @Override
    public janCartoonAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView attaches the row view
        // itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.jan_cartoon_layout,parent,false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final janCartoonModel model = list_datas.get(position);
        holder.episode.setText(model.getEpisode());
        // The label is copied onto the holder so getParams can read it when Volley builds the
        // request body.
        holder.Episode = model.getEpisode();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts loading the interstitial on every tap, before the lookup begins.
                interstitialAd.loadAd();
                // Not cancelable, so it stays up until a reply, an error or the quality callback
                // dismisses it. For Facebook results it stays open through the second request made
                // in letGo.
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Loading");
                progressDialog.show();
                // One request queue serves every tap; it is created on the first.
                if (mQueue == null) {
                    mQueue = Volley.newRequestQueue(context);
                }

                // The callback must be registered before the request is queued, because letGo
                // reports its result through onComplete. Registering a fresh one on each tap
                // replaces the one from the previous tap.
                onFinish(new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(ArrayList<XModel> response, boolean multipleQuality) {
                        progressDialog.dismiss();
                        // letGo always passes true, so Facebook results reach the quality picker.
                        // A null list falls through to done(null), which shows the Sorry dialog.
                        if (multipleQuality) {
                            if (response != null) {
                                multipleQualityDialog(response);
                            } else {
                                done(null);
                            }
                        } else {
                            // With multipleQuality false, the first model is used without asking
                            // and the list must not be empty.
                            done(response.get(0));
                        }
                    }

                    // Reached when the resolver request fails or letGo gets a null id; done(null)
                    // then shows the Sorry dialog.
                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                        done(null);
                    }
                });

                // A new downloader is built on each tap and stored in a field, so downloadFile
                // uses the one from the latest tap.
                xDownloader = new XDownloader((Activity) context);
                xDownloader.OnDownloadFinishedListerner(new XDownloader.OnDownloadFinished() {
                    @Override
                    public void onCompleted(String filepath) {

                    }
                });

                // Same per-tap pattern for replies marked Server; only the Download button in that
                // dialog uses it.
                serverDownload = new ServerDownload((Activity) context);
                serverDownload.OnDownloadFinishedListerner(new ServerDownload.OnDownloadFinished() {
                    @Override
                    public void onCompleted(String filepath) {
                    }
                });



                // Posts the episode as a form field. The reply is parsed as a JSON object with
                // string fields video and status.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.jan_cartoon,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d(VolleyLog.TAG, "Login Response: " + response.toString());
                                try {
                                    // A reply that is not JSON, or that lacks a video or status
                                    // key, throws JSONException. The catch below then closes the
                                    // loader and shows an Internet Error toast.
                                    JSONObject jsonOBJ = new JSONObject(response);
                                    final String video = jsonOBJ.getString("video");
                                    String type = jsonOBJ.getString("status");
                                    // For Facebook the loading dialog is left open; it closes when
                                    // letGo's callback fires.
                                    if (type.equals("Facebook")) {

                                        // Hands the id to the Facebook resolver; the result comes
                                        // back asynchronously through onComplete.
                                        janCartoonAdapter.this.letGo(video);

                                    }
                                    if (type.equals("Youtube")) {

                                        progressDialog.dismiss();
                                        // For YouTube the video value is treated as a video id.
                                        // Watch passes it unchanged to Video_player, while
                                        // Download appends it to the short-link prefix for
                                        // extraction.
                                        MaterialStyledDialog.Builder dialog_getVideo = new MaterialStyledDialog.Builder(context);
                                        dialog_getVideo.setTitle("Congratulations!")
                                                .setDescription("Now You Can Watch Or Download.")
                                                .setStyle(Style.HEADER_WITH_ICON)
                                                .setIcon(R.drawable.right)
                                                .withDialogAnimation(true)
                                                .setPositiveText("Watch")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        Intent i = new Intent(context, Video_player.class);
                                                        i.putExtra("Video_url",video);
                                                        context.startActivity(i);
                                                    }
                                                })
                                                .setNegativeText("Download")
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        // When the storage permission is missing,
                                                        // checkPermissions requests it and returns false.
                                                        // This press then starts nothing, and the user must
                                                        // press Download again after granting.
                                                        if (checkPermissions()) {
                                                            Toast.makeText(context, "Downloading Start...", Toast.LENGTH_LONG).show();
                                                            String youtubeLink = "https://youtu.be/"+video;
                                                            @SuppressLint("StaticFieldLeak") YouTubeUriExtractor youTubeUriExtractor = new YouTubeUriExtractor(context) {
                                                                @Override
                                                                public void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles) {
                                                                    // A null result, or one without itag 22, means
                                                                    // extraction found nothing to fetch; no download is
                                                                    // queued and no message is shown.
                                                                    if(ytFiles != null && ytFiles.get(22) != null) {

                                                                    // itag 22: MP4 720p
                                                                    String downloadLink = ytFiles.get(22).getUrl();
                                                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadLink));
                                                                    request.setTitle(videoTitle);
                                                                    // The file is named after the video title with .mp4
                                                                    // appended and is saved in the public Downloads
                                                                    // folder.
                                                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                                                            videoTitle + ".mp4");

                                                                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                                                    // Lets the media scanner index the finished file and
                                                                    // allows the download over either mobile data or
                                                                    // Wi-Fi.
                                                                    request.allowScanningByMediaScanner();
                                                                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                                                                            DownloadManager.Request.NETWORK_WIFI);
                                                                    //Enqueue the Request to the DownloadManager, it starts downloading
                                                                    manager.enqueue(request);

                                                                }
                                                                    }
                                                            };

                                                            // Extraction runs asynchronously, and
                                                            // onUrisAvailable is called once the format list is
                                                            // known.
                                                            youTubeUriExtractor.execute(youtubeLink);
                                                        }
                                                    }
                                                });
                                        MaterialStyledDialog dialog = dialog_getVideo.build();
                                        dialog.show();

                                    }
                                    // Server links open in ServerVideoView for Watch and go to
                                    // ServerDownload for Download, both with the raw video value.
                                    if(type.equals("Server"))
                                    {
                                        progressDialog.dismiss();
                                        MaterialStyledDialog.Builder dialog_getVideo = new MaterialStyledDialog.Builder(context);
                                        dialog_getVideo.setTitle("Congratulations!")
                                                .setDescription("Now You Can Watch Or Download.")
                                                .setStyle(Style.HEADER_WITH_ICON)
                                                .setIcon(R.drawable.right)
                                                .withDialogAnimation(true)
                                                .setPositiveText("Watch")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        Intent i = new Intent(context, ServerVideoView.class);
                                                        i.putExtra("Video_url",video);
                                                        context.startActivity(i);
                                                    }
                                                })
                                                .setNegativeText("Download")
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        if (checkPermissions()) {
                                                            // Uses the ServerDownload built on this tap; the
                                                            // permission check behaves as in the YouTube branch.
                                                            serverDownload.download(video);

                                                        }
                                                    }
                                                });
                                        MaterialStyledDialog dialog = dialog_getVideo.build();
                                        dialog.show();

                                    }
                                    // Any other status has nothing to offer, so the loading dialog
                                    // closes.
                                    if (!type.equals("Facebook") && !type.equals("Youtube") && !type.equals("Server")) {
                                        progressDialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures reported by Volley end the same way as a
                        // malformed reply.
                        progressDialog.dismiss();
                        Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<String, String>();
                        // Example: a row whose episode text is Episode 3 sends episode=Episode 3
                        // in the form body.
                        params.put("episode", holder.Episode);

                        return params;
                    }
                };
                // Queued last, after the callback and both downloaders are set, so any reply finds
                // them in place.
                mQueue.add(stringRequest);


            }
        });

    }
    /**
     * Replaced on every tap; only the Download button in the Server dialog reads it.
     */
    private ServerDownload serverDownload;

    /**
     * Carries results from letGo back to the tap handler. onTaskCompleted passes the quality
     * models and whether to ask the user; onError means no models could be fetched.
     */
    public interface OnTaskCompleted {
        void onTaskCompleted(ArrayList<XModel> response, boolean multipleQuality);
        void onError();
    }
    /**
     * Set through onFinish. letGo calls it without a null check, so onFinish must run before
     * letGo.
     */
    private OnTaskCompleted onComplete;
    /**
     * Resolves a Facebook video id into quality models. It posts the video's watch-page address to
     * the resolver, sending the desktop browser user agent.
     */
    private void letGo(String id) {
        org = id;
        if (org != null) {
            // Both outcomes of the request report through onComplete, which the tap handler set
            // just before queuing the lookup.
            AndroidNetworking.post(Utils.fb_resolver)
                    .addBodyParameter("URLz", "https://web.facebook.com/watch/?v=" + id)
                    .addHeaders("User-agent", agent)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            ArrayList<XModel> models = new ArrayList<>();
                            // FacebookUtils extracts the SD link (false) and the HD link (true)
                            // from the resolver's reply, and Utils.putModel adds each under its
                            // label. SD is added before HD.
                            Utils.putModel(FacebookUtils.getFbLink(response, false), "SD", models);
                            Utils.putModel(FacebookUtils.getFbLink(response, true), "HD", models);

                            // Always reports with multipleQuality true, so the picker is shown
                            // however many models were added.
                            onComplete.onTaskCompleted(models, true);
                        }

                        @Override
                        public void onError(ANError anError) {
                            onComplete.onError();
                        }
                    });
        } else {
            // A null id skips the request and reports an error at once.
            onComplete.onError();
        }
    }
    /**
     * Shows one row per model, so row index "which" is the model's index. An empty list gives a
     * dialog with only the OK button.
     */
    private void multipleQualityDialog(final ArrayList<XModel> models) {
        // Labels come from each model's quality. For example, Facebook results in SD, HD order
        // give rows 0 and 1.
        CharSequence[] quality = new CharSequence[models.size()];
        for (int i = 0; i < models.size(); i++) {
            quality[i] = models.get(i).getQuality();
        }
        new AlertDialog.Builder(context).setTitle("Quality!").setItems(quality, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen model goes to done; a model without a URL gets the Sorry dialog.
                janCartoonAdapter.this.done(models.get(which));
            }
        }).setPositiveButton("OK", null).show();
    }
    /**
     * Last model passed to downloadFile, kept until the next download replaces it.
     */
    private XModel current_Xmodel = null;
    /**
     * Shows the final Watch or Download dialog for one model. A null model, or one whose URL is
     * null, gets the Sorry dialog with a single OK button instead.
     */
    private void done(XModel model) {

        String url = null;
        if (model != null) {
            url = model.getUrl();
        }
        MaterialStyledDialog.Builder dialog = new MaterialStyledDialog.Builder(context);
        if (url != null) {

            dialog.setTitle("Congratulations!")
                    .setDescription("Now You Can Watch Or Download.")
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setIcon(R.drawable.right)
                    .withDialogAnimation(true)
                    .setPositiveText("Watch")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Watch and Download both act on the model this dialog was built for.
                            janCartoonAdapter.this.watchVideo(model);
                        }
                    })
                    .setNegativeText("Download")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            janCartoonAdapter.this.downloadFile(model);

                        }
                    });

        } else {
            dialog.setTitle("Sorry!")
                    .setDescription("This Video Is Not In HD...")
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setIcon(R.drawable.wrong)
                    .withDialogAnimation(true)
                    .setPositiveText("OK")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    });
        }
        MaterialStyledDialog dialog_main = dialog.build();
        dialog_main.show();

    }
    /**
     * Opens XPlayer with the model's URL, adding the cookie extra only when the model has one.
     */
    private void watchVideo(XModel model) {
        Intent i = new Intent(context, XPlayer.class);
        i.putExtra("xPlayer.URL", model.getUrl());
        if (model.getCookie() != null) {
            i.putExtra("xPlayer.COOKIE", model.getCookie());
        }
        // If an XPlayer is already in the task, the activities above it are cleared before it is
        // shown.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }
    /**
     * Stores the callback that letGo reports to; calling it again replaces the previous one.
     */
    public void onFinish(OnTaskCompleted onTaskCompleted) {
        this.onComplete = onTaskCompleted;
    }

    /**
     * Rebuilt on each tap and read by downloadFile for models picked from the Facebook results.
     */
    private XDownloader xDownloader;



    /**
     * Remembers the model, then downloads only if the storage permission is already held.
     * Otherwise the permission prompt appears, and nothing is downloaded until Download is pressed
     * again.
     */
    private void downloadFile(XModel model) {
        this.current_Xmodel = model;
        if (checkPermissions()) {
            xDownloader.download(this.current_Xmodel);
        }
    }


    /**
     * Checks only WRITE_EXTERNAL_STORAGE and returns true when it is granted. Otherwise it asks
     * for the permission and returns false at once, without waiting for the answer.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 1000; the answer goes to the hosting Activity, not back to this method,
            // and the cast requires the context to be an Activity.
            ActivityCompat.requestPermissions((Activity) context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1000);
            return false;
        }
        return true;
    }

    /**
     * Sent as the User-agent header on the resolver request in letGo.
     */
    public static final String agent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.99 Safari/537.36";




    @Override
    public int getItemCount() {
        // One row per list entry; an empty list shows no rows.
        return list_datas.size();
    }

    /**
     * Holds the row's label view and the episode text that the tap handler sends.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        TextView episode;
        /**
         * Copy of the bound model's episode, refreshed on every bind and read by getParams.
         */
        String Episode;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            episode = itemView.findViewById(R.id.episode);
        }
    }
}
