/*
 * Drives AppRater.rateAppIfDue on a Robolectric activity and moves the instrumented clock to check
 * when the rating dialog appears and what each of its buttons does. The helpers share one rule:
 * call returns the latest dialog ever shown, so assertSame against an earlier dialog means no new
 * one appeared. dueDialog reaches the first dialog by the shortest path: one call, seven days,
 * then six more calls.
 */
package com.cyterio.moviesubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** AppRater's calls to System.currentTimeMillis are instrumented to read Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyterio.moviesubtitles.AppRater")
public class AppRaterTest {

  private Activity activity;

  @Before
  public void setUp() {
    // setupActivity creates, starts and resumes the activity. A plain AppCompatActivity is enough
    // to host the dialog and start the store intent.
    activity = Robolectric.setupActivity(AppCompatActivity.class);
  }

  /** Calls rateAppIfDue the given times and answers the dialog shown last, if any. */
  private Dialog call(int times) {
    for (int i = 0; i < times; i++) {
      AppRater.rateAppIfDue(activity);
    }
    // null until any dialog has been shown.
    return ShadowDialog.getLatestDialog();
  }

  private void tap(Dialog dialog, int button) {
    ((AlertDialog) dialog).getButton(button).performClick();
    // Idling the main looper runs the work the click posted, so its effects are visible before the
    // test checks them.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The first call, then seven days, then the calls up to the seventh. */
  private Dialog dueDialog() {
    call(1);
    ShadowSystemClock.advanceBy(Duration.ofDays(7));
    // Calls two to six show nothing even after seven days, so the number of calls matters as well
    // as the time.
    assertNull(call(5));
    return call(1);
  }

  @Test
  public void asksOnTheSeventhCallOnlyOnceSevenDaysHavePassed() {
    // Seven calls at the same moment show nothing, because the seven days have not passed.
    assertNull(call(7));
    // Clearing the preferences resets the stored state, so dueDialog starts from a first call
    // again. commit() writes at once.
    activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().clear().commit();
    ShadowSystemClock.advanceBy(Duration.ofDays(1));
    assertNotNull(dueDialog());
  }

  @Test
  public void noThanksStopsItForGood() {
    Dialog dialog = dueDialog();
    tap(dialog, DialogInterface.BUTTON_NEGATIVE);
    ShadowSystemClock.advanceBy(Duration.ofDays(30));
    // After thirty days and three more calls, the latest dialog is still the one tapped, so none
    // has been shown since.
    assertSame(dialog, call(3));
  }

  @Test
  public void remindLaterStartsTheSevenDaysAgain() {
    Dialog dialog = dueDialog();
    tap(dialog, DialogInterface.BUTTON_NEUTRAL);
    ShadowSystemClock.advanceBy(Duration.ofDays(6));
    // Six days after "remind later", a call still shows nothing.
    assertSame(dialog, call(1));
    ShadowSystemClock.advanceBy(Duration.ofDays(1));
    // On the seventh day a single call brings a new dialog. "Remind later" therefore restarts the
    // days but does not ask for seven calls again.
    assertNotSame(dialog, call(1));
  }

  @Test
  public void rateNowOpensTheStorePage() {
    tap(dueDialog(), DialogInterface.BUTTON_POSITIVE);
    // The positive button starts an activity whose data is the store's details page for the app.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals("market://details?id=com.example.moviesubtitles", intent.getDataString());
  }
}
