/*
 * Counts app launches in the "apprater" preferences and shows a rating dialog once the app has
 * been launched at least seven times and seven days have passed since the first recorded launch.
 * rateAppIfDue updates the counters and calls showRateDialog. The dialog's buttons write back
 * through the same editor: rating or declining sets "dontshowagain", which ends all later checks,
 * and "Remind Later" restarts the seven-day wait.
 */
package com.cyterio.moviesubtitles;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class AppRater {

  public static void rateAppIfDue(final Context context) {
    final SharedPreferences prefs =
        context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    // Either the rate button or the decline button sets this flag, and once it is set the method
    // returns before any counter changes.
    if (prefs.getBoolean("dontshowagain", false)) {
      return;
    }

    final SharedPreferences.Editor editor = prefs.edit();

    long launchCount = prefs.getLong("launch_count", 0) + 1;
    editor.putLong("launch_count", launchCount);

    Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
    // Zero means no first launch has been stored yet, so the current time becomes the start of the
    // wait.
    if (dateFirstLaunch == 0) {
      dateFirstLaunch = System.currentTimeMillis();
      editor.putLong("date_firstlaunch", dateFirstLaunch);
    }

    // Ask for a rating after at least 7 launches and 7 days since the first launch
    if (launchCount >= 7 && System.currentTimeMillis() >= dateFirstLaunch +
        (7 * 24 * 60 * 60 * 1000)) {
      // Seven days is 604,800,000 ms, which fits in an int. On the seventh launch, eight days
      // after the first, both tests pass and the dialog opens.
      showRateDialog(context, editor);
    }
    // apply writes the new count, and any new first-launch time, even when the dialog opens; the
    // buttons change their keys later, on a click.
    editor.apply();
  }

  private static void showRateDialog(final Context context, final
      SharedPreferences.Editor editor) {
    AlertDialog.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
    } else {
      builder = new AlertDialog.Builder(context);
    }
    builder
        .setTitle("Please Rate")
        .setMessage("If you are enjoying Movie Subtitle app, please take a moment to rate it. " +
            "Thanks for your support!")
        .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (editor != null) {
              editor.putBoolean("dontshowagain", true);
              editor.commit();
            }
            // Without a store app for the market link, the store's web page opens instead.
            try {
              context.startActivity(
                  new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.moviesubtitles")));
            } catch (ActivityNotFoundException e) {
              context.startActivity(new Intent(Intent.ACTION_VIEW,
                  Uri.parse("https://play.google.com/store/apps/details?id=com.example.moviesubtitles")));
            }
          }
        })
        .setIcon(ContextCompat.getDrawable(context, R.drawable.ic_star_rate_white_18dp))
        .setNeutralButton("Remind Later", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Only the start time is reset. The launch count is already seven or more, so the
            // dialog returns on the first launch seven days from now.
            editor.putLong("date_firstlaunch", System.currentTimeMillis());
            editor.commit();
          }
        })
        .setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (editor != null) {
              editor.putBoolean("dontshowagain", true);
              editor.commit();
            }
            dialog.dismiss();
          }
        })
        .setIcon(R.drawable.ic_info_24dp)
        .show();
  }
}
