/*
 * Runs the app once under Robolectric and prints what a user would see: the launcher's title with
 * its count of shown thumbnails. When the "tap" system property is set, it also prints the screen
 * that tapping that thumbnail opens.
 */
package com.beltaren.uut030418;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app inside Robolectric: mvn -q test -Dtest=Start [-Dtap=N]
 * prints the launcher screen's title and thumbnail count and, with tap, taps thumbnail N
 * (from 1) and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
  @Test
  public void start() throws Exception
  {
    Activity gallery = GalleryTest.launch();
    RecyclerView recycler = gallery.findViewById(R.id.recycler);
    System.out.println(gallery.getTitle() + ": " + GalleryTest.shownThumbnails(recycler) + " thumbnails");

    // Without -Dtap only the first line is printed; a value that is not a number makes parseInt
    // throw.
    String tap = System.getProperty("tap");
    if (tap != null)
    {
      // The property counts from 1 and children from 0: -Dtap=2 clicks child 1, whose intent
      // carries index_position 1, which is printed below as photo 2.
      recycler.getChildAt(Integer.parseInt(tap) - 1).performClick();
      Intent intent = shadowOf(gallery).getNextStartedActivity();
      Activity screen = Robolectric.buildActivity(
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
      // The printed width and height are the decoded drawable's intrinsic size.
      ImageView photo = (ImageView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
      System.out.println("tapped " + tap + ": " + screen.getClass().getSimpleName() + " \"" + screen.getTitle()
          + "\" shows photo " + (intent.getIntExtra("index_position", -1) + 1) + ", "
          + photo.getDrawable().getIntrinsicWidth() + "x" + photo.getDrawable().getIntrinsicHeight());
    }
  }
}
