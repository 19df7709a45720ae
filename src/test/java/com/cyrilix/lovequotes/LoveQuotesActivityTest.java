/*
 * Drives the app's launcher screen through Robolectric and checks both what a user sees and what
 * ends up stored: the first quote and its styling, text size by length, the copied and upgraded
 * database, stepping by buttons, swipes, shakes and random picks, the favorite flag and its
 * persistence, the list and favorites screens, the music setting, help and sharing. Each test
 * begins with a cleared shared QuotesHelper, a stopped MusicManager and a registered
 * accelerometer, then builds the screen through launch(). A restart is simulated by destroying the
 * controller and clearing the helper before launching again, so the second screen must read its
 * state back from what was saved.
 */
package com.cyrilix.lovequotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.android.internal.view.menu.MenuBuilder;
import com.cyrilix.quoteslibrary.Quote;
import com.cyrilix.quoteslibrary.activity.MessagePublisher;
import com.cyrilix.quoteslibrary.activity.QuotesHelpActivity;
import com.cyrilix.quoteslibrary.activity.QuotesListActivity;
import com.cyrilix.quoteslibrary.adapter.MusicManager;
import com.cyrilix.quoteslibrary.adapter.QuotesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the app from its launcher activity, as Android starts it, on a fresh install each test.
 */
@RunWith(RobolectricTestRunner.class)
public class LoveQuotesActivityTest {

   /**
    * Expected texts of the quotes at positions one, two, three and eight of the eight-row table;
    * stepping tests compare the shown text against them.
    */
   private static final String FIRST_QUOTE = "Love is the quiet yes we say every morning.";
   private static final String SECOND_QUOTE = "Two hearts, one umbrella, and all the rain in the world.";
   private static final String THIRD_QUOTE = "You are my favourite place to come home to.";
   private static final String LAST_QUOTE = "Love is a door we keep opening for each other.";

   /**
    * Set by launch(); tests that restart or cover the screen use it to drive the current screen's
    * lifecycle.
    */
   private ActivityController<LoveQuotesActivity> controller;
   private LoveQuotesActivity activity;

   @Before
   public void installDevice() {
      // A new process: no shared helper or player is left over from another test.
      QuotesHelper.setDataHelper(null);
      MusicManager.stop();
      // Adds an accelerometer to the shadow SensorManager before any screen starts, so the screen
      // can find one to listen to and shake() has a sensor to report from.
      SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
      shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
   }

   @After
   public void stopMusic() {
      // MusicManager keeps its player in a static field, so it is also stopped and released after
      // each test, and no playing player leaks into the next test.
      MusicManager.stop();
   }

   private void launch() {
      // setup() runs create, start, post-create, resume and visible, so the screen is fully shown
      // and its music has started by the time a test looks at it.
      controller = Robolectric.buildActivity(LoveQuotesActivity.class).setup();
      activity = controller.get();
   }

   private String shownQuote() {
      return ((TextView) activity.findViewById(R.id.QuoteText)).getText().toString();
   }

   private void tap(int id) {
      activity.findViewById(id).performClick();
   }

   @Test
   public void launchShowsFirstQuoteInItsFontSizeAndColoursOverLayeredBackground() {
      launch();
      TextView quote = (TextView) activity.findViewById(R.id.QuoteText);
      assertEquals(FIRST_QUOTE, shownQuote());
      assertEquals(Color.WHITE, quote.getCurrentTextColor());
      // getTextSize is in pixels; at Robolectric's default density of 1 it equals the 18 sp that
      // quoteSizeInSp gives short quotes.
      assertEquals(18f, quote.getTextSize(), 0.01f);
      // The typeface shadow records the asset path the font was loaded from, and that path is what
      // is compared here as the family name.
      ShadowLegacyTypeface font = Shadow.extract(quote.getTypeface());
      assertEquals("fonts/segoepr.ttf", font.getFontDescription().getFamilyName());
      assertFalse(((CheckBox) activity.findViewById(R.id.FavoriteQuote)).isChecked());

      LayerDrawable background = (LayerDrawable) activity.findViewById(R.id.HomeScreen).getBackground();
      // The home screen background has two layers, and the top one is drawn at alpha 200 out of
      // 255.
      assertEquals(2, background.getNumberOfLayers());
      assertEquals(200, background.getDrawable(1).getAlpha());

      // Next and Random images are tinted with two different greys in SRC_ATOP mode, which colours
      // only their opaque pixels.
      assertEquals(new PorterDuffColorFilter(Color.argb(255, 200, 200, 200), PorterDuff.Mode.SRC_ATOP),
            ((ImageView) activity.findViewById(R.id.NextButton)).getColorFilter());
      assertEquals(new PorterDuffColorFilter(Color.argb(255, 220, 220, 220), PorterDuff.Mode.SRC_ATOP),
            ((ImageView) activity.findViewById(R.id.RandomButton)).getColorFilter());
      assertTrue(activity.findViewById(R.id.adwhirl_layout) instanceof AdWhirlLayout);
   }

