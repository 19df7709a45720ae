/*
 * Lists the quotes from the shared DataHelper's cursor through QuotesListAdapter, with the same
 * layered heart background as the main screen. Tapping a row moves the helper to that row and
 * finishes, returning to the main screen. Menu actions and onResume hand the helper's current
 * cursor to the adapter and scroll to its position. If the helper is missing, dataHelperInstance
 * recreates it and relaunches the app's main activity.
 */
package com.cyrilix.quoteslibrary.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyrilix.quoteslibrary.R;
import com.cyrilix.quoteslibrary.adapter.MenuCreator;
import com.cyrilix.quoteslibrary.adapter.MusicManager;
import com.cyrilix.quoteslibrary.adapter.QuotesHelper;
import com.cyrilix.quoteslibrary.adapter.QuotesListAdapter;
import com.cyrilix.quoteslibrary.db.DataHelper;

/**
 * Creates a list view containing all the quotes available. When on is selected
 * the activities returns the user back home.
 * 
 * 
 */
public class QuotesListActivity extends ListActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.quotes_list);
      
      RelativeLayout layout = (RelativeLayout) findViewById(R.id.ListViewScreen);
      Drawable solidWhiteBackground = loadDrawable(R.drawable.solid_white_background);
      Drawable heartLayer = loadDrawable(R.drawable.background);
      heartLayer.setAlpha(200);
      Drawable[] drawableLayers = {solidWhiteBackground, heartLayer};
      LayerDrawable drawable = new LayerDrawable(drawableLayers);
      layout.setBackgroundDrawable(drawable);
      
      // Called first so the helper exists before the adapter and cursor are used.
      dataHelperInstance();
      CursorAdapter adapter = new QuotesListAdapter(this);
      setListAdapter(adapter);
      // Scrolls to the cursor's current position so the list opens near the quote being shown.
      getListView().setSelection(dataHelperInstance().getCursor().getPosition());
      getListView().setItemsCanFocus(false);
      getListView().setFastScrollEnabled(true);
      if(MenuCreator.isMusicOn(getApplicationContext())) {
         MusicManager.resume(getApplicationContext());
      }
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

   }
   
   public Drawable loadDrawable(int id) {
      return getResources().getDrawable(id);
  }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      super.onListItemClick(l, v, position, id);

      System.out.println("List Item Clicked");
      // The id is the row id the CursorAdapter takes from the _id column, so the main screen shows
      // that row.
      dataHelperInstance().setCurrentRowIndex(id);
      finish();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuCreator.createMenu(menu, getApplicationContext(), false);
      return true;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      boolean onlyShowingFavorites = dataHelperInstance().isShowingOnlyFavorites();
      MenuCreator.prepareMenu(menu, getApplicationContext(), onlyShowingFavorites);
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean returnValue = MenuCreator.onMenuSelected(item, getApplicationContext(), dataHelperInstance(), this);

      // Refresh list view.
      CursorAdapter adapter = (CursorAdapter) getListAdapter();
      Cursor cursor = adapter.getCursor();
      // The cursor is swapped only when the helper has replaced it, for example after the
      // favorites filter changes; otherwise a redraw is enough.
      if (cursor != dataHelperInstance().getCursor()) {
         adapter.changeCursor(dataHelperInstance().getCursor());
      }
      getListView().setSelection(dataHelperInstance().getCursor().getPosition());
      ((CursorAdapter) getListAdapter()).notifyDataSetChanged();

      return returnValue;
   }

   private DataHelper dataHelperInstance() {
      DataHelper dataHelper = QuotesHelper.dataHelperInstance();
      if (dataHelper == null) {
         // With no shared helper, this screen builds one and restarts the launch activity.
         // CLEAR_TOP and SINGLE_TOP reuse an existing instance instead of stacking a new one.
         dataHelper = new DataHelper(this);
         QuotesHelper.setDataHelper(dataHelper);
         // Relaunch the app's main activity.
         dataHelper = QuotesHelper.dataHelperInstance();
         Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(
               getBaseContext().getPackageName());
         i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         startActivity(i);
      }

      return dataHelper;
   }

   @Override
   protected void onResume() {
      super.onResume();
      if(MenuCreator.isMusicOn(getApplicationContext())) {
         MusicManager.resume(getApplicationContext());
      }

      // Refresh contents of our list view and adapter
      ((CursorAdapter) getListAdapter()).changeCursor(dataHelperInstance().getCursor());
      // The list rebinds to the helper's cursor on every resume, since other screens may have
      // changed it.
      getListView().setSelection(dataHelperInstance().getCursor().getPosition());
   }

   @Override
   protected void onPause() {
      super.onPause();
      MusicManager.pause();
   }
}
