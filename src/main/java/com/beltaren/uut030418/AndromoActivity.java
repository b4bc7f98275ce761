package com.beltaren.uut030418;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

/**
 * Base of the app's screens: sets up the window, the bar and Up navigation
 * from the hooks that each screen implements.
 */
public abstract class AndromoActivity extends Activity
{

  /** Decides whether Up navigation can reach a parent activity. */
  public static class ParentResolver
  {
    /**
     * @param  name  the name of a bool resource that enables Up navigation
     * @return true if the bool resource is set and a parent activity class loads
     */
    public boolean isReachable(AndromoActivity activity, String name)
    {
      Resources resources = activity.getResources();
      int id = resources.getIdentifier(name, "bool", activity.getPackageName());

      return id != 0 && resources.getBoolean(id) && activity.getParentClass() != null;
    }
  }


  protected abstract boolean isParentReachable();

  protected abstract boolean isToolbarEnabled();

  protected abstract boolean isDetailActivity();

  protected abstract boolean getHandleCustomWindowColor();

  public abstract String[] getParentClassNamesArray();

  protected abstract String getActivityTypeForAnalytics();

  protected abstract String getActivityTitleForAnalytics();

  /** Sets the content view of this activity. */
  protected abstract void setContentView();


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    if (!isToolbarEnabled())
    {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    if (!getHandleCustomWindowColor())
    {
      getWindow().setBackgroundDrawableResource(R.color.window_background);
    }

    setContentView();

    ActionBar actionBar = getActionBar();

    if (actionBar != null)
    {
      actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
    }
  }


  /** Shows the string resource "titleId" as the title on the bar. */
  protected void setToolbarTitle(int titleId)
  {
    setTitle(titleId);
  }


  /** Returns the first class of getParentClassNamesArray() that loads, or null. */
  Class<?> getParentClass()
  {
    for (String name : getParentClassNamesArray())
    {
      try
      {
        return Class.forName(name);
      }
      catch (ClassNotFoundException e)
      {
      }
    }

    return null;
  }


  /** Up on the bar leads back to the parent activity. */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home && isParentReachable())
    {
      Intent intent = new Intent(this, getParentClass());
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

}
