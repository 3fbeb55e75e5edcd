/*
 * Lists episodes in a RecyclerView and, when a row is tapped, posts that episode to a backend that
 * replies with a video reference and a status naming where the video is hosted. For status
 * "Facebook" the reference goes through letGo, whose resolver response is turned into SD and HD
 * links that come back through the shared onComplete callback to multipleQualityDialog and then
 * done. For "Youtube" and "Server" a watch-or-download dialog opens at once. Per-tap objects live
 * in fields (progressDialog, onComplete, xDownloader, serverDownload), so each tap replaces the
 * ones from the previous tap. Every download path calls checkPermissions first and goes ahead only
 * when write permission is already held.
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
import android.os.Build;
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
import com.android.volley.AuthFailureError;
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
import com.dorvivia.Cartoons.mrbeanModel;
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
 * Binds one episode title per row and runs the whole lookup flow from the row's click listener;
 * the Context passed in is cast to Activity there and in checkPermissions, so it must be an
 * Activity.
 */
public class mrbeanAdapter extends RecyclerView.Adapter<mrbeanAdapter.ViewHolder> {

    /**
     * Backing list, used as given; its size is the item count and each position indexes into it.
     */
    private List<mrbeanModel> list_datas;
    private Context context;
    /**
     * Only loadAd is called on this, once on every row tap.
     */
    private InterstitialAd interstitialAd;

    JSONArray jsonArray;
    JSONObject server_responce;

    /**
     * Replaced by onFinish on every tap; letGo's network callbacks read it when they fire, so they
     * use whichever callback the latest tap installed.
     */
    private OnTaskCompleted onComplete;
    /**
     * Holds the last video id handed to letGo; the resolver request body is built from it.
     */
    private String org;
    private RequestQueue mQueue;

    /**
     * Sent as the User-agent header of the resolver request in letGo.
     */
    public static final String agent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.99 Safari/537.36";
    /**
     * Recreated on every tap; downloadFile uses the instance from the most recent tap.
     */
    private  XDownloader xDownloader;
    /**
     * Recreated on every tap; the Download button of the "Server" dialog uses it.
     */
    private ServerDownload serverDownload;
    /**
     * Shared by all rows; each tap creates a new one, and every response path must dismiss it
     * because it cannot be cancelled by the user.
     */
    private ProgressDialog progressDialog;

    /**
     * Last model passed to downloadFile, kept as the model xDownloader downloads.
     */
    private XModel current_Xmodel = null;

    EditText edit_query;

    /**
     * context must be an Activity, since the click flow and the permission request cast it.
     */
    public mrbeanAdapter(List<mrbeanModel> list_datas, Context context,InterstitialAd interstitialAd) {
        this.list_datas = list_datas;
        this.context = context;
        this.interstitialAd = interstitialAd;
    }

