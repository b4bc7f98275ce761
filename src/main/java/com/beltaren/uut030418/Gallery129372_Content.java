/*
 * Shows one full-size photo from the app's assets, picked by the "index_position" extra as an
 * index into the Gallery129372_photo_files array. AndromoActivity.onCreate runs first and calls
 * the setContentView hook, which creates the ImageView. The photo is therefore decoded into it
 * only after super.onCreate returns, and the same super call turns on Up navigation when
 * isParentReachable says so.
 */
package com.beltaren.uut030418;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Shows the full photo at the gallery position passed under "index_position". */
public class Gallery129372_Content extends AndromoActivity
{

  private static AndromoActivity.ParentResolver navigationHelper = new AndromoActivity.ParentResolver();

  private ImageView photoView;

  @Override
  protected boolean isParentReachable()
  {
    // True only when the bool resource "material" exists and is true, and a class from
    // activity_001_classes loads.
    return navigationHelper.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  protected boolean isDetailActivity()
  {
    return true;
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_001_classes);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery129372_Content_activity_title);
  }

  @Override
  protected void setContentView()
  {
    photoView = new ImageView(this);
    setContentView(photoView);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery129372_Content_activity_title);

    // A missing extra gives 0, the first photo.
    int position = getIntent().getIntExtra("index_position", 0);
    String[] photoFiles = getResources().getStringArray(R.array.Gallery129372_photo_files);

    // The same folder as Gallery129372.getPhotoPath
    try (InputStream stream = getAssets().open("Gallery129372/gallery_748897_578290_129372/" + photoFiles[position]))
    {
      photoView.setImageBitmap(BitmapFactory.decodeStream(stream));
    }
    catch (IOException e)
    {
      // A file that cannot be opened leaves the view empty; the error is only printed.
      e.printStackTrace();
    }
  }

}
