/*
 * Nothing is asserted, and the order of steps is what matters. Host.start comes before the
 * activity, and the typing comes before the background work is finished and the main looper idled.
 * Only after that is the decor view drawn and walked, so the picture and the texts show the
 * settled screen.
 */
package com.cyterio.moviesubtitles;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, not a test: launches MainActivity under Robolectric, its host here, with the site's
 * replacement up; types -Dwords into the search field a key at a time, lets the background work
 * finish, writes target/start.png and prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

  @Test
  public void start() throws Exception {
    Host.start();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    EditText searchField = activity.findViewById(R.id.searchFieldId);
    // Reads start.words, which is empty by default, so nothing is typed; appending one character
    // at a time gives each text listener one change per key.
    for (char key : System.getProperty("start.words", "").trim().toCharArray()) {
      searchField.append(String.valueOf(key));
    }
    Host.finishBackgroundWork();
    // Runs the tasks posted to the main looper, including those delayed by up to one second,
    // before the screen is drawn.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    View screen = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
        Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png"))) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen written to " + System.getProperty("start.png") + "; it shows:");
    print(screen);
  }

  /**
   * Walks the tree depth-first: a view that is not VISIBLE is skipped with its whole subtree, and
   * a TextView, EditText included, prints its text or, when empty, its hint in brackets.
   */
  private static void print(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      TextView text = (TextView) view;
      System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
