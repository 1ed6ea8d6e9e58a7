/*
 * Checks RemoteUtils.getAdsFromRemote with version 1.0.5 once com.example.quicknotes is registered
 * as installed through Robolectric's shadow package manager: exactly one ad comes back, for
 * com.example.pocketweather, so the installed app's ad is left out.
 */
package com.cyterio.moviesubtitles.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cyterio.moviesubtitles.model.AdModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteUtilsTest {

  @Test
  public void unreachableAdsFallBackToTheBundledOnesLessThoseInstalled() {
    Context context = RuntimeEnvironment.getApplication();
    PackageInfo installed = new PackageInfo();
    installed.packageName = "com.example.quicknotes";
    shadowOf(context.getPackageManager()).installPackage(installed);
    List<AdModel> ads = RemoteUtils.getAdsFromRemote("1.0.5", context);
    assertEquals(1, ads.size());
    assertEquals("com.example.pocketweather", ads.get(0).getPackageName());
  }
}
