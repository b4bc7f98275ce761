/*
 * Drives the gallery inside Robolectric and checks what it shows and does: the thumbnail grid, the
 * delivery rule of ThumbnailTarget, opening a photo and coming back with Up, and sharing through
 * FileAssetProvider. The static helpers start the launcher activity, count shown thumbnails, read
 * assets and build a thumbnail's context menu; Start and WallpaperTest reuse them. Thumbnails
 * reach their views as posts from ThumbnailCache's background thread to the main looper, so every
 * wait polls and idles that looper.
 */
package com.beltaren.uut030418;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest
{
  /**
   * The asset folder that both the gallery and Gallery129372_Content read photos and thumbnails
   * from.
   */
  static final String FOLDER = "Gallery129372/gallery_748897_578290_129372/";

  /** Starts the launcher activity that the manifest declares and waits for its thumbnails. */
  static Activity launch() throws Exception
  {
    Context app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The class comes from the manifest's launch intent, so the test follows whichever activity
    // launches the app.
    Class<? extends Activity> launcher =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
    RecyclerView recycler = activity.findViewById(R.id.recycler);
    // Polls at most 500 times with 10 ms sleeps, about 5 seconds, until every visible child has a
    // drawable; each idle runs the posts that hand decoded thumbnails to their views.
    for (int i = 0; i < 500 && shownThumbnails(recycler) < recycler.getChildCount(); i++)
    {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return activity;
  }

  static int shownThumbnails(RecyclerView recycler)
  {
    int shown = 0;
    for (int i = 0; i < recycler.getChildCount(); i++)
    {
      // A child counts as shown once its thumbnail view holds any drawable.
      shown += thumbnail(recycler, i).getDrawable() != null ? 1 : 0;
    }
    return shown;
  }

  static ImageView thumbnail(RecyclerView recycler, int position)
  {
    return recycler.getChildAt(position).findViewById(R.id.thumbnail);
  }

  static Bitmap asset(String path) throws IOException
  {
    try (InputStream stream = RuntimeEnvironment.getApplication().getAssets().open(path))
    {
      return BitmapFactory.decodeStream(stream);
    }
  }

  static byte[] bytes(InputStream stream) throws IOException
  {
    try (InputStream in = stream)
    {
      return in.readAllBytes();
    }
  }

  /** Long-presses the thumbnail at "position" and returns its context menu. */
  static ContextMenuBuilder contextMenu(Activity gallery, int position)
  {
    ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
    ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).createContextMenu(menu);
    return menu;
  }

  static MenuItem item(ContextMenuBuilder menu, int titleId)
  {
    for (int i = 0; i < menu.size(); i++)
    {
      // Items are matched by title text, because callers look them up by string resource.
      if (menu.getItem(i).getTitle().toString().equals(RuntimeEnvironment.getApplication().getString(titleId)))
      {
        return menu.getItem(i);
      }
    }
    throw new AssertionError("no menu item " + titleId);
  }

  @Test
  public void galleryShowsOneThumbnailPerPhoto() throws Exception
  {
    Activity gallery = launch();
    String[] thumbs = gallery.getResources().getStringArray(R.array.Gallery129372_photo_index_files);
    RecyclerView recycler = gallery.findViewById(R.id.recycler);

    assertTrue(gallery instanceof Gallery129372);
    assertEquals("Photo Gallery", gallery.getTitle().toString());
    // The launcher screen must report no reachable parent, so its bar gets no Up arrow.
    assertFalse(((Gallery129372) gallery).isParentReachable());
    assertEquals(thumbs.length, recycler.getChildCount());
    for (int i = 0; i < thumbs.length; i++)
    {
      ImageView view = thumbnail(recycler, i);
      assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(asset(FOLDER + thumbs[i])));
      // ThumbnailTarget.deliver clears the tag after it sets the image, so a null tag shows that
      // each view received its own thumbnail.
      assertNull(view.getTag());
    }
  }

  @Test
  public void thumbnailGoesOnlyToTheViewStillWaitingForIt() throws Exception
  {
    Context app = RuntimeEnvironment.getApplication();
    String path = FOLDER + "thumb_photo1.jpg";
    ImageView rebound = new ImageView(app);
    // The tag differs from the requested path, as if the view had since been bound to another
    // photo.
    rebound.setTag("another photo");
    ThumbnailTarget target = new ThumbnailTarget(rebound, path);
    // Each miss queues a background decode and returns null; the loop repeats until the decoded
    // thumbnail sits in the cache.
    for (int i = 0; i < 500 && ThumbnailCache.getInstance(app).load(path, target) == null; i++)
    {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // One more idle runs any deliver call that is still posted.
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(ThumbnailCache.getInstance(app).load(path, target));
    // deliver found a different tag and left the view unchanged.
    assertNull(rebound.getDrawable());
    assertEquals("another photo", rebound.getTag());
  }

  @Test
  public void tapOpensThePhotoAndUpLeadsBack() throws Exception
  {
    Activity gallery = launch();
    ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();

    Intent intent = shadowOf(gallery).getNextStartedActivity();
    assertEquals(1, intent.getIntExtra("index_position", -1));
    // Builds the photo screen from the intent the click started, so it reads index_position 1.
    Activity content = Robolectric.buildActivity(Gallery129372_Content.class, intent).setup().get();
    // The photo view is the only child that Gallery129372_Content.setContentView puts in the
    // content frame.
    ImageView photo = (ImageView) ((ViewGroup) content.findViewById(android.R.id.content)).getChildAt(0);
    String[] photos = content.getResources().getStringArray(R.array.Gallery129372_photo_files);
    assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(asset(FOLDER + photos[1])));

    // Up is handled only when the photo screen finds a reachable parent; it then starts
    // Gallery129372 with CLEAR_TOP and finishes itself.
    assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
    assertEquals(Gallery129372.class.getName(),
        shadowOf(content).getNextStartedActivity().getComponent().getClassName());
    assertTrue(content.isFinishing());
  }

  @Test
  public void shareSendsThePhotoThroughTheProvider() throws Exception
  {
    Activity gallery = launch();
    gallery.onContextItemSelected(item(contextMenu(gallery, 2), R.string.photo_context_menu_share));

    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpeg", send.getType());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    String path = FOLDER + gallery.getResources().getStringArray(R.array.Gallery129372_photo_files)[2];
    // The URI is the provider authority followed by the asset path, which FileAssetProvider opens
    // after removing the leading slash.
    assertEquals("content://com.beltaren.uut030418.provider.FileAssetProvider/" + path, stream.toString());
    // Reading through the content resolver must give the asset's exact bytes.
    assertTrue(java.util.Arrays.equals(bytes(gallery.getAssets().open(path)),
        bytes(gallery.getContentResolver().openInputStream(stream))));
  }
}
