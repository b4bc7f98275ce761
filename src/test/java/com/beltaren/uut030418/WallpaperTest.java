/*
 * Checks the "Set as wallpaper" path of the gallery's context menu. The item appears only when
 * storage is mounted. A permitted request copies the photo into the shared Pictures folder and
 * offers it to set-as apps through a media store URI. A missing permission is asked for first, and
 * the direct WallpaperManager route is taken when no app answers the set-as chooser. Every test
 * starts with storage mounted and MediaStoreStandIn answering the "media" authority.
 */
package com.beltaren.uut030418;

import static com.beltaren.uut030418.GalleryTest.FOLDER;
import static com.beltaren.uut030418.GalleryTest.bytes;
import static com.beltaren.uut030418.GalleryTest.contextMenu;
import static com.beltaren.uut030418.GalleryTest.item;
import static com.beltaren.uut030418.GalleryTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest
{
  /** Host-side media store: Robolectric's own refuses inserts that set _data. */
  public static class MediaStoreStandIn extends ContentProvider
  {
    public boolean onCreate() { return true; }
    public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    /**
     * Every insert gets id 7, which is why the set-as intent is expected to carry
     * ".../images/media/7".
     */
    public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 7); }
    public String getType(Uri uri) { return null; }
    public int delete(Uri uri, String s, String[] a) { return 0; }
    public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  private final Application app = RuntimeEnvironment.getApplication();
  private final String[] photos = app.getResources().getStringArray(R.array.Gallery129372_photo_files);

  @Before
  public void mountStorage()
  {
    // DeviceSupport.isRestricted reads this state, so the wallpaper item is hidden unless storage
    // is mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
  }

  private void setAsWallpaper(Activity gallery, int position)
  {
    gallery.onContextItemSelected(item(contextMenu(gallery, position), R.string.photo_context_menu_wallpaper));
  }

  private File copy(String name)
  {
    // The place where the app is expected to save its copies: Pictures/Teal Wallpaper HD/ followed
    // by the name.
    return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "Teal Wallpaper HD/" + name);
  }

  private void assertCopyOf(int position, String name) throws Exception
  {
    // The comparison is byte for byte, so the copy must be the unchanged asset file, not a
    // re-encoded bitmap.
    assertArrayEquals(bytes(app.getAssets().open(FOLDER + photos[position])),
        bytes(new FileInputStream(copy(name))));
  }

  @Test
  public void menuOffersWallpaperOnlyWithStorage() throws Exception
  {
    Menu menu = contextMenu(launch(), 0);
    assertEquals(2, menu.size());
    assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
    assertEquals("Share", menu.getItem(1).getTitle().toString());

    // Unmounting drops the wallpaper item and leaves only Share.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    menu = contextMenu(launch(), 0);
    assertEquals(1, menu.size());
    assertEquals("Share", menu.getItem(0).getTitle().toString());
  }

  @Test
  public void grantedCopiesThePhotoAndStartsSetAs() throws Exception
  {
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Activity gallery = launch();

    setAsWallpaper(gallery, 1);
    assertCopyOf(1, "wallpaper.jpg");
    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    // The set-as data is the URI returned by the media store insert, not a file URI.
    assertEquals("content://media/external/images/media/7", attach.getData().toString());

    setAsWallpaper(gallery, 2);
    // A second copy gets a new name, wallpaper1.jpg, and the first file stays as it was.
    assertCopyOf(2, "wallpaper1.jpg");
    assertCopyOf(1, "wallpaper.jpg");
  }

  @Test
  public void withoutPermissionTheRequestComesFirst() throws Exception
  {
    Activity gallery = launch();
    setAsWallpaper(gallery, 0);
    // Without the permission, the menu action asks for it under request code 2 and writes nothing
    // yet.
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    assertFalse(copy("wallpaper.jpg").exists());

    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
    gallery = launch();
    setAsWallpaper(gallery, 0);
    // When a rationale is due, a dialog is shown instead of the request; its positive button then
    // makes the same request.
    assertNull(shadowOf(gallery).getLastRequestedPermission());
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals(app.getString(R.string.file_save_permission_request),
        shadowOf(dialog).getMessage().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);

    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // The result callback for code 2 with the grant carries out the copy that was held back, for
    // position 0.
    gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        new int[] {PackageManager.PERMISSION_GRANTED});
    assertCopyOf(0, "wallpaper.jpg");
  }

  @Test
  public void withNoSetAsAppTheWallpaperIsSetDirectly() throws Exception
  {
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // With activity checks on, starting an intent that no activity resolves fails, so the set-as
    // chooser cannot start and the app sets the wallpaper itself.
    shadowOf(app).checkActivities(true);
    Activity gallery = launch();

    setAsWallpaper(gallery, 2);
    assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)
        .sameAs(GalleryTest.asset(FOLDER + photos[2])));

    // The test sends the wallpaper-changed broadcast itself and idles the looper, so the app's
    // receiver runs and shows the success toast.
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
  }
}