   @Test
   public void longerQuotesGetSmallerText() {
      launch();
      // Boundaries of the size rule: 259 characters is the longest still at 18 sp, 300 gives 17,
      // 559 gives 13 and one more character, 560, drops to 12.
      assertEquals(18, activity.quoteSizeInSp("x".repeat(259)));
      assertEquals(17, activity.quoteSizeInSp("x".repeat(300)));
      assertEquals(13, activity.quoteSizeInSp("x".repeat(559)));
      assertEquals(12, activity.quoteSizeInSp("x".repeat(560)));
   }

   @Test
   public void firstRunCopiesTheDatabaseAndUpgradeAddsTheQuotesOfTwoTxt() {
      launch();
      // The shared helper is the one the screen just used; its cursor holds every quote, with the
      // text in column 1.
      Cursor quotes = QuotesHelper.dataHelperInstance().getCursor();
      assertEquals(8, quotes.getCount());
      quotes.moveToPosition(6);
      // Lines of one quote are joined by new lines; the blank line before the next quote is dropped.
      assertEquals("Roses fade and letters yellow,\nbut the way you say my name\nstays new.", quotes.getString(1));
      quotes.moveToLast();
      assertEquals(LAST_QUOTE, quotes.getString(1));
      // The file on disk reports version 2, so the upgrade was applied to the copied database
      // itself; try-with-resources closes it.
      try (SQLiteDatabase copied = openStoredDatabase()) {
         assertEquals(2, copied.getVersion());
      }
   }

   @Test
   public void nextAndPreviousImagesStepAndWrapAtTheEnds() {
      launch();
      tap(R.id.NextButton);
      assertEquals(SECOND_QUOTE, shownQuote());
      // From the second quote, two steps back pass the first and wrap to the last; one step
      // forward from the last wraps to the first.
      tap(R.id.PreviousButton);
      tap(R.id.PreviousButton);
      assertEquals(LAST_QUOTE, shownQuote());
      tap(R.id.NextButton);
      assertEquals(FIRST_QUOTE, shownQuote());
   }

