/*
 * Fills a list of other apps, one row per App with its name and an icon loaded by a background
 * task from the app's image URL. getView inflates the row, binds it through the inner ViewHolder
 * and attaches one shared click listener. The clicked view's tag carries the App back to that
 * listener. A click opens the app's web link when it has one, and in every case sends a background
 * request built from the app's id.
 */
package com.brinerex.iphone7.ringtones.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.iphone7.ringtones.MainActivity;
import com.brinerex.iphone7.ringtones.R;
import com.brinerex.iphone7.ringtones.model.App;
import com.brinerex.iphone7.ringtones.request.DataLoader;
import com.brinerex.iphone7.ringtones.request.LoadImageInfo;
import com.brinerex.iphone7.ringtones.request.MakeURL;
import com.brinerex.iphone7.ringtones.request.DownloadImageTask;
import com.brinerex.iphone7.ringtones.request.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreAppsAdapter extends BaseAdapter {
    private List<App> mListApp = new ArrayList<>();
    private LayoutInflater mInflater;
    private MainActivity activity;
    private Map<String, ViewHolder> imgLoaeds = new HashMap<>();

    public MoreAppsAdapter(MainActivity activity, List<App> mListApp) {
        this.activity = activity;
        this.mListApp = mListApp;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return mListApp.size();
    }

    @Override
    public App getItem(int i) {
        return mListApp.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers must go by position, not id.
        return 0;
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on each call; the view passed in is not reused.
        view = mInflater.inflate(R.layout.signle_more_app, null);

        App app = getItem(pos);
        ViewHolder holder = new ViewHolder();

        if (imgLoaeds.get(app.getUrlImg()) != null) {
            holder = imgLoaeds.get(app.getUrlImg());
        }

        // Both views must be set before target or onClick, which throw a NullPointerException
        // otherwise.
        holder.appName = activity.getViewById(view, R.id.title_more_app);
        holder.appIcon = activity.getViewById(view, R.id.icon_more_app);

        holder.target(app).onClick(onClickApp);

        // Each call starts a new background image task for this row's icon view.
        DownloadImageTask.newDownloadImageTask(LoadImageInfo.newLoadImageInfo(activity, holder.appIcon)).execute(app.getUrlImg());
        return view;
    }

    private class ViewHolder {
        public TextView appName;
        public ImageView appIcon;

        private void validteNull() {
            if (appName == null || appIcon == null) {
                throw new NullPointerException("Need set value for title and urlImage");
            }
        }

        public ViewHolder target(App app) {
            validteNull();
            appName.setText(app.getName());
            // Tagging both views lets the shared listener get the App back from whichever one is
            // tapped.
            appIcon.setTag(app);
            appName.setTag(app);
            return this;
        }

        public ViewHolder onClick(View.OnClickListener onClickApp) {
            validteNull();
            appIcon.setOnClickListener(onClickApp);
            appName.setOnClickListener(onClickApp);
            return this;
        }
    }

    private View.OnClickListener onClickApp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final App app = (App) view.getTag();
            // Only URLs starting with "http" are opened; a null or other URL skips the browser,
            // but the click is still reported below.
            if (app.getUrl() != null && app.getUrl().startsWith("http")) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getUrl())));
            }

            // Reports the click off the UI thread and discards the result.
            new AsyncTask<MakeURL, Void, Void>() {
                @Override
                protected Void doInBackground(MakeURL... params) {
                    DataLoader.getSource(params[0], false);
                    return null;
                }
            }.execute(UrlBuilder.getInstance().clickadvertis(app.getId()));
        }
    };
}
