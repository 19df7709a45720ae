/*
 * Builds the options menu shared by the quote screens and reacts to its items: a list view entry
 * (optional), music on/off, a favorites filter and help. createMenu must run before prepareMenu,
 * since prepareMenu looks items up by the ids added there. prepareMenu syncs check marks and icons
 * from the caller's favorites flag and the stored music setting. onMenuSelected switches on the
 * same ids, starting activities, toggling music or changing the favorites filter on the passed
 * DataHelper.
 */
package com.cyrilix.quoteslibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.cyrilix.quoteslibrary.Quote;
import com.cyrilix.quoteslibrary.activity.QuotesHelpActivity;
import com.cyrilix.quoteslibrary.activity.QuotesListActivity;
import com.cyrilix.quoteslibrary.db.DataHelper;

public class MenuCreator {

	/**
	 * Ids step up by one from Menu.FIRST, so each of the four items has its own id for the switch
	 * in onMenuSelected.
	 */
	private static final int LIST_VIEW_MENU_ITEM = Menu.FIRST;
	private static final int MUSIC_MENU_ITEM = Menu.FIRST + 1;
	private static final int FAVORITE_MENU_ITEM = Menu.FIRST + 2;
	private static final int HELP_MENU_ITEM = Menu.FIRST + 3;

	private static final String MUSIC_ON_OFF_PREF_KEY = "isMusicPlaying";

	public static void createMenu(Menu menu, Context packageContext,
			boolean createListViewOption) {
		// The list view item exists only when asked for, so its case in onMenuSelected can only be
		// reached from such menus.
		if (createListViewOption) {
			menu.add(0, LIST_VIEW_MENU_ITEM, 0,
					"List View");
		}

		MenuItem musicMenuItem = menu.add(0, MUSIC_MENU_ITEM, 0,
				"Music On/Off");
		musicMenuItem.setCheckable(true);

		MenuItem favoritesMenuItem = menu.add(0, FAVORITE_MENU_ITEM, 0,
				"Favorites");
		favoritesMenuItem.setCheckable(true);

		MenuItem helpMenuItem = menu.add(0, HELP_MENU_ITEM, 0, "Help");
		helpMenuItem.setIcon(android.R.drawable.ic_menu_help);
	}

	public static void prepareMenu(Menu menu, Context packageContext, boolean favorites) {
		// Prepare the Favorite menu item
		MenuItem favMenuItem = menu.findItem(FAVORITE_MENU_ITEM);
		// The check state comes from the argument, and the icon is then chosen from that state:
		// the on indicator when favorites are shown.
		favMenuItem.setChecked(favorites);
		if (favMenuItem.isChecked()) {
			favMenuItem
					.setIcon(android.R.drawable.button_onoff_indicator_on);
		} else {
			favMenuItem
					.setIcon(android.R.drawable.button_onoff_indicator_off);
		}

		// Prepare the music icon
		MenuItem musicMenuItem = menu.findItem(MUSIC_MENU_ITEM);
		// The music check mark follows the saved setting, which counts as on when nothing has been
		// saved yet.
		boolean musicOn = isMusicOn(packageContext);
		musicMenuItem.setChecked(musicOn);
		if (musicMenuItem.isChecked()) {
			musicMenuItem
					.setIcon(android.R.drawable.ic_lock_silent_mode_off);
		} else {
			musicMenuItem.setIcon(android.R.drawable.ic_lock_silent_mode);
		}
	}

	public static boolean onMenuSelected(MenuItem item,
			Context appContext, DataHelper dataHelper, Activity caller) {
		Intent helpIntent = new Intent(caller, QuotesHelpActivity.class);
		Intent listViewIntent = new Intent(caller, QuotesListActivity.class);
		Quote q;
		boolean retval = true;

		switch (item.getItemId()) {
		case LIST_VIEW_MENU_ITEM:
			caller.startActivityForResult(listViewIntent, 1);
			break;

		case MUSIC_MENU_ITEM:
			// The check mark is flipped first and the new state is written with commit, which
			// writes at once, so isMusicOn below already reads the value just set.
			item.setChecked(!item.isChecked());
			PreferenceManager.getDefaultSharedPreferences(appContext).edit()
					.putBoolean(MUSIC_ON_OFF_PREF_KEY, item.isChecked())
					.commit();

			if (isMusicOn(appContext)) {
				MusicManager.play(appContext);
			} else {
				MusicManager.stop();
			}
			break;

		case FAVORITE_MENU_ITEM:
			// The current quote is kept because showFavoritesOnly requeries and moves to the first
			// row; setCurrentRowIndex then returns to this quote's id or the next higher id
			// present.
			q = dataHelper.getQuote();
			if (item.isChecked()) {
				item.setChecked(false);
			} else {
				// Turning the filter on with no favorites shows a toast and leaves both the check
				// mark and the filter unchanged, though the method still returns true.
				if (!dataHelper.hasFavorites()) {
					Toast.makeText(caller, "You do not have any favorites", Toast.LENGTH_SHORT).show();
					break;
				}
				item.setChecked(true);
			}
			dataHelper.showFavoritesOnly(item.isChecked());
			// Reset quote selection
			dataHelper.setCurrentRowIndex(q.getId());
			break;

		case HELP_MENU_ITEM:
			caller.startActivity(helpIntent);
			break;

		default:
			// Ids this class did not add give false, so the caller can handle them itself.
			retval = false;
		}

		return retval;
	}

	/**
	 * Defaults to true when the preference is absent.
	 */
	public static boolean isMusicOn(Context packageContext) {
		return PreferenceManager.getDefaultSharedPreferences(packageContext)
				.getBoolean(MUSIC_ON_OFF_PREF_KEY, true);
	}
}