    @NonNull
    @Override
    public mrbeanAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mrbean_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final mrbeanAdapter.ViewHolder holder, int position) {
        mrbeanModel model = list_datas.get(position);
        holder.episode.setText(model.getEpisode());
        // The raw episode string is kept on the holder because the request's getParams reads it
        // later, when Volley builds the POST body.
        holder.Episode = model.getEpisode();

        // Each bind replaces the listener, so a recycled holder always acts for the episode it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interstitialAd.loadAd();
                // Non-cancelable, so the row list is blocked until a response path dismisses it.
                progressDialog = new ProgressDialog(mrbeanAdapter.this.context);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Loading");
                progressDialog.show();
                // One request queue, created on the first click, serves every row.
                if (mQueue == null) {
                    mQueue = Volley.newRequestQueue(context);
                }
                // Built per tap and registered through onFinish below, so letGo reports back into
                // this tap's dialogs.
                final mrbeanAdapter.OnTaskCompleted onTaskCompleted = new mrbeanAdapter.OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(ArrayList<XModel> vidURL, boolean multipleQuality) {
                        // Closes the progress dialog that the "Facebook" status path left open.
                        progressDialog.dismiss();
                        // letGo always passes true, so its links go to the quality picker; a null
                        // list shows the "Sorry!" dialog through done(null).
                        if (multipleQuality) {
                            if (vidURL != null) {
                                multipleQualityDialog(vidURL);
                            } else {
                                done(null);
                            }
                        } else {
                            // This branch takes the first element, so any caller passing
                            // multipleQuality as false must supply a non-null list with at least
                            // one entry. letGo always passes true.
                            done(vidURL.get(0));
                        }
                    }

                    @Override
                    public void onError() {
                        // A failed resolver call or a null id also ends in the "Sorry!" dialog.
                        progressDialog.dismiss();
                        done(null);
                    }
                };
                // Registered before the request is queued, so onComplete is set by the time letGo
                // can call it.
                onFinish(onTaskCompleted);


                // Its finish listener is empty; once xDownloader.download has been called, nothing
                // else happens here when the download completes.
                xDownloader = new XDownloader((Activity) mrbeanAdapter.this.context);
                xDownloader.OnDownloadFinishedListerner(new XDownloader.OnDownloadFinished() {
                    @Override
                    public void onCompleted(String path) {

                    }
                });

                // Same empty finish listener as xDownloader; the "Server" dialog's Download button
                // uses this instance.
                serverDownload = new ServerDownload((Activity) mrbeanAdapter.this.context);
                serverDownload.OnDownloadFinishedListerner(new ServerDownload.OnDownloadFinished() {
                    @Override
                    public void onCompleted(String path) {

                    }
                });


                String url = Utils.mrbean;
                // The POST body is form-encoded from getParams below; the response is read as a
                // plain string and parsed by hand.
                StringRequest jsonPostRequest = new StringRequest(
                        Request.Method.POST,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String responce) {

                                Log.d(VolleyLog.TAG, "Login Response: " + responce.toString());
                                try {
                                    // A body that is not JSON, or lacks a "video" or "status" key,
                                    // throws JSONException and ends in the "Internet Error" toast.
                                    JSONObject jsonObjresponce = new JSONObject(responce);
                                    String video = jsonObjresponce.getString("video");
                                    String status = jsonObjresponce.getString("status");


                                    // Each status is checked on its own, and only the exact
                                    // strings "Facebook", "Youtube" and "Server" lead to any
                                    // action; any other only closes the progress dialog. The
                                    // Facebook path leaves it open; the onTaskCompleted or onError
                                    // callback dismisses it.
                                    if (status.equals("Facebook")) {
                                        letGo(video);
                                    }
                                    if (status.equals("Youtube")) {
                                        progressDialog.dismiss();
                                        // Watch passes the bare video id to Video_player under the
                                        // "Video_url" extra; Download fetches the file through the
                                        // YouTube extractor.
                                        MaterialStyledDialog.Builder dialogBuilder = new MaterialStyledDialog.Builder(context);
                                        dialogBuilder.setTitle("Congratulations!")
                                                .setDescription("Now You Can Watch Or Download.")
                                                .setStyle(Style.HEADER_WITH_ICON)
                                                .setIcon(R.drawable.right)
                                                .withDialogAnimation(true)
                                                .setPositiveText("Watch")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {

                                                        Intent showVideo = new Intent(context, Video_player.class);
                                                        showVideo.putExtra("Video_url", video);
                                                        context.startActivity(showVideo);
                                                    }
                                                }).setNegativeText("Download").onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                // When permission is missing, checkPermissions only
                                                // requests it and returns false, so this tap does
                                                // nothing and the user must press Download again
                                                // after granting.
                                                if (checkPermissions()) {
                                                    Toast.makeText(context, "Downloading Start...", Toast.LENGTH_LONG).show();
                                                    final String youtubeLink = "https://youtu.be/" + video;

                                                    // The extractor runs in the background and calls
                                                    // onUrisAvailable with the available formats keyed
                                                    // by itag; a null map means nothing was found and
                                                    // the download is skipped.
                                                    @SuppressLint("StaticFieldLeak") YouTubeUriExtractor youTubeUriExtractor = new YouTubeUriExtractor(context) {
                                                        @Override
                                                        public void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles) {
                                                            if (ytFiles != null) {
                                                                // Only this one itag is tried; no other format is
                                                                // used as a fallback.
                                                                int itag = 22;
                                                                YtFile ytFile = ytFiles.get(itag);
                                                                // The requested format may be missing for this video
                                                                if (ytFile == null) {
                                                                    return;
                                                                }
                                                                String downloadUrl = ytFile.getUrl();
                                                                Uri vidUri = Uri.parse(downloadUrl);
                                                                // The system DownloadManager does the transfer, so
                                                                // it carries on after this adapter and its Activity
                                                                // are gone.
                                                                DownloadManager.Request request = new DownloadManager.Request(vidUri);
                                                                request.setTitle(videoTitle);
                                                                // Each download is named after the video's title,
                                                                // in the public Downloads folder.
                                                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, videoTitle + ".mp4");

                                                                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                                                // The media scan and the allowed network types are
                                                                // set only on API 11 and above.
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                                    request.allowScanningByMediaScanner();
                                                                    // The flags are OR-ed, so both mobile data and Wi-Fi
                                                                    // are allowed.
                                                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                                                                }
                                                                downloadManager.enqueue(request);

                                                            }
                                                        }
                                                    };
                                                    youTubeUriExtractor.execute(youtubeLink);
                                                }
                                            }
                                        });
                                        MaterialStyledDialog dialog = dialogBuilder.build();
                                        dialog.show();
                                    }
                                    // The "Server" video string is passed unchanged both to
                                    // ServerVideoView and to ServerDownload.download.
                                    if (status.equals("Server")) {
                                        progressDialog.dismiss();
                                        MaterialStyledDialog.Builder dialogBuilder = new MaterialStyledDialog.Builder(context);
                                        dialogBuilder.setTitle("Congratulations!")
                                                .setDescription("Now You Can Watch Or Download.")
                                                .setStyle(Style.HEADER_WITH_ICON)
                                                .setIcon(R.drawable.right)
                                                .withDialogAnimation(true)
                                                .setPositiveText("Watch")
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        Intent showVideo = new Intent(context, ServerVideoView.class);
                                                        showVideo.putExtra("Video_url", video);
                                                        context.startActivity(showVideo);

                                                    }
                                                }).setNegativeText("Download").onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                if (checkPermissions()) {
                                                    serverDownload.download(video);
                                                }
                                            }
                                        });

                                        MaterialStyledDialog dialog = dialogBuilder.build();
                                        dialog.show();
                                    }
                                    // Any other status, including an empty one, just closes the
                                    // progress dialog and shows nothing else.
                                    if (!status.equals("Facebook") && !status.equals("Youtube") && !status.equals("Server")) {
                                        progressDialog.dismiss();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    // Volley calls this for timeouts, no connection and non-2xx replies; each ends
                    // in the same toast.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("episode", holder.Episode);
                        return params;
                    }
                };
                mQueue.add(jsonPostRequest);

            }
        });

    }

    // Resolves the SD and HD links of a Facebook video and hands them to onComplete
    private void letGo(String url) {
        this.org = url;
        if (this.org != null) {
            AndroidNetworking.post(Utils.fb_resolver)

                    .addBodyParameter("URLz", "https://web.facebook.com/watch/?v=" + this.org)
                    .addHeaders("User-agent", agent)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            // SD is offered before HD, so when both are added the picker lists
                            // them in that order.
                            ArrayList<XModel> vidURL = new ArrayList<>();
                            Utils.putModel(FacebookUtils.getFbLink(response, false), "SD", vidURL);
                            Utils.putModel(FacebookUtils.getFbLink(response, true), "HD", vidURL);
                            // Passes true so the callback opens the quality picker rather than
                            // taking the first element.
                            mrbeanAdapter.this.onComplete.onTaskCompleted(vidURL, true);
                        }

                        @Override
                        public void onError(ANError anError) {
                            mrbeanAdapter.this.onComplete.onError();
                        }
                    });
            // The return stops the non-null path from also reaching onError below.
            return;
        }
        // A null id skips the network call and reports failure at once.
        this.onComplete.onError();
    }


    /**
     * Shows one entry per link; an empty list gives a dialog with no entries and only the OK
     * button.
     */
    private void multipleQualityDialog(final ArrayList<XModel> vidURL) {
        // The labels are filled in list order, so the clicked index "which" maps back to the same
        // element of vidURL.
        CharSequence[] charSequenceArr = new CharSequence[vidURL.size()];
        for (int i = 0; i < vidURL.size(); i++) {
            charSequenceArr[i] = vidURL.get(i).getQuality();
        }
        new AlertDialog.Builder(context)
                .setTitle("Quality!")
                .setItems(charSequenceArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing an entry closes the list and opens the result dialog for that
                        // link.
                        mrbeanAdapter.this.done(vidURL.get(which));
                    }
                })
                .setPositiveButton("OK", null)
                .show();
    }


    /**
     * Shows the watch-or-download dialog when the model has a URL; a null model or a null URL
     * shows the "Sorry!" dialog instead, whatever the cause.
     */
    private void done(final XModel xModel) {
        String url = xModel != null ? xModel.getUrl() : null;
        final MaterialStyledDialog.Builder dialogBuilder = new MaterialStyledDialog.Builder(this.context);
        if (url != null) {
            dialogBuilder.setTitle("Congratulations!")
                    .setDescription("Now You Can Watch Or Download.")
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setIcon(R.drawable.right)
                    .withDialogAnimation(true)
                    .setPositiveText("Watch")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Watch and Download both act on the same chosen model, which the
                            // anonymous callbacks keep.
                            mrbeanAdapter.this.watchVideo(xModel);
                        }
                    }).setNegativeText("Download").onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    downloadFile(xModel);
                }
            });
        } else {
            dialogBuilder.setTitle("Sorry!")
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
        MaterialStyledDialog dialog = dialogBuilder.build();
        dialog.show();
    }

    /**
     * Starts the player with the link and, when present, its cookie; the cookie extra is left out
     * when the model has none.
     */
    private void watchVideo(XModel model) {
        Intent intent = new Intent(this.context, XPlayer.class);
        intent.putExtra("xPlayer.URL", model.getUrl());
        if (model.getCookie() != null) {
            intent.putExtra("xPlayer.COOKIE", model.getCookie());
        }

        // CLEAR_TOP means an XPlayer already in the task is brought forward and the activities
        // above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
    }

    /**
     * Sets the callback that letGo reports to; it must be called before letGo for results to go to
     * the current tap.
     */
    public void onFinish(mrbeanAdapter.OnTaskCompleted onComplete) {
        this.onComplete = onComplete;
    }

    /**
     * Stores the model first, so it is kept even when the permission check stops the download.
     */
    private void downloadFile(final XModel model) {
        current_Xmodel = model;
        if (checkPermissions()) {
            xDownloader.download(current_Xmodel);
        }
    }

    // Requests storage write permission if missing; returns true only when already granted
    private boolean checkPermissions() {
        // Only external storage write access is checked; the list below holds that single
        // permission or nothing.
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The grant result is delivered to the hosting Activity under request code 1000; this
            // method returns false right away without waiting for it.
            ActivityCompat.requestPermissions((Activity) context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1000);
            return false;
        }
        return true;
    }


    @Override
    public int getItemCount() {
        // One row per element of list_datas.
        return list_datas.size();
    }

    /**
     * Carries the outcome of a link lookup back to the click flow: a list of links with a flag
     * choosing picker or single link, or a plain failure.
     */
    public interface OnTaskCompleted {
        /**
         * When multipleQuality is false, the receiver in the click flow uses downloadables.get(0)
         * directly.
         */
        void onTaskCompleted(ArrayList<XModel> downloadables, boolean multipleQuality);

        void onError();
    }

    /**
     * Holds the row views and the episode string that the click request sends.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        TextView episode;
        /**
         * Same text as the episode TextView, kept as a String for the POST parameter.
         */
        String Episode;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            episode = itemView.findViewById(R.id.episode);
        }
    }
}
