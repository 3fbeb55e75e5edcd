/*
 * Lists cartoon episodes and, when a row is tapped, asks the app's server how that episode is
 * hosted, then offers to watch or download it. The tap posts the episode name with Volley, and the
 * JSON reply's status picks a path: YouTube ids go to Video_player or DownloadManager, server
 * videos go to ServerVideoView or ServerDownload, and Facebook ids are resolved by letGo. The
 * Facebook result comes back through the listener registered with onFinish, then passes through
 * multipleQualityDialog and done to watchVideo or downloadFile. Dialogs, listener and downloaders
 * live in fields that each tap replaces, so callbacks use whatever the latest tap stored.
 */
package com.dorvivia.Cartoons.Adapters;

import android.Manifest;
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
import com.dorvivia.Cartoons.oggyModel;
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
 * The context must be an Activity: the tap handler and checkPermissions cast it to build the
 * downloaders and to request permissions.
 */
public class oggyAdapter extends RecyclerView.Adapter<oggyAdapter.ViewHolder> {

    private Context context;
    private List<oggyModel> list_datas;
    private InterstitialAd interstitialAd;
    private RequestQueue mQueue;
    private String org;
    private ProgressDialog progressDialog;
    /**
     * Set by onFinish on each tap and read by letGo's callbacks only when they fire, so it must be
     * registered before letGo can run.
     */
    private oggyAdapter.OnTaskCompleted onComplete;
    /**
     * Desktop browser user agent, sent as the User-agent header with the Facebook resolver request
     * in letGo.
     */
    public static final String agent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.99 Safari/537.36";
    private XDownloader xDownloader;
    private ServerDownload serverDownload;
    /**
     * Holds the model last passed to downloadFile; it is stored before the permission check,
     * whether or not the download starts.
     */
    private XModel current_Xmodel = null;


    JSONObject server_responce;

    JSONArray jsonArray;
    EditText edit_query;

    /**
     * Keeps the caller's list by reference, so later changes to it show in getItemCount and in
     * binding once the adapter is notified.
     */
    public oggyAdapter(List<oggyModel> list_datas, Context context, InterstitialAd interstitialAd) {
        this.list_datas = list_datas;
        this.context = context;
        this.interstitialAd = interstitialAd;
    }

