/*
 * Lists episodes in a RecyclerView and, on a tap, posts the episode to a server whose JSON reply
 * decides how the video is offered. A "Youtube" or "Server" status opens a Watch/Download dialog
 * straight away. A "Facebook" status goes through letGo, which resolves links and reports back
 * through the OnTaskCompleted callback that the tap registered with onFinish. That callback leads
 * to multipleQualityDialog and done, whose buttons end in watchVideo or downloadFile. Each tap
 * resets the request queue, loading dialog, callback and downloaders held in fields, and every
 * download path first passes checkPermissions.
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
import com.dorvivia.Cartoons.motu_patluModel;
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
 * Holds its data list by reference, so binding and getItemCount reflect whatever the list holds
 * when they run. The Context is cast to Activity for the downloaders and for permission requests,
 * so it must be an Activity.
 */
public class motuPatluAdapter extends RecyclerView.Adapter<motuPatluAdapter.ViewHolder> {
    /**
     * Replaced on every tap; the server and resolver callbacks dismiss whichever dialog this field
     * holds when they run.
     */
    private  ProgressDialog progressDialog;
    private List<motu_patluModel> list_datas;
    private Context context;
    /**
     * Stays null until the first tap, then is reused for every later request.
     */
    private RequestQueue mQueue;
    private InterstitialAd interstitialAd;
    EditText edit_query;
    /**
     * Set by onFinish on each tap before the request is sent, and read only by letGo, so a
     * Facebook reply reports to the callback of the latest tap.
     */
    private OnTaskCompleted onComplete;
    private String org;
    /**
     * Sent as the User-agent header of the resolver request in letGo.
     */
    public static final String agent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.99 Safari/537.36";
    /**
     * Set by downloadFile just before the permission check, so it holds the last model the user
     * chose to download.
     */
    private XModel current_Xmodel = null;
    /**
     * Created on each tap and used only by the Download button of the "Server" dialog.
     */
    private ServerDownload serverDownload;
    JSONObject server_responce;
    JSONArray jsonArray;
    /**
     * Created on each tap in onClick; downloadFile depends on it, so downloadFile can only work
     * after at least one tap.
     */
    private XDownloader xDownloader;
    /**
     * The interstitial ad is loaded on every tap with no null check, so a non-null ad must be
     * passed in.
     */
    public motuPatluAdapter(List<motu_patluModel> list_datas, Context context, InterstitialAd interstitialAd) {
        this.list_datas = list_datas;
        this.context = context;
        this.interstitialAd=interstitialAd;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        final View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.motu_patlu_layout,viewGroup,false);
        return new ViewHolder(layout);
    }

    /**
     * Binding only fills the label and stores the episode on the holder; all network work waits
     * for a click.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final motu_patluModel model = list_datas.get(position);
        holder.episode.setText(model.getEpisode());
        // Stored on the holder so that getParams reads the episode the holder was last bound to,
        // not the list entry at send time.
        holder.Episode = model.getEpisode();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad is only loaded here; nothing in this adapter shows it.
                interstitialAd.loadAd();
                // Not cancelable, so the dialog stays up until a response, an error or a parse
                // failure dismisses it.
                progressDialog=new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Loading");
                progressDialog.show();
                if (mQueue == null) {
                    mQueue = Volley.newRequestQueue(context);
                }
                // Must run before the request is queued, because a Facebook reply calls letGo,
                // which reports to this callback.
                onFinish(new OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(ArrayList<XModel> modelArrayList, boolean multipleQuality) {
                        progressDialog.dismiss();
                        if (multipleQuality) {
                            if (modelArrayList != null) {
                                multipleQualityDialog(modelArrayList);
                            } else
                                done(null);
                        } else
                            done(modelArrayList.get(0));
                    }

                    // A failed resolver request, or a null id, ends in done(null), which shows the
                    // "Sorry!" dialog.
                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                        done(null);
                    }
                });
                // Both downloaders are built fresh on each tap from the context cast to Activity;
                // their finish listeners do nothing.
                xDownloader = new XDownloader((Activity) context);
                xDownloader.OnDownloadFinishedListerner(new XDownloader.OnDownloadFinished() {
                    @Override
                    public void onCompleted(final String fileName) {

                    }
                });
                serverDownload=new ServerDownload((Activity) context);
                serverDownload.OnDownloadFinishedListerner(new ServerDownload.OnDownloadFinished() {
                    @Override
                    public void onCompleted(String fileName) {

                    }
                });
                // Posts the form parameter from getParams to Utils.motu_patlu; the reply must be
                // JSON with string fields "video" and "status".
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Utils.motu_patlu,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d(VolleyLog.TAG, "Login Response: " + response.toString());
                                JSONObject jSON;
                                try {
                                    jSON = new JSONObject(response);
                                    // getString throws JSONException when a key is missing, which
                                    // lands in the catch below and shows "Internet Error".
                                    // Example: {"status":"Server"} with no "video" key goes to the
                                    // catch.
                                    final String video=jSON.getString("video");
                                    String status=jSON.getString("status");

                                    // This branch leaves the loading dialog open; the
                                    // OnTaskCompleted callback closes it once letGo finishes. Here
                                    // "video" is passed to letGo as the Facebook video id.
                                    if (status.equals("Facebook")){
                                        letGo(video);
                                    }
                                    // Here "video" is a YouTube id: Watch passes it to
                                    // Video_player, and Download builds a youtu.be link from it.
                                    if (status.equals("Youtube")){
                                        progressDialog.dismiss();
                                        MaterialStyledDialog.Builder dialog = new MaterialStyledDialog.Builder(context);
                                        dialog.setTitle("Congratulations!")
                                                .setDescription("Now You Can Watch Or Download.")
                                                .setStyle(Style.HEADER_WITH_ICON)
                                                .setIcon(R.drawable.right)
                                                .withDialogAnimation(true)
                                                .setPositiveText("Watch")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        Intent intent = new Intent(context, Video_player.class);
                                                        intent.putExtra("Video_url",video);
                                                        context.startActivity(intent);
                                                    }
                                                })
                                                .setNegativeText("Download")
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        // When permission is missing, checkPermissions
                                                        // requests it and returns false, so nothing
                                                        // downloads; the user must press Download again
                                                        // after granting.
                                                        if (checkPermissions()) {
                                                            Toast.makeText(context, "Downloading Start...", Toast.LENGTH_LONG).show();
                                                            String url="https://youtu.be/"+video;
                                                            @SuppressLint("StaticFieldLeak") YouTubeUriExtractor youTubeIdFetcher = new YouTubeUriExtractor(context) {
                                                                @Override
                                                                public void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles) {
                                                                    if (ytFiles != null && ytFiles.get(22) != null) {
                                                                        // A single fixed itag is requested. No other format
                                                                        // is tried, and nothing is queued without it.
                                                                        int itag = 22;
                                                                        String downloadUrl = ytFiles.get(itag).getUrl();
                                                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                                                                        request.setTitle(videoTitle);
                                                                        // The title and file name are the video's title.
                                                                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,   videoTitle+".mp4");
                                                                        // The request is handed to the system
                                                                        // DownloadManager, which carries out the download
                                                                        // independently of this adapter.
                                                                        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                                                        request.allowScanningByMediaScanner();
                                                                        // Both Wi-Fi and mobile data are allowed for the
                                                                        // download.
                                                                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                                                        manager.enqueue(request);
                                                                    }
                                                                }

                                                            };
                                                            // The extractor runs asynchronously and calls
                                                            // onUrisAvailable with the formats it found.
                                                            youTubeIdFetcher.execute(url);
                                                        }

                                                    }
                                                });
                                        dialog.build().show();
                                    }
                                    // Here the raw "video" value goes to ServerVideoView for
                                    // watching and to serverDownload for saving.
                                    if (status.equals("Server")){
                                        progressDialog.dismiss();
                                        MaterialStyledDialog.Builder dialog = new MaterialStyledDialog.Builder(context);
                                        dialog.setTitle("Congratulations!")
                                                .setDescription("Now You Can Watch Or Download.")
                                                .setStyle(Style.HEADER_WITH_ICON)
                                                .setIcon(R.drawable.right)
                                                .withDialogAnimation(true)
                                                .setPositiveText("Watch")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        Intent intent = new Intent(context, ServerVideoView.class);
                                                        intent.putExtra("Video_url",video);
                                                        context.startActivity(intent);
                                                    }
                                                })
                                                .setNegativeText("Download")
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        if (checkPermissions()) {
                                                            serverDownload.download(video);
                                                        }

                                                    }
                                                });
                                        dialog.build().show();
                                    }
                                    // Any other status has nothing to offer, so the loading
                                    // dialog closes.
                                    if (!status.equals("Facebook") && !status.equals("Youtube") && !status.equals("Server")) {
                                        progressDialog.dismiss();
                                    }

                                } catch (JSONException e) {
                                    // A malformed body or a missing key reaches here; the user
                                    // sees the same toast as for a network failure.
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    Toast.makeText(context,"Internet Error",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    // Network failures and HTTP errors close the loading dialog and show a toast.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressDialog.dismiss();
                        Toast.makeText(context,"Internet Error",Toast.LENGTH_SHORT).show();
                    }
                }){
                    // Volley calls this when it builds the POST body, so the value is read from
                    // the holder at send time. Example: an episode of "12" gives the body
                    // episode=12.
                    @Override
                    protected Map<String, String> getParams()
                    {
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("episode", holder.Episode);
                        return params;
                    }
                };
                // The adapter's one RequestQueue, created on the first tap, takes this request.
                mQueue.add(stringRequest);
            }
        });
    }

    /**
     * Holds the episode TextView and the episode string used as the POST parameter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        TextView episode;
        String Episode;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            episode = itemView.findViewById(R.id.episode);
        }

    }

    /**
     * Resolves a Facebook video id through Utils.fb_resolver and reports the result to onComplete,
     * so onFinish must have been called first.
     */
    private void letGo(String id) {
        org=id;
        // A null id skips the network call and goes straight to onError.
        if (id != null) {
            AndroidNetworking.post(Utils.fb_resolver)
                    .addBodyParameter("URLz", "https://web.facebook.com/watch/?v=" + id)
                    .addHeaders("User-agent", agent)
                    .build()
                    .getAsString(new StringRequestListener() {
                                     @Override
                                     public void onResponse(String response) {
                                         ArrayList<XModel> list = new ArrayList<>();
                                         // The SD lookup is passed to Utils.putModel before the HD
                                         // lookup, and both go into the same list handed to the
                                         // callback.
                                         Utils.putModel(FacebookUtils.getFbLink(response, false), "SD", list);
                                         Utils.putModel(FacebookUtils.getFbLink(response, true), "HD", list);
                                         // Always reports multipleQuality true, so the user picks
                                         // from the list even when it holds a single entry.
                                         onComplete.onTaskCompleted(list, true);
                                     }

                                     @Override
                                     public void onError(ANError anError) {
                                         // Any network or HTTP failure reaches the Sorry dialog
                                         // through onError.
                                         onComplete.onError();
                                     }
                                 }
                    );
        } else
            onComplete.onError();
    }
    /**
     * Builds the choice labels from each model's quality in list order, so the tapped index
     * "which" matches models.get(which). An empty list gives a dialog with no choices.
     */
    private void multipleQualityDialog(final ArrayList<XModel> models) {
        CharSequence[] charSequences = new CharSequence[models.size()];

        for (int i = 0; i < models.size(); i++)
            charSequences[i] = models.get(i).getQuality();

        // The OK button has no listener and only closes the dialog; picking an item calls done for
        // that model.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Quality!")
                .setItems(charSequences, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        done(models.get(which));

                    }
                })
                .setPositiveButton("OK", null);
        builder.show();
    }
    /**
     * Links letGo to the tap that started it: onTaskCompleted carries the resolved models, and
     * onError signals any failure.
     */
    public interface OnTaskCompleted {

        void onTaskCompleted(ArrayList<XModel> modelArrayList, boolean multipleQuality);

        void onError();
    }
    /**
     * Shows the Watch/Download dialog only when the model has a URL; a null model or a null URL
     * shows the "Sorry!" dialog instead. Example: onError calls done(null), so the user sees
     * "Sorry!".
     */
    private void done(final XModel xModel) {
        String url = xModel != null ? xModel.getUrl() : null;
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
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                                watchVideo(xModel);
                        }
                    })
                    .setNegativeText("Download")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                downloadFile(xModel);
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
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    });
        }
        dialog.build().show();
    }
    /**
     * Opens XPlayer with the URL under "xPlayer.URL"; a cookie is added under "xPlayer.COOKIE"
     * only when the model has one.
     */
    private void watchVideo(XModel model) {
        Intent intent = new Intent(context, XPlayer.class);
        intent.putExtra("xPlayer.URL", model.getUrl());
        if (model.getCookie() != null)
            intent.putExtra("xPlayer.COOKIE", model.getCookie());
        // With CLEAR_TOP, an XPlayer already in the task has the activities above it closed
        // instead of another copy stacking on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    /**
     * Stores the callback that letGo reports to; each call replaces the previous one.
     */
    public void onFinish(OnTaskCompleted onComplete) {
        this.onComplete = onComplete;
    }
    /**
     * Remembers the model, then downloads it with the xDownloader from the latest tap, but only
     * when storage permission is already granted.
     */
    private void downloadFile(XModel xModel) {
        this.current_Xmodel = xModel;
        if (checkPermissions()) {
            xDownloader.download(current_Xmodel);
        }
    }
    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is granted. Otherwise it asks for that
     * permission with request code 1000 and returns false, so the caller skips its download. The
     * answer to that request goes to the Activity, not back here.
     */
    private boolean checkPermissions() {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (result != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1000);
            return false;
        }
        return true;
    }
    /**
     * Matches the current size of the list passed to the constructor.
     */
    @Override
    public int getItemCount() {
        return list_datas.size();
    }
}
