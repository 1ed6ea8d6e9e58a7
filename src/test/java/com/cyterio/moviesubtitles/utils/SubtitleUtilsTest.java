/*
 * Checks SubtitleUtils.getDrawableId: "farsi" gets R.drawable.farsi, while "klingon", which has no
 * drawable of its own, gets the plain R.drawable.flag.
 */
package com.cyterio.moviesubtitles.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cyterio.moviesubtitles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubtitleUtilsTest {

  @Test
  public void aLanguageGetsItsOwnFlagOrThePlainOneWhereItHasNone() {
    Context context = RuntimeEnvironment.getApplication();
    assertEquals(R.drawable.farsi, SubtitleUtils.getDrawableId(context, "farsi"));
    assertEquals(R.drawable.flag, SubtitleUtils.getDrawableId(context, "klingon"));
  }
}
