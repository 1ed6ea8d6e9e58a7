/*
 * Shared setup for the activity tests. It starts the local site server that answers the app's
 * requests and registers Picasso's provider so Picasso can start under Robolectric. It also pumps
 * the main looper while background tasks finish.
 */
package com.cyterio.moviesubtitles;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import site.SiteServer;

/** The device's part in the tests: the site's replacement, Picasso's provider, a waiting loop. */
public final class Host {

  public static void start() throws Exception {
    SiteServer.start();
    Robolectric.setupContentProvider(PicassoProvider.class);
  }

  /** Runs the main looper until the background work makes the condition true. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Gives up after ten seconds with an AssertionError, so a hung task fails the test instead of
    // blocking it.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("background work did not finish");
      }
      // Idling runs what the background threads have posted, such as onPostExecute. The short
      // sleep then gives those threads time to progress.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** Waits until every task queued so far on AsyncTask's serial executor has run and posted. */
  public static void finishBackgroundWork() throws InterruptedException {
    AtomicBoolean done = new AtomicBoolean();
    // The serial executor runs tasks one at a time in queue order, so this marker runs only after
    // every earlier task's doInBackground has finished. The final idle then delivers the
    // onPostExecute calls those tasks posted.
    AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
    waitFor(done::get);
    shadowOf(Looper.getMainLooper()).idle();
  }
}