    @Override
    public oggyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.oggy_layout, parent, false);
        return new oggyAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final oggyAdapter.ViewHolder holder, int position) {
        final oggyModel model = list_datas.get(position);

        holder.episode.setText(model.getEpisode());
        // The episode text is kept in the holder as well as shown, because getParams below reads
        // holder.Episode, not the captured model.
        holder.Episode  =  model.getEpisode();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                interstitialAd.loadAd();

                // The dialog cannot be cancelled by the user, so every outcome below closes it:
                // the Youtube, Server and other-status branches, the parse and network errors, and
                // both listener methods on the Facebook path.
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Loading");
                progressDialog.show();
                // One request queue serves every tap; it is created on the first.
                if (mQueue == null) {
                    mQueue = Volley.newRequestQueue(context);
                }

                // Registered before the request is queued, so when letGo's callbacks fire they
                // find this tap's listener in onComplete.
                onFinish(new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(ArrayList<XModel> vidURL, boolean multipleQuality) {

                        progressDialog.dismiss();

                        // multipleQuality is true only on the Facebook path. The user then picks
                        // SD or HD; a null list falls back to the "not in HD" dialog.
                        if (multipleQuality) {

                            if (vidURL != null) {
                                multipleQualityDialog(vidURL);
                            } else {
                                done(null);
                            }
                        } else
                            done(vidURL.get(0));
                    }

                    @Override
                    public void onError() {
                        // Resolution failed or had no id: the loading dialog closes and done(null)
                        // shows the Sorry dialog.
                        progressDialog.dismiss();
                        done(null);
                    }
                });

                // Both downloaders are rebuilt on every tap and kept in fields; done and the
                // Server dialog use whichever the latest tap created.
                xDownloader = new XDownloader((Activity) context);
                xDownloader.OnDownloadFinishedListerner(new XDownloader.OnDownloadFinished() {
                    @Override
                    public void onCompleted(String file_path) {

                    }
                });


                serverDownload = new ServerDownload((Activity) context);
                serverDownload.OnDownloadFinishedListerner(new ServerDownload.OnDownloadFinished() {
                    @Override
                    public void onCompleted(String file_path) {

                    }
                });

                // POSTs the episode as a form field to Utils.oggy; the reply is JSON with a video
                // value and a status naming how the video is hosted.
                final StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.oggy,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d(VolleyLog.TAG, "Login Response: " + response.toString());

                                try {
                                    //converting response to json object
                                    final JSONObject s = new JSONObject(response);

                                    // getString throws JSONException when either key is missing,
                                    // which lands in the catch below and shows Internet Error.
                                    String video_url = s.getString("video");
                                    String status = s.getString("status");

                                    if(status.equals("Facebook")){

                                        // The loading dialog stays open on this path until the
                                        // listener above gets the result or the error.
                                        letGo(video_url);
                                    }

                                    // Copied to a final local so the dialog callbacks below can
                                    // capture it.
                                    final String video = video_url;

                                    if(status.equals("Youtube")){

                                        progressDialog.dismiss();

                                        new MaterialStyledDialog.Builder(context)
                                                .setTitle("Congratulations!")
                                                .setDescription("Now You Can Watch Or Download.")
                                                .setStyle(Style.HEADER_WITH_ICON)
                                                .setIcon(R.drawable.right)
                                                .withDialogAnimation(true)
                                                .setPositiveText("Watch")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                        //If Status is Youtube then

                                                        Intent intent = new Intent(context, Video_player.class);
                                                        // Video_player receives the raw video value under
                                                        // the Video_url extra.
                                                        intent.putExtra("Video_url", video);
                                                        context.startActivity(intent);


                                                    }
                                                })
                                                .setNegativeText("Download")
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                                                        //If Status is Youtube then Download

                                                        if (checkPermissions()) {

                                                            // Reached only when storage permission is already
                                                            // granted; otherwise checkPermissions just requests
                                                            // it and the user must tap Download again.
                                                            Toast.makeText(context, "Downloading Start...", Toast.LENGTH_LONG).show();

                                                            // On this path the video value is used as a YouTube
                                                            // id and turned into a short youtu.be link for the
                                                            // extractor.
                                                            String youtubeLink = "https://youtu.be/" + video;

                                                            YouTubeUriExtractor ytEx = new YouTubeUriExtractor(context) {
                                                                @Override
                                                                public void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles) {

                                                                    // itag 22: 720p mp4
                                                                    int itag = 22;
                                                                    // If extraction gives no files or lacks this format,
                                                                    // nothing is enqueued and no message follows the
                                                                    // start toast.
                                                                    if (ytFiles != null && ytFiles.get(itag) != null) {
                                                                        String downloadUrl = ytFiles.get(itag).getUrl();

                                                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                                                                        request.setTitle(videoTitle);
                                                                        // Saved as "<title>.mp4" in the public Downloads
                                                                        // folder, named after the video's title.
                                                                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, videoTitle + ".mp4");
                                                                        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                                                        // Lets the finished file appear in media apps; the
                                                                        // next line allows both mobile data and Wi-Fi.
                                                                        request.allowScanningByMediaScanner();
                                                                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                                                                        // The system DownloadManager then runs the download
                                                                        // on its own, so this adapter gets no completion
                                                                        // callback for it.
                                                                        manager.enqueue(request);

                                                                    }
                                                                }
                                                            };
                                                            ytEx.execute(youtubeLink);


                                                        }
                                                    }
                                                })
                                                .build()
                                                .show();
                                    }

                                    if(status.equals("Server")){

                                        progressDialog.dismiss();

                                        new MaterialStyledDialog.Builder(context)
                                                .setTitle("Congratulations!")
                                                .setDescription("Now You Can Watch Or Download.")
                                                .setStyle(Style.HEADER_WITH_ICON)
                                                .setIcon(R.drawable.right)
                                                .withDialogAnimation(true)
                                                .setPositiveText("Watch")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                        //If Status is Server then

                                                        Intent intent = new Intent(context, ServerVideoView.class);
                                                        // ServerVideoView gets the raw video value under the
                                                        // same Video_url extra the YouTube player uses.
                                                        intent.putExtra("Video_url", video);
                                                        context.startActivity(intent);


                                                    }
                                                })
                                                .setNegativeText("Download")
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                                                        //If Status is Server then Download

                                                        if (checkPermissions()) {

                                                            // Runs only with permission already granted;
                                                            // otherwise nothing downloads until Download is
                                                            // tapped again.
                                                            serverDownload.download(video);

                                                        }
                                                    }
                                                })
                                                .build()
                                                .show();
                                    }

                                    // Any other status has nothing to offer, so the loading
                                    // dialog closes.
                                    if(!status.equals("Facebook") && !status.equals("Youtube") && !status.equals("Server")){
                                        progressDialog.dismiss();
                                    }

                                } catch (JSONException e) {
                                    // Malformed JSON or a missing key ends here and is reported
                                    // with the same Internet Error text as a network failure.
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Volley network or HTTP failure: the dialog closes and the same
                                // message as a parse error appears.
                                progressDialog.dismiss();
                                Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show();
                            }
                        }) {
                   @Override
                   protected Map<String,String> getParams(){
                       Map<String,String> params = new HashMap<String, String>();
                       // Volley calls this when it builds the request body, so the value is
                       // whatever the holder holds at that moment.
                       params.put("episode",holder.Episode);
                       return params;
                   }

                };



                // Volley sends the request off the main thread and delivers both listeners on the
                // main thread, which lets them touch dialogs directly.
                mQueue.add(stringRequest);

            }
        });

    }

    /**
     * Turns a Facebook video id into direct links. A null id reports onError with no request;
     * otherwise the id is put into a Facebook watch URL, posted with the desktop user agent to
     * Utils.fb_resolver, and the reply is parsed twice by FacebookUtils.getFbLink, for SD with
     * false and HD with true, each passed to Utils.putModel with its label. The built list reaches
     * onComplete with multipleQuality true.
     */
    private void letGo(final String url){
         org = url;


        if (url != null) {
            AndroidNetworking.post(Utils.fb_resolver)
                    .addBodyParameter("URLz", "https://web.facebook.com/watch/?v=" + url)
                    .addHeaders("User-agent", agent)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {

                            ArrayList<XModel> xModelArrayList = new ArrayList<>();

                            Utils.putModel(FacebookUtils.getFbLink(response, false), "SD", xModelArrayList);
                            Utils.putModel(FacebookUtils.getFbLink(response, true), "HD", xModelArrayList);

                            // onComplete is read now, not when letGo was called, so the listener
                            // registered by the most recent tap receives this result.
                            onComplete.onTaskCompleted(xModelArrayList, true);

                        }

                        @Override
                        public void onError(ANError anError) {
                            onComplete.onError();
                        }
                    });


        } else {
            onComplete.onError();
        }


        }

    /**
     * Quality labels are listed in list order, so tapped index i maps straight to model i, which
     * goes to done. OK closes the dialog without a choice.
     */
    private void multipleQualityDialog(final ArrayList<XModel> xModelArrayList) {
        CharSequence[] items = new CharSequence[xModelArrayList.size()];

        for (int i = 0; i < xModelArrayList.size(); i++)
            items[i] = xModelArrayList.get(i).getQuality();

        new AlertDialog.Builder(context)
                .setTitle("Quality!")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        done(xModelArrayList.get(i));
                    }
                })
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * A model with a URL gets a Watch/Download dialog; a null model, or one whose URL is null,
     * gets the Sorry dialog. Example: picking an HD entry whose url is null shows This Video Is
     * Not In HD.
     */
    private void done(final XModel model) {
        String x = null;

        if (model != null) {
            x = model.getUrl();
        }

        final String finalX = x;
        MaterialStyledDialog.Builder builder = new MaterialStyledDialog.Builder(context);
        // The Watch and Download callbacks below can use model without a null check, since a
        // non-null URL implies a non-null model.
        if (finalX != null) {
            builder
                    .setTitle("Congratulations!")
                    .setDescription("Now You Can Watch Or Download.")
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setIcon(R.drawable.right)
                    .withDialogAnimation(true)
                    .setPositiveText("Watch")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            watchVideo(model);
                        }
                    })
                    .setNegativeText("Download")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            downloadFile(model);
                        }
                    });
        } else builder
                .setTitle("Sorry!")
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

        builder.build().show();

    }

    /**
     * The cookie extra is added only when the model has one. setFlags replaces any flags with
     * CLEAR_TOP, so activities above an XPlayer already in the task are closed.
     */
    private void watchVideo(XModel model) {
        Intent intent = new Intent(context, XPlayer.class);
        intent.putExtra("xPlayer.URL", model.getUrl());
        if (model.getCookie() != null)
            intent.putExtra("xPlayer.COOKIE", model.getCookie());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    public void onFinish(OnTaskCompleted listener) {
        this.onComplete = listener;
    }

    /**
     * Callback for letGo: onTaskCompleted carries the resolved models and whether a quality must
     * be picked, and onError reports a failed or skipped resolution.
     */
    public interface OnTaskCompleted {
        void onTaskCompleted(ArrayList<XModel> downloadables, boolean multipleQuality);

        void onError();
    }
    /**
     * When permission has to be requested first, nothing downloads now and the user must choose
     * Download again.
     */
    private void downloadFile(XModel xModel) {
        current_Xmodel = xModel;
        if (checkPermissions()) xDownloader.download(current_Xmodel);
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE. When it is missing, it is requested from the Activity
     * with request code 1000 and false returns at once; the user's answer goes to that Activity's
     * onRequestPermissionsResult, not here.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        if ((result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1000);
            return false;
        }
        return true;
    }



    @Override
    public int getItemCount() {
        // One row per model in the shared list.
        return list_datas.size();
    }

    /**
     * Episode stores the bound episode text for the tap request, apart from the TextView that
     * displays it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView episode;
        private ImageView img;
        String Episode;

        public ViewHolder(View v) {
            super(v);
            img = v.findViewById(R.id.image);
            episode  = v.findViewById(R.id.episode);

        }
    }
}
