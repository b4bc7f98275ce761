package com.beltaren.uut030418;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails from the app's assets off the main thread and keeps the
 * most recent ones in memory.
 */
public final class ThumbnailCache
{
  private static ThumbnailCache instance;

  private final Context context;
  private final LruCache<String, BitmapDrawable> cache = new LruCache<>(64);
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private ThumbnailCache(Context context)
  {
    this.context = context.getApplicationContext();
  }

  public static synchronized ThumbnailCache getInstance(Context context)
  {
    // One cache for each application, as the cache reads that application's assets
    if (instance == null || instance.context != context.getApplicationContext())
    {
      instance = new ThumbnailCache(context);
    }
    return instance;
  }

  /**
   * @return the cached thumbnail of "assetPath", or null when it is not cached yet; it is then
   *         decoded in the background and handed to "target" on the main thread.
   */
  public BitmapDrawable load(final String assetPath, final ThumbnailTarget target)
  {
    BitmapDrawable drawable = cache.get(assetPath);

    if (drawable == null)
    {
      executor.execute(new Runnable()
      {
        @Override
        public void run()
        {
          try (InputStream stream = context.getAssets().open(assetPath))
          {
            final BitmapDrawable decoded = new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeStream(stream));
            cache.put(assetPath, decoded);
            mainHandler.post(new Runnable()
            {
              @Override
              public void run()
              {
                target.deliver(decoded);
              }
            });
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      });
    }

    return drawable;
  }
}
