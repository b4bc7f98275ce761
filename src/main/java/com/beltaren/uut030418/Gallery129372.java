package com.beltaren.uut030418;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery129372 extends AndromoActivity
{

  private static AndromoActivity.ParentResolver navigationHelper = new AndromoActivity.ParentResolver();

  /** Slot value obtained on creation. */
  int adSlot = -1;

  private int currentPosition = -1;
  
  @Override
  protected boolean isParentReachable()
  {
    // Checks the "material" resource to decide whether Up navigation
    // can reach a parent activity
    return navigationHelper.isReachable(this, "material");
  }
 
  
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
  
  
  /** This method returns a value that indicates whether or not this Activity
      is a detail view.
      
      Detail views, by convention, are views that show a low-level aspect
      of a higher-level view.
      
      @return  true if this Activity is a detail view, or false otherwise  
      */      
  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }
  
  
  /** This method returns a value that indicates whether or not this Activity
      will handle the setting of the custom window color.
      
      @return  true if this Activity will handle the window color setting,
               otherwise false (and the parent activity will set it instead).
    */
  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
  
  
  /** This method returns a string array that contains the names of the various
      activity classes that are permissible as parent activities to the
      current activity.
      
      @return  A string array object containing the parent activity
               candidate class names.
    */
  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }


  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo Index";
  }


  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery129372_activity_title);
  }


  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_index_main);
  }
  

  /** A flag that indicates whether or not this activity offers
      setting a photo as wallpaper. */
  private boolean storageReady = !DeviceSupport.isRestricted();
  
  // A flag that indicates whether or not this activity should allow
  // the user to share its content with others
  private boolean shareEnabled = true;
  
  // A flag that indicates whether or not the user has chosen
  // to set a wallpaper pending event receipt and handling
  private boolean wallpaperPending = false;
  
  // A broadcast receiver component used to show
  // a "Wallpaper set successfully" message to the user
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

  
  protected RecyclerView recyclerView;
  protected RecyclerView.LayoutManager layoutManager;
  PhotoAdapter adapter;

  private int thumbnailSize = 0;
  private int columnCount = 0;
  
  // 0 = linear index layout/view
  // 1 = grid index layout/view
  private int layoutType = 1;
  

  /**
   * An adapter that shows the photo thumbnails of this gallery.
   */
  public final class PhotoAdapter
            extends RecyclerView.Adapter
  {
    private Context context;
    private final LayoutInflater inflater;
    
    private ThumbnailCache thumbnailLoader = null;
    
    // Image thumbnail file names
    String[] photoFiles = getResources().getStringArray(R.array.Gallery129372_photo_index_files);
    
    public PhotoAdapter(final Context context)
    {
      this.context = context;
    
      inflater = LayoutInflater.from(context);
    
      thumbnailLoader = ThumbnailCache.getInstance(context);
    } // end constructor
    
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
      View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
      
      return new PhotoViewHolder(view);
    } //end method

    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
      final PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
            
      if (viewHolder != null && viewHolder.thumbnail != null)
      {
        // Thumbnails come from photo_index_files, while full images for the same position come
        // from photo_files through getPhotoPath. Both arrays must therefore list the same photos
        // in the same order. The folder prefix must also match the one in getPhotoPath.
        String imageUrl = "Gallery129372/gallery_748897_578290_129372/" + photoFiles[position];
          
        // Create a new thumbnail request
        ThumbnailTarget request = new ThumbnailTarget(viewHolder.thumbnail, imageUrl);
            
        // Set thumbnail imageview tag to image file name
        // (facilitates tracking of thumbnail/image pair.
        viewHolder.thumbnail.setTag(imageUrl);
        
        // Use thumbnailLoader to grab the thumbnail
        BitmapDrawable drawable = thumbnailLoader.load(imageUrl, request);
              
        // A null result means the bitmap is not available yet. The view keeps its tag, and the
        // request passed to load is left to fill it.
        if (drawable != null)
        {
          // Got the thumbnail bitmap right away, set it in the view
          viewHolder.thumbnail.setImageDrawable(drawable);
              
          // Clear the tag since we are done
          viewHolder.thumbnail.setTag(null);
        } // end if
            
      } // end if
      
    } //end method

    
    @Override
    public int getItemCount() 
    {
      return photoFiles.length;
    } 
    
    
    public final class PhotoViewHolder
               extends RecyclerView.ViewHolder
               implements View.OnClickListener,
                          View.OnCreateContextMenuListener
    {
      // Photo thumbnail imageview - at index "position"
      ImageView thumbnail = null;
      
      
      public PhotoViewHolder(View itemView)
      {
        super(itemView);
        
        itemView.setOnClickListener(this);
        
        // The context menu is attached only when it can offer at least one action. Otherwise it
        // would show a header with no items.
        if (storageReady || shareEnabled)
        {
          itemView.setOnCreateContextMenuListener(this);
        }
        
        thumbnail = itemView.findViewById(R.id.thumbnail);
        
        if (thumbnail != null)
        {
          // thumbnailSize is computed in onCreate before setAdapter is called, so holders never
          // see the initial 0. Moving the adapter setup above the size calculation would give
          // zero-sized thumbnails.
          thumbnail.setLayoutParams( new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
        }
        
      }

    
    @Override
    public void onClick(View view)
    {
      int position = getAdapterPosition(); // position of thumbnail
              
      // Navigate to the gallery content activity
      try
      {
        // The target is resolved by name. If the class cannot be found, the tap does nothing.
        Class galleryContentActivity = Class.forName("com.beltaren.uut030418.Gallery129372_Content");
        
        Intent intent = new Intent(Gallery129372.this, galleryContentActivity);
        
        // CLEAR_TOP reuses an existing content activity in this task and finishes anything above
        // it, so repeated taps do not stack copies.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tapped adapter position is passed under the "index_position" key.
        intent.putExtra("index_position", position);
      
        // Start the activity
        ActivityLauncher.start(Gallery129372.this, intent);
      } //end try
      catch (ClassNotFoundException e){
      }
                
    }
    
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
    {
      int index = getAdapterPosition();
      
      // Add menu items for this grid entry (grid image)
      menu.setHeaderTitle(R.string.photo_context_menu_title);
      
      if (storageReady)
      {
        // Group id 1 means wallpaper and 3 means share; onContextItemSelected dispatches on these
        // group ids. The item id carries the adapter position of the pressed entry.
        menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
      }
      
      if (shareEnabled)
      {
        menu.add(3, index, 0, R.string.photo_context_menu_share);
      }
      
     }
    
    } 
    
  } // end adapter class
  

  /** {@inheritDoc}
      
      This method configures the Activity.
      */
  @Override
  public void onCreate(Bundle savedInstanceState)
  { 
    // Call superclass version of callback
    super.onCreate(savedInstanceState);

    // Register receiver to handle pending wallpaper set status
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // This registration is paired with unregisterReceiver in onDestroy. Both must stay in matching
    // lifecycle callbacks, because unregistering a receiver that is not registered throws
    // IllegalArgumentException.
    registerReceiver(wallpaperReceiver, intentFilter);
    
    // obtain slot if needed
    if (adSlot == -1)
    {
      // -1 means no slot has been obtained yet, so a slot is requested only once per instance.
      adSlot = AdSlots.obtain(this);
    }
            
    // Set Activity title
    setToolbarTitle(R.string.Gallery129372_activity_title);
    
    recyclerView = findViewById(R.id.recycler);
    
    if (recyclerView != null)
    {
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      
      // The thumbnail side starts at a third of the shorter screen dimension. For example, on a
      // 1920x1080 display min(640, 360) gives 360, and 1920 / 360 gives 5 whole columns. A display
      // narrower than 3 pixels would make this zero and the next division undefined.
      thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
      columnCount = display.getWidth() / thumbnailSize; // number of eligible columns
      
      // Fill up grid if at edge
      if (columnCount  < (double)display.getWidth()/thumbnailSize)
      {
        // A leftover strip means one more column is added, and the size is then recomputed as
        // width / columnCount. In the 1920x1080 example, 5 < 5.33 gives 6 columns of 320 each. For
        // 1080x1920, 1080 / 360 is exactly 3, so the count stays at 3 and the size stays at 360.
        columnCount++;
      } 
      
      // Fill up horizontal space with columns of equal widths
      thumbnailSize = display.getWidth() / columnCount;
      
      // Layout enhancements for performance.
      recyclerView.setHasFixedSize(true);
      
      // Select layout manager
      switch(layoutType)
      {
        case 0:
          // Use Linear Layout
          layoutManager = new LinearLayoutManager(this);
          break;
            
        case 1:
          // Use grid Layout 
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
          
        default:
         layoutManager = new LinearLayoutManager(this);
         
      } // end switch
      
      // Set component layout manager 
      recyclerView.setLayoutManager(layoutManager); 
    
      // Create the adapter for this component
      adapter = new PhotoAdapter(this);
      
      // Add spacing to grid layout
      if (layoutType == 1)
      {
        recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
      } 
      
      recyclerView.setAdapter(adapter);
      
    } //end if
    
    // Find ad layout
    LinearLayout adLayout = findViewById(R.id.contentAdLayout);
            
    // Configure ad banner
    AdBanner.setUp(this, adLayout);
    
  } // end method

  
  /** This method is invoked by the runtime as part of this Activity's
      removal from the process lifecycle.
      
      It unregisters the wallpaper broadcast receiver.
    */
  @Override
  public void onDestroy()
  {
    // Call superclass onDestroy method
    super.onDestroy();    
    
    // Clean up the wallpaper broadcast receiver 
    unregisterReceiver(wallpaperReceiver);
  } //end method

  
  /** {@inheritDoc} */
  @Override
  protected void onStart()
  {
    super.onStart();
  }

  
  /** {@inheritDoc} */
  @Override
  protected void onStop()
  {
    super.onStop();
  }
  
  
  /** {@inheritDoc} */
  @Override
  protected void onPause()
  {
    super.onPause();
  }
  
  
  /** {@inheritDoc} */
  @Override
  protected void onResume()
  {
    super.onResume();
  }

  
  /** {@inheritDoc} */
  @Override
  public void onBackPressed()
  {
    // Delegate handling of back button functionality to parent
    super.onBackPressed();
  } //end method
  
  
  /**
   * Handles the wallpaper and share items of the photo context menu.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) 
  {
    final  int index;
    
    // Handle the index value
    index = item.getItemId();
    
    // Fence
    if (index == RecyclerView.NO_POSITION)
    {
      // An item id of -1 is the position reported for a holder that is no longer bound. Such items
      // are passed to the superclass instead of being used as an array index.
      return super.onContextItemSelected(item);
    } // end if  

    // Perform the necessary work
    switch(item.getGroupId())
    {
      // Set As wallpaper
      case 1:
        if (storageReady)
        {
          // Store selected index value for later use
          permissionRequestCode = 2;
          // The index is kept in a field because onRequestPermissionsResult only receives the
          // request code. It also stays in the field when the permission is already granted.
          pendingItemId = index;
          
          // Check for permission to write to the file system
          if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
          {
            // The explanation dialog is shown only when the platform reports that a rationale
            // should be given. Only the positive button requests the permission, so dismissing the
            // dialog leaves the wallpaper unchanged.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
              String message = getString(R.string.file_save_permission_request);
              
              DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
              {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                  switch (whichButton)
                  {
                    case DialogInterface.BUTTON_POSITIVE:
                                    
                      // Ask the user to grant permission
                      ActivityCompat.requestPermissions(Gallery129372.this,
                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode); 
                      
                      break;
                      
                    default:
                      break;
                  }

                }
              };
                          
              // Create alert dialog with custom buttons
              AlertDialog.Builder builder = new AlertDialog.Builder(this);
  
              builder.setMessage(message)
              .setPositiveButton(android.R.string.ok, dialogClickListener)
              .setNegativeButton(android.R.string.cancel, dialogClickListener)
              .create()
              .show();                    
                    
            } // end if
            else
            {
              // This literal must match permissionRequestCode and the case label in
              // onRequestPermissionsResult; otherwise the grant falls through to the superclass
              // and no wallpaper is set.
              ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
          }
          else
          {
            // App already has the permission
            setAsWallpaper(pendingItemId);
          } // end ifelse
        } //end if  
        break;

      // Group 2 is never added to the menu here. Such an item is still reported as handled.
      case 2:
        break;
          
      // Share
      case 3:
        if (shareEnabled)
        {
          Intent intent = null;
          
          if (shareEnabled)
          {
            // Set up intent that shares the selected photo with other apps
            intent = new Intent(Intent.ACTION_SEND);
            // The type is image/jpeg whatever the file's extension is.
            intent.setType("image/jpeg");
              
            // Get photo file location
            String imageLocation = getPhotoPath(index);
              
            if (imageLocation != "")
            {
              // Photo was found, set the extra to it
              intent.putExtra(Intent.EXTRA_STREAM,
              Uri.parse("content://com.beltaren.uut030418.provider.FileAssetProvider/" + imageLocation));
            
              // Now actually make the intent to display the dialog
              intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
            else
            {
              // Photo was not found, invalidate the intent
              intent = null;
            }
          }
          
          // Show the selector if appropriate
          if (intent != null)
          {
            startActivity(intent);
          } //end if
            
        }
        break;
        
      default:
        return super.onContextItemSelected(item);
    } // end switch

    // Fall-through execution report success
    return true;
  } // end method

  
  // Index of context menu item selected by the user (if any)
  private int pendingItemId;
  
  // User permission request code 
  int permissionRequestCode;
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults)
  {
    switch (requestCode)
    {
      case 2:
      {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          // Permission granted - perform deferred wallpaper set method call
          setAsWallpaper(pendingItemId);
        } //end if

        break;
      }
      
      default:
        // Report to superclass
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    
    } //end switch

  } // onRequestPermissionsResult
  
  
  /** {@inheritDoc} */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return super.onCreateOptionsMenu(menu);
  }
  
  
  /**
   * Handle selection of menu item.  
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) 
  {
    // Delegate handling
    return super.onOptionsItemSelected(item);

  } // end method
  
  
  // Helper method to get the asset location of the photo at "index"
  // 
  // Returns "" if the photo file name is empty
  private String getPhotoPath(int index)
  {
    // Get image files
    String[] imageFiles = getResources().getStringArray(R.array.Gallery129372_photo_files);

    // index must lie within photo_files, or the array access throws. The array is read again on
    // every call.
    if (!imageFiles[index].equals(""))
    {
      return "Gallery129372/gallery_748897_578290_129372/" + imageFiles[index];
    }
    else
    {
      return "";
    }
    
  } // end method

  
  /*
   * Helper method to set the wallpaper to the image at "index".
   *
   * @param index The index (zero-based) of the image to set 
   */
  private void setAsWallpaper(int index)
  {
    if (storageReady)
    {
      // Only builds below SDK 9, where the chooser is not forced, set the wallpaper directly from
      // the asset stream. All other builds copy the image to the Pictures folder and hand it to
      // another app.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperChooser.isChooserForced())
      {
        // ...set wallpaper by direct API call
        
        // Gets an InputStream for the selected wallpaper image
        String imageLocation = getPhotoPath(index);
        
        if (imageLocation != "")
        {
          try
          {
            // Expect pending change event in receiver
            wallpaperPending = true;
            
            // Open the input stream
            InputStream imageStream = getResources().getAssets().open(imageLocation); 
            
            // Get the wallpaper manager object
            WallpaperManager wpm = WallpaperManager.getInstance(this);

            // Now set the wallpaper image
            wpm.setStream(imageStream);
            imageStream.close();
            
            // Result is not used
            getActivityTitleForAnalytics();
          } //end try 

          catch(IOException ex)
          {
            // No longer expecting event callback
            wallpaperPending = false;
  
            // Disposition to user
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show(); 
          } // end try/catch
        } //end if
      }
      else
      {
        if (storageReady)
        {
          String imageLocation = getPhotoPath(index);
          
          if (imageLocation != "")
          {
            // Save a copy of the image to the public Pictures folder
            Uri savedUri = saveToPictures(index, storageReady);
            File newFile = new File(savedUri.getPath());
            
            // Get the path of this location
            String filePath = newFile.getAbsolutePath();
            Uri imageContentUri = null;
            
            // Is the saved copy already known to the media store?
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                            new String[] { filePath }, null);

            if (cursor != null && cursor.moveToFirst()) 
            {
              int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
              Uri baseUri = Uri.parse("content://media/external/images/media");
              imageContentUri = Uri.withAppendedPath(baseUri, "" + id);
            } 
            else 
            {
              if (newFile.exists()) 
              {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                imageContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
              } // end if
            }

            if (cursor != null)
            {
              cursor.close();
            } // end if
            
            // If neither the lookup nor the insert produced a URI, nothing is launched and the
            // failure is shown.
            if (imageContentUri == null)
            {
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
            else
            {
              // Spawn an intent that opens the new file as wallpaper
              Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
              intent.setDataAndType(imageContentUri, "image/*");
              intent.putExtra("mimeType", "image/*");
              // The grant flags let the app chosen by the user open the media store URI.
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              
              // Show a custom title on the application chooser
              Intent wallpaperIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
              // The chooser is started as a new task, so the picked app runs outside this
              // activity's task.
              wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              
              // Result is not used
              getActivityTitleForAnalytics();
              
              try
              {
                // Now launch the chooser
                startActivity(wallpaperIntent);
              } // end try              
              catch (ActivityNotFoundException ex)
              {
               // This path is reached when no installed app handles ACTION_ATTACH_DATA. In that
               // case the direct WallpaperManager route is used unless an alternative chooser is
               // available.
               if (WallpaperChooser.hasAlternative())
               {
                 // Disposition to user                 
                 WallpaperChooser.showAlternative(this);   
               }
               else
               {
                 // Fall back to the direct API call used at the beginning of this method
                 try
                 {
                   if (imageLocation != "")
                   {
                      try
                      {
                       // Expect pending change event in receiver
                       wallpaperPending = true;
                          
                       // Open the input stream
                       InputStream imageStream = getResources().getAssets().open(imageLocation); 
                          
                       // Get the wallpaper manager object
                       WallpaperManager wpm = WallpaperManager.getInstance(this);
                
                       // Now set the wallpaper image
                       wpm.setStream(imageStream);
                       imageStream.close();
                          
                       // Result is not used
                       getActivityTitleForAnalytics();
                      } //end try 
                
                      catch(IOException ex2)
                      {
                        // No longer expecting event callback
                        wallpaperPending = false;
              
                        // Disposition to user
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      } // end try/catch 
                    } //end if       
                } //end try
                catch(NullPointerException ex2)
                {
                
                } // end try/catch
              }
              }
            } // end if
            
          } // end if
            
        } // end if
               
      } // end if
      
    } // end if
    
  } // end method   
  
  
  /**
   * Helper method to save image file from assets to public
   * Pictures directory.
   *<p>
   * This location is more accessible for wallpaper manager usage.<p>
   * 
   * @param index -  gallery index value of image to use
   * 
   * @param forWallpaper - true to name the copy "wallpaper"
   * 
   * @return "file://" Uri of the new file in the public Pictures
   *         directory, or null if the image path is empty.
   */
  private Uri saveToPictures(int index, boolean forWallpaper)
  {
    // Grab Image file path
    String imageLocation = getPhotoPath(index);
    
    if (imageLocation != "")       
    {
      File picturesFile = null;
      String fileName = "wallpaper";
      
      Uri returnValue = null;
      Uri locationURI = null;
      
      locationURI = Uri.parse(imageLocation);
        
      if (locationURI != null)
      {
        String lastPathSegment = locationURI.getLastPathSegment();
        
        // The extension is the chars from the last '.'
        String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
        
        // setAsWallpaper reaches this method only inside its storageReady check and passes
        // storageReady, so copies made for wallpaper are always named "wallpaper" plus the asset's
        // extension.
        if (forWallpaper)
        { 
          if (lastPathSegment != null && !"".equals(lastPathSegment))
          {
            fileName = "wallpaper";
            extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
          }
          else
          {
            fileName = "wallpaper";
            extension = ".jpg";
          }
            
        } //end if
        else
        {
          // Use image name if present, otherwise use 'image'
          fileName = lastPathSegment;

          if (lastPathSegment == null || "".equals(lastPathSegment))
          {
            fileName = "image";
            extension = ".jpg";
          }
        } //end ifelse
  
       // Create pictures location folder, if needed
       File picturesFolder = null;
        
       // getExternalStoragePublicDirectory exists from SDK 8 on; older builds assemble the same
       // Pictures path by hand. Both place copies in one subfolder.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
       {
         picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                              File.separator +"Teal Wallpaper HD");
         
       } //end if
       else
       {
         picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
          + "Teal Wallpaper HD");
       } // end if
       
       if (!picturesFolder.exists())
       {
         picturesFolder.mkdirs();
       } //end if
       
       // Create a new path string using the "unique filename" function
       String newFilePath = picturesFolder.getAbsolutePath();
         
       if (newFilePath != null)
       {
         // fileName and extension come from the branches above; location is the absolute Pictures
         // subfolder.
         newFilePath = uniqueFilePath(newFilePath, fileName, extension);
       } // end if
                      
       // Check for available pathname string
       if (newFilePath != null)
       {
           // Save image file to the new pathname
           returnValue = Uri.parse(newFilePath);
           
           if (returnValue != null)
           {
            picturesFile = new File(returnValue.getPath());
           }  //end if
       } // end if
         
       if (picturesFile != null)
       {
         // Copy the asset image file to the new location
         try
         {
           // Copy it
           copyDescriptor(getResources().getAssets().openFd(imageLocation), picturesFile);

           // Ask the media scanner to pick up the new file
           Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnValue);
           sendBroadcast(mediaIntent); 
         } 
         catch(IOException e)
         {
           e.printStackTrace();

           // Leave no partial copy for the media store
           picturesFile.delete();
         } // end try/catch
                 
       } // end if
         
     } // end if
         
      return returnValue;
      
    } // end if
    else
    {
      return null;
    } //end if
    
  }
  
  
  /**
   * Existing files are never overwritten. The counter skips 0, so if wallpaper.jpg and
   * wallpaper1.jpg exist, the result names wallpaper2.jpg.
   */
  private static String uniqueFilePath(String location, String fileName, String extension)
  {
    String returnValue;
      
    // Initialize counter
    int i = 0;
      
    // Assemble a basic, standard path 
    returnValue = fileName + extension;
    
    // Load it into a file object
    File myFile = new File(location, returnValue);
         
    // If a file exists at this location, find a unique image location
    while(myFile.exists())
    {
      // Increment i (skip 0), file name will now be
      // be in the form: "fileName + i + extension"
      i++;
      returnValue = fileName + i + extension;
           
      // Load it into a file object
      myFile = new File(location, returnValue);
    } 
   
    // At this point "returnValue" has a desired file name
    returnValue = "file://" + location + File.separator + returnValue;
    
    return  returnValue;
  } 
  
  
  /**
   * Copies the image data from "srcAfd" (the asset file
   * descriptor) to "destFile".
   *
   * @param srcAfd the source file descriptor of the asset image resource
   * 
   * @param destFile the destination file to copy to
   * 
   */
  private static void copyDescriptor(AssetFileDescriptor srcAfd, File destFile) throws
                                                                                       IOException
  {
    BufferedInputStream bis = null;
    BufferedOutputStream bos = null;

    try
    {
      byte[] buffer = new byte[8192];

      // Open Buffered Input and Output streams
      bis = new BufferedInputStream(srcAfd.createInputStream());
      bos = new BufferedOutputStream(new FileOutputStream(destFile));

      // read returns -1 only at the end of the stream. len may be smaller than the buffer, so only
      // len bytes are written.
      for(int len; (len = bis.read(buffer)) != -1;)
        bos.write(buffer, 0, len);
    } // end try
    catch(IOException ex)
    {
      ex.printStackTrace();
      throw ex;
    } // end catch
    finally
    {
      // Closing bos flushes the bytes still held in its buffer. Returning before this point would
      // leave the copy truncated.
      try
      {
        if (bis != null)
          bis.close();

        if (bos != null)
          bos.close();
      } // end try
      catch(IOException ex2)
      {
        ex2.printStackTrace();

        throw ex2;
      } //end catch

    } // end finally
    
  } // end method 
  
  
  private final class WallpaperChangeReceiver extends BroadcastReceiver
  { 
    /**
     * The receiver hears every wallpaper change on the device, including ones made by other apps.
     * wallpaperPending limits the message to changes started from this activity.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Only report if a wallpaper change was requested here
      if (wallpaperPending)
      {
        // Disposition to user
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show(); 
        
        // Now clear wallpaper check flag
        wallpaperPending = false;
      } // end if
    }
    
  } // end class

  
} // end class
