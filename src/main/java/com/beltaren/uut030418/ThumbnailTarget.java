package com.beltaren.uut030418;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** A request for the thumbnail "imagePath" to be shown in "imageView". */
public final class ThumbnailTarget
{
  private final ImageView imageView;
  private final String imagePath;

  public ThumbnailTarget(ImageView imageView, String imagePath)
  {
    this.imageView = imageView;
    this.imagePath = imagePath;
  }

  /** Shows "drawable" unless the view has been bound to another image meanwhile. */
  void deliver(BitmapDrawable drawable)
  {
    if (imagePath.equals(imageView.getTag()))
    {
      imageView.setImageDrawable(drawable);
      imageView.setTag(null);
    }
  }
}