   /** A touch across the screen, delivered through the window as a finger's would be. */
   private void swipe(float fromX, float toX, float toY) {
      // Events go through the decor view so they reach whatever touch handling the screen
      // installs, as a real finger's would.
      View window = activity.getWindow().getDecorView();
      long down = SystemClock.uptimeMillis();
      // Every swipe starts at y 200, so toY alone sets the vertical travel that decides whether
      // the move counts as sideways.
      window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 200, 0));
      // Down, move and up are 0, 50 and 100 ms apart, so a 280-pixel swipe moves at about 2800
      // pixels per second.
      window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (200 + toY) / 2, 0));
      window.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, toY, 0));
   }

   @Test
   public void swipeLeftShowsNextAndSwipeRightPreviousButShortOrUpwardMovesDoNot() {
      launch();
      // Right-to-left travel of 280 pixels advances to the second quote; the two left-to-right
      // swipes then go back past the first quote to the last.
      swipe(300, 20, 200);
      assertEquals(SECOND_QUOTE, shownQuote());
      swipe(20, 300, 200);
      swipe(20, 300, 200);
      assertEquals(LAST_QUOTE, shownQuote());
      // This swipe travels only 50 pixels and the next 100 across but 200 up; neither changes the
      // quote.
      swipe(300, 250, 200);
      swipe(200, 100, 0);
      assertEquals(LAST_QUOTE, shownQuote());
   }

   private void shake(float force) {
      SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
      // Reports gravity plus the given extra force on the z axis, so force is the acceleration
      // above rest that the listener sees.
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
            .setValues(new float[] {0, 0, SensorManager.GRAVITY_EARTH + force}).build());
   }

   @Test
   public void randomImageAndAShakeShowRandomQuotesButASmallMoveDoesNot() throws InterruptedException {
      launch();
      Set<String> shown = new HashSet<String>();
      // Forty taps over eight quotes make it very unlikely that every random pick lands on the
      // same one, so more than one distinct text is expected.
      for (int i = 0; i < 40; i++) {
         tap(R.id.RandomButton);
         shown.add(shownQuote());
      }
      assertTrue(shown.size() > 1);

      // The Quote is compared by identity: an ignored move leaves the very same object current.
      Quote before = QuotesHelper.dataHelperInstance().getQuote();
      // A force of 4 above gravity is too weak to count as a shake.
      shake(4);
      assertSame(before, QuotesHelper.dataHelperInstance().getQuote());
      // The filter takes a new reading only after 50 ms.
      Thread.sleep(60);
      // A force of 20, after the wait, counts as a shake, replaces the current Quote object and
      // the text view shows the new one.
      shake(20);
      assertNotSame(before, QuotesHelper.dataHelperInstance().getQuote());
      assertEquals(QuotesHelper.dataHelperInstance().getQuote().getContent(), shownQuote());
   }

   private SQLiteDatabase openStoredDatabase() {
      // Opens the same file the screen writes, read-only, so the assertions read what was written
      // to disk.
      return SQLiteDatabase.openDatabase(activity.getDatabasePath("quotes.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
   }

   private int storedFavorite(long id) {
      // The parameter binds the id as text; here the second quote has _id 2.
      try (SQLiteDatabase stored = openStoredDatabase();
            Cursor row = stored.rawQuery("select favorite from quotes where _id = ?", new String[] {String.valueOf(id)})) {
         row.moveToFirst();
         return row.getInt(0);
      }
   }

   @Test
   public void favoriteBoxStoresTheFlagInTheDatabase() {
      launch();
      tap(R.id.NextButton);
      // Each tap toggles the flag and writes it at once, while the same quote stays shown.
      tap(R.id.FavoriteQuote);
      assertEquals(1, storedFavorite(2));
      assertEquals(SECOND_QUOTE, shownQuote());
      assertTrue(((CheckBox) activity.findViewById(R.id.FavoriteQuote)).isChecked());
      tap(R.id.FavoriteQuote);
      assertEquals(0, storedFavorite(2));
   }

   @Test
   public void shownQuoteAndFavoritesAreKeptAcrossARestart() {
      launch();
      tap(R.id.NextButton);
      tap(R.id.NextButton);
      tap(R.id.FavoriteQuote);
      // Tearing the screen down and clearing the shared helper makes the next launch rebuild its
      // position and favorites from what was saved, not from memory.
      controller.pause().stop().destroy();
      QuotesHelper.setDataHelper(null);

      launch();
      assertEquals(THIRD_QUOTE, shownQuote());
      assertTrue(((CheckBox) activity.findViewById(R.id.FavoriteQuote)).isChecked());
   }

   /** Lets the music be prepared as on a device, and collects each player that the app creates. */
   private List<MediaPlayer> playersOfTheMusic() {
      // Registers a one-second duration with no preparation delay for the music resource URI, so
      // MediaPlayer.create can prepare it; without this entry create yields no player and
      // MusicManager stays silent.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.cyrilix.lovequotes/" + R.raw.music),
            new ShadowMediaPlayer.MediaInfo(1000, 0));
      List<MediaPlayer> players = new ArrayList<MediaPlayer>();
      // The listener collects players in creation order, so index 0 is the first launch's player.
      ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
      return players;
   }

   @Test
   public void musicLoopsWhileTheScreenShowsAndPausesWithIt() {
      List<MediaPlayer> players = playersOfTheMusic();
      launch();
      MediaPlayer player = players.get(0);
      assertTrue(player.isPlaying());
      assertTrue(player.isLooping());
      // Pausing the screen pauses the shared player, and resuming restarts that same player rather
      // than creating a new one.
      controller.pause();
      assertFalse(player.isPlaying());
      controller.resume();
      assertTrue(player.isPlaying());
      // Destroying the screen stops and releases the player, leaving it in the END state.
      controller.pause().stop().destroy();
      assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
   }

   /**
    * Opens a screen's options menu as Android does (created, then prepared before it shows) and
    * chooses the item with the given title; returns that item as it stands afterwards.
    */
   private MenuItem choose(Activity screen, String title) {
      // A fresh MenuBuilder on each call means checked states come from the screen's own create
      // and prepare steps, not from an earlier menu.
      Menu menu = new MenuBuilder(screen);
      screen.onCreateOptionsMenu(menu);
      screen.onPrepareOptionsMenu(menu);
      for (int i = 0; i < menu.size(); i++) {
         if (menu.getItem(i).getTitle().equals(title)) {
            screen.onOptionsItemSelected(menu.getItem(i));
            return menu.getItem(i);
         }
      }
      // Titles are matched exactly, and the first match wins; a title with no match fails the
      // test.
      throw new AssertionError("No menu item " + title);
   }

   private List<String> menuTitles(Activity screen) {
      Menu menu = new MenuBuilder(screen);
      // Only onCreateOptionsMenu is called here, so the titles are exactly those the screen adds
      // when it creates the menu.
      screen.onCreateOptionsMenu(menu);
      List<String> titles = new ArrayList<String>();
      for (int i = 0; i < menu.size(); i++) {
         titles.add(menu.getItem(i).getTitle().toString());
      }
      return titles;
   }

   private ActivityController<QuotesListActivity> openList() {
      choose(activity, "List View");
      // List View starts the list screen for a result; its intent is taken from the shadow and
      // used to build the list activity, while the home screen is paused as if covered.
      Intent listIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
      controller.pause();
      return Robolectric.buildActivity(QuotesListActivity.class, listIntent).setup();
   }

   @Test
   public void listViewShowsEveryQuoteWithItsFavoriteAndATappedRowBecomesTheCurrentQuote() {
      launch();
      tap(R.id.FavoriteQuote);
      ActivityController<QuotesListActivity> list = openList();
      ListView rows = list.get().getListView();
      assertEquals(8, rows.getCount());
      View firstRow = rows.getAdapter().getView(0, null, rows);
      assertEquals(FIRST_QUOTE, ((TextView) firstRow.findViewById(R.id.ListText)).getText().toString());
      assertTrue(((CheckBox) firstRow.findViewById(R.id.ListCheckBox)).isChecked());
      assertFalse(((CheckBox) rows.getAdapter().getView(1, null, rows).findViewById(R.id.ListCheckBox)).isChecked());

      // Clicking row index 2 finishes the list screen; the third quote should become current on
      // the home screen.
      shadowOf(rows).performItemClick(2);
      assertTrue(list.get().isFinishing());
      list.pause().stop().destroy();
      // The result is delivered as RESULT_CANCELED with no data, yet the tapped row still becomes
      // current, so the choice does not travel in the result's data.
      shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivity(), Activity.RESULT_CANCELED, null);
      controller.resume();
      assertEquals(THIRD_QUOTE, shownQuote());
      tap(R.id.NextButton);
      // Next continues from the chosen row, so the fourth quote follows the third.
      assertEquals("Love does not count the miles; it only counts the days until.", shownQuote());
   }

   @Test
   public void favoritesMenuShowsOnlyFavoritesAndIsRefusedWithoutAny() {
      launch();
      // With no favorites, choosing Favorites leaves the item unchecked and shows a toast instead
      // of filtering.
      assertFalse(choose(activity, "Favorites").isChecked());
      assertEquals("You do not have any favorites", ShadowToast.getTextOfLatestToast());

      tap(R.id.NextButton);
      tap(R.id.NextButton);
      tap(R.id.FavoriteQuote);
      tap(R.id.NextButton);
      // After marking the third quote and moving on to the fourth, turning the filter on jumps to
      // the only favorite, and Next stays on it.
      assertTrue(choose(activity, "Favorites").isChecked());
      assertEquals(THIRD_QUOTE, shownQuote());
      tap(R.id.NextButton);
      assertEquals(THIRD_QUOTE, shownQuote());

      // Choosing Favorites a second time turns the filter off, and Next then continues after the
      // third quote.
      assertFalse(choose(activity, "Favorites").isChecked());
      tap(R.id.NextButton);
      assertEquals("Love does not count the miles; it only counts the days until.", shownQuote());
   }

   @Test
   public void unmarkingTheLastFavoriteWhileOnlyFavoritesShowDropsTheFilter() {
      launch();
      tap(R.id.FavoriteQuote);
      choose(activity, "Favorites");
      ShadowToast.reset();
      // Unmarking the only favorite while the filter is on clears the filter and shows the same
      // toast, so Next steps through all quotes again.
      tap(R.id.FavoriteQuote);
      assertEquals("You do not have any favorites", ShadowToast.getTextOfLatestToast());
      assertFalse(QuotesHelper.dataHelperInstance().isShowingOnlyFavorites());
      tap(R.id.NextButton);
      assertEquals(SECOND_QUOTE, shownQuote());
   }

   @Test
   public void listScreenMenuHasNoListViewAndItsFavoritesFilterRefreshesTheList() {
      launch();
      tap(R.id.NextButton);
      tap(R.id.FavoriteQuote);
      QuotesListActivity list = openList().get();
      // The list screen's menu holds exactly these three titles, in this order.
      assertEquals(List.of("Music On/Off", "Favorites", "Help"), menuTitles(list));
      choose(list, "Favorites");
      // The filter reloads the list in place: one row while it is on, all eight after it is turned
      // off.
      assertEquals(1, list.getListView().getCount());
      choose(list, "Favorites");
      assertEquals(8, list.getListView().getCount());
   }

   @Test
   public void musicOnOffStopsAndStartsTheMusicAndIsRemembered() {
      List<MediaPlayer> players = playersOfTheMusic();
      launch();
      // Turning music off leaves the item unchecked and releases the first player to END.
      assertFalse(choose(activity, "Music On/Off").isChecked());
      assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(players.get(0))).getState());

      controller.pause().stop().destroy();
      QuotesHelper.setDataHelper(null);
      launch();
      // No player is created on relaunch, because the off setting is stored in default preferences
      // under isMusicPlaying.
      assertEquals(1, players.size());
      assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isMusicPlaying", true));

      // Turning music back on creates a second player and starts it.
      assertTrue(choose(activity, "Music On/Off").isChecked());
      assertTrue(players.get(1).isPlaying());
   }

   @Test
   public void helpShowsItsTextAndCloseReturnsToTheQuotes() {
      launch();
      choose(activity, "Help");
      Intent helpIntent = shadowOf(activity).getNextStartedActivity();
      // Help opens QuotesHelpActivity by an explicit intent, and its text mentions shaking.
      assertEquals(QuotesHelpActivity.class.getName(), helpIntent.getComponent().getClassName());
      QuotesHelpActivity help = Robolectric.buildActivity(QuotesHelpActivity.class, helpIntent).setup().get();
      assertTrue(((TextView) help.findViewById(R.id.HelpTextView)).getText().toString().contains("shake"));
      help.findViewById(R.id.HelpCloseButton).performClick();
      assertTrue(help.isFinishing());
   }

   @Test
   public void sendHandsTheShownQuoteAndSubjectToTheShareChooser() {
      launch();
      tap(R.id.NextButton);
      tap(R.id.SendButton);
      // Send starts MessagePublisher, carrying the shown quote as EXTRA_TEXT along with a subject.
      Intent publish = shadowOf(activity).getNextStartedActivity();
      assertEquals(MessagePublisher.class.getName(), publish.getComponent().getClassName());
      MessagePublisher publisher = Robolectric.buildActivity(MessagePublisher.class, publish).setup().get();
      // MessagePublisher copies those extras into a plain-text ACTION_SEND intent, wraps it in a
      // chooser titled with the subject and finishes at once.
      Intent chooser = shadowOf(publisher).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals("text/plain", send.getType());
      assertEquals(SECOND_QUOTE, send.getStringExtra(Intent.EXTRA_TEXT));
      assertEquals("A love quote for you", send.getStringExtra(Intent.EXTRA_SUBJECT));
      assertTrue(publisher.isFinishing());
   }
}
