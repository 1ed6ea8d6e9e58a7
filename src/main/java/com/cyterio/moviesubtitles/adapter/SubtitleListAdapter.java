/*
 * Shows subtitle search results, one row per Subtitle with a rating badge, a language flag, the
 * language name and the file name. Binding colours the badge by the numeric rating and turns the
 * language into a flag drawable name. At fixed intervals it also shows the row's ad container and
 * starts an asynchronous Facebook native ad load whose callback fills that container. Taps are
 * forwarded with the row's adapter position to the OnSubtitleClickListener set through
 * setListener, and setSubtitles swaps the data and refreshes all rows.
 */
package com.cyterio.moviesubtitles.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.cyterio.moviesubtitles.R;
import com.cyterio.moviesubtitles.model.Subtitle;
import com.cyterio.moviesubtitles.utils.Constants;
import com.cyterio.moviesubtitles.utils.SubtitleUtils;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

//an adapter for recyclerview to hold data of movie, subtitle List


public class SubtitleListAdapter extends RecyclerView.Adapter<SubtitleListAdapter.SubtitleViewHolder> {

    private final static String TAG = SubtitleListAdapter.class.getSimpleName();
    private OnSubtitleClickListener listener;
    private List<Subtitle> subtitles;
    private Context context;

    public SubtitleListAdapter(List<Subtitle> subtitleList, Context context) {
        this.subtitles = subtitleList;
        this.context = context;
    }

    /**
     * Empties the old list object in place before adopting subtitleList, so an outside reference
     * to the old list sees it emptied.
     */
    public void setSubtitles(List<Subtitle> subtitleList) {
        subtitles.clear();
        subtitles = subtitleList;
        notifyDataSetChanged();
    }

    public Subtitle getItem(int position) {
        return subtitles.get(position);
    }

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.subtitle_layout, viewGroup, false);
        return new SubtitleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubtitleViewHolder viewHolder, int position) {
        // This local context comes from the bound view rather than the field, and it is the one
        // used to resolve the flag drawable.
        Context context = viewHolder.nameText.getContext();
        Subtitle subtitle = subtitles.get(position);
        // Rows 0, SIZE_LARGE, 2*SIZE_LARGE and so on show the container and start a new ad request
        // on every bind, including rebinds after scrolling. Other rows hide it so a recycled
        // holder does not keep an old ad visible.
        if (position % Constants.SIZE_LARGE == 0) {
            viewHolder.adContainer.setVisibility(View.VISIBLE);
            Log.i(TAG, "pos: " + position);
            loadNativeAd(viewHolder.adContainer);
        } else
            viewHolder.adContainer.setVisibility(View.GONE);
        viewHolder.ratingText.setText(subtitle.getRating());
        try {
            // The badge background follows the sign: "0" gives neutral, "3" gives good and "-2"
            // gives bad. Text that is not an integer, such as "4.5", throws NumberFormatException
            // and falls back to the neutral background in the catch.
            int ratingVal = Integer.parseInt(subtitle.getRating());
            if (ratingVal == 0)
                viewHolder.ratingText.setBackgroundResource(R.drawable.rounded_corner);
            else if (ratingVal > 0)
                viewHolder.ratingText.setBackgroundResource(R.drawable.rounded_corner_good);
            else
                viewHolder.ratingText.setBackgroundResource(R.drawable.rounded_corner_bad);
        } catch (Exception e) {
            viewHolder.ratingText.setBackgroundResource(R.drawable.rounded_corner);
            Log.e("ParseException", "Unable to parse Subtitle Rating : " + subtitle.getRating());
        }

        //flag codes not matching with name, so add exceptions here
        String imageSrc = subtitle.getLanguage().toLowerCase(Locale.US);
        // Other languages map straight to their lowercased name, so "English" becomes "english".
        // These two would otherwise yield a name containing a space or a slash, which cannot be an
        // Android resource name.
        if (subtitle.getLanguage().equals("Brazilian Portuguese"))
            imageSrc = "brazilian_portuguese";
        else if (subtitle.getLanguage().equals("Farsi/Persian"))
            imageSrc = "farsi";

        // Loads by the drawable resource id that SubtitleUtils.getDrawableId returns; the flag
        // placeholder shows until it resolves.
        Picasso.get()
                .load(SubtitleUtils.getDrawableId(context, imageSrc))
                .placeholder(R.drawable.flag)
                .into(viewHolder.flagImage);


        viewHolder.languageText.setText(subtitle.getLanguage());
        viewHolder.nameText.setText(subtitle.getName());

    }

    @Override
    public int getItemCount() {
        return subtitles.size();
    }

    public void setListener(OnSubtitleClickListener listener) {
        this.listener = listener;
    }

    public interface OnSubtitleClickListener {
        void onItemClick(View view, int pos);
    }

    //View which contain reference to cell
    class SubtitleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView ratingText;
        ImageView flagImage;
        TextView languageText;
        TextView nameText;
        LinearLayout adContainer;

        SubtitleViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            ratingText = (TextView) view.findViewById(R.id.subRating);
            flagImage = (ImageView) view.findViewById(R.id.flag);
            languageText = (TextView) view.findViewById(R.id.language);
            nameText = (TextView) view.findViewById(R.id.subtitleName);
            adContainer = (LinearLayout) view.findViewById(R.id.nativeAdsSubResult);
        }

        @Override
        public void onClick(View view) {
            // setListener must have been called before the first tap; a NO_POSITION value during a
            // pending layout is passed through as is.
            listener.onItemClick(view, getAdapterPosition());
        }

    }

    /**
     * Called from onBindViewHolder for ad rows. It builds a dark style with white text and a cyan
     * button, registers the listener, then calls loadAd, which returns at once. The container is
     * filled only later in onAdLoaded; a failed load just logs, leaving the container visible with
     * whatever it held before.
     */
    private void loadNativeAd(final LinearLayout container) {
        try {
            final NativeAdViewAttributes adStyle = new NativeAdViewAttributes()
                    .setBackgroundColor(Color.DKGRAY)
                    .setTitleTextColor(Color.WHITE)
                    .setButtonColor(Color.CYAN)
                    .setDescriptionTextColor(Color.WHITE);

            final NativeAd nativeAd = new NativeAd(context,
                    "YOUR_PLACEMENT_ID");
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // The view built here replaces whatever an earlier bind of this recycled row
                    // put in the container. The other callbacks only log or do nothing.
                    View nativeAdView = NativeAdView.render(
                            context, nativeAd,
                            NativeAdView.Type.HEIGHT_120, adStyle);
                    container.removeAllViews();
                    container.addView(nativeAdView);
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.i(TAG, "Native ad finished downloading all assets.");
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    Log.i(TAG, "Native ad Error : " + error.getErrorCode() + " : " + error.getErrorMessage());
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            nativeAd.loadAd();
        } catch (Exception e) {
            // Any exception thrown while building or starting the ad request ends here and is
            // recorded as custom keys, a log line and a non-fatal report, so binding carries on.
            // The log line falls back to the word Exception when getMessage is null.
            Crashlytics.setString(TAG, "SubtitleListAdapter.loadNativeAd");
            Crashlytics.setString("Exception", e.getClass().getSimpleName());
            Crashlytics.log("Logging: SubtitleListAdapter.loadNativeAde threw exception " + (e.getMessage() == null ? "Exception" : e.getMessage()));
            Crashlytics.logException(e);
        }
    }

}
