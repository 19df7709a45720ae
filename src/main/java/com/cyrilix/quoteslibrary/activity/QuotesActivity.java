/*
 * Main quote screen shared by the quote apps. Lifecycle callbacks keep a shared DataHelper (held
 * by QuotesHelper) positioned on the quote index saved in preferences. Button handlers, the menu,
 * returning activities and an accelerometer shake detector all move or change the current quote,
 * then call showQuote to redraw it. showQuote picks a background, applies the text size and
 * favorite state, and saves the shown quote's id. Subclasses adjust the screen through the
 * getFont, quoteSizeInSp and loadBackgrounds hooks.
 */
package com.cyrilix.quoteslibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlLayout.AdWhirlInterface;
import com.cyrilix.quoteslibrary.Quote;
import com.cyrilix.quoteslibrary.R;
import com.cyrilix.quoteslibrary.adapter.MenuCreator;
import com.cyrilix.quoteslibrary.adapter.MusicManager;
import com.cyrilix.quoteslibrary.adapter.QuotesHelper;
import com.cyrilix.quoteslibrary.db.DataHelper;
import com.cyrilix.quoteslibrary.ui.Background;
import com.cyrilix.quoteslibrary.ui.GestureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Initializes and displays quotes onto the screen
 *
 */
public class QuotesActivity extends Activity implements AdWhirlInterface {

   private TextView quoteView;
   private RelativeLayout layout;
   private static final String MUSIC_ON_OFF_PREF_KEY = "isMusicPlaying";
   private static final String CURRENT_QUOTE_INDEX_PREF_KEY = "currentQuoteIndex";
   private static final int MUSIC_MENU_ITEM = 2;
   private static final int LIST_VIEW_MENU_ITEM = 1;
   private static final int FAVORITE_MENU_ITEM = 3;
   private static final int HELP_MENU_ITEM = 4;
   /**
    * Layout text size in pixels, read once after setView. It is restored whenever quoteSizeInSp
    * returns -1.
    */
   private float defaultQuoteSize = 0;

   private long lastTimeUpdate = 0;
   private long lastShuffle = 0;
   private float mAccel; // acceleration apart from gravity
   private float mAccelCurrent; // current acceleration including gravity
   private float mAccelLast; // last acceleration including gravity
   private SensorManager mSensorManager;
   private Sensor mAccelerometer;
   /**
    * Shake detector: it tracks how the overall acceleration changes between readings and shows a
    * random quote when the filtered value spikes.
    */
   private final SensorEventListener mSensorListener = new SensorEventListener() {

	public void onSensorChanged(SensorEvent se) {
	    float x = se.values[0];
	    float y = se.values[1];
	    float z = se.values[2];
	    mAccelLast = mAccelCurrent;
	    // Magnitude of the acceleration vector. A phone at rest reads about gravity (9.81), so
	    // delta stays near zero.
	    mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
	    float delta = mAccelCurrent - mAccelLast;

	    // This filters out small random accelerations that occur as the user interacts
	    // with the phone (e.g. button clicks)
	    if (System.currentTimeMillis() - lastTimeUpdate > 50) {
		// The old value decays by 2% and the new delta is added. Only an event arriving more than
		// 50 ms after the last update contributes, while mAccelLast still moves on every event.
		mAccel = mAccel * 0.98f + delta; // perform low-cut filter
		lastTimeUpdate = System.currentTimeMillis();
	    }

	    // A shake needs a filtered value above 12 and at least 1000 ms since the last shuffle, so
	    // one shake cannot fire several quotes. The view argument is null because no button is
	    // involved.
	    if (mAccel > 12 && System.currentTimeMillis() - lastShuffle > 1000) {
		lastShuffle = System.currentTimeMillis();
		randQuote(null);
	    }
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
   };
   protected List<Background> backgrounds;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main);

      mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
      mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      mAccel = 0.00f;
      // Starting both values at gravity keeps the first reading's delta near zero instead of a 9.8
      // jump that could trigger a shuffle.
      mAccelCurrent = SensorManager.GRAVITY_EARTH;
      mAccelLast = SensorManager.GRAVITY_EARTH;
      mSensorManager.registerListener(mSensorListener, mAccelerometer,
	      SensorManager.SENSOR_DELAY_NORMAL);
     
      
      // If the ad layout cannot be wired up, the error is logged and the screen still loads.
      try {
         AdWhirlLayout adWhirlLayout = (AdWhirlLayout) findViewById(R.id.adwhirl_layout);
         adWhirlLayout.setAdWhirlInterface(this);
      } catch (Exception e) {
         Log.e("AdWhirl SDK", "Unable to create AdWhirlLayout", e);
      }

      // Order matters: showQuote needs the backgrounds and quoteView, the default size needs
      // quoteView, and showQuote needs the DataHelper.
      loadBackgrounds();
      addFlipBehavior();
      setView();

      initDataHelper();
      defaultQuoteSize = quoteView.getTextSize();
      showQuote();
      if (isMusicOn()) {
         MusicManager.play(getApplicationContext());
      }
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
   }
   
   private boolean isMusicOn() {
      // Music defaults to on when the preference has never been written.
      return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(MUSIC_ON_OFF_PREF_KEY, true);
   }

   @Override
	protected void onResume() {
		super.onResume();
	      mSensorManager.registerListener(mSensorListener, mAccelerometer,
		      SensorManager.SENSOR_DELAY_NORMAL);
	      // Re-reads the saved index, so the DataHelper is back on the last quote showQuote
	      // stored.
	      initDataHelper();
	      
	      if(isMusicOn()) {
	         MusicManager.resume(getApplicationContext());
	      }
	}
    
   @Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(mSensorListener);
		MusicManager.pause();
	}

   public Drawable loadDrawable(int id) {
      return getResources().getDrawable(id);
   }

   public void sendQuote(View view) {
      Intent shareIntent = new Intent(this, MessagePublisher.class);
      Bundle bundle = new Bundle();
      // The quote text and subject travel as standard intent extras to MessagePublisher.
      bundle.putString(Intent.EXTRA_TEXT, dataHelperInstance().getQuote().getContent());
      bundle.putString(Intent.EXTRA_SUBJECT, this.getString(R.string.app_email_subject));
      shareIntent.putExtras(bundle);
      startActivity(shareIntent);
   }

   public void makeFavorite(View view) {
      CheckBox favorite = (CheckBox) view;
      Quote quote = dataHelperInstance().getQuote();
      quote.setFavorite(favorite.isChecked());
      // The result of update decides the toast: a return of 1 shows the no-favorites message after
      // the redraw.
      int haveFavorites = dataHelperInstance().update(quote);
      // redisplay the quote so the favorite flag is applied.
      showQuote();
      if (haveFavorites == 1) {
         Toast.makeText(this, "You do not have any favorites", Toast.LENGTH_SHORT).show();
      }
   }

   public void nextQuote(View view) {
      dataHelperInstance().next();
      showQuote();

   }

   public void prevQuote(View view) {
      dataHelperInstance().prev();
      showQuote();
   }

   public void randQuote(View view) {
      dataHelperInstance().randomQuote();
      showQuote();
   }

   private void showQuote() {
      Quote quote = dataHelperInstance().getQuote();
      // Chooses the background by quote id modulo the list size. For example, id 7 with 3
      // backgrounds gives index 1; with the single default background every quote gets index 0.
      // The list must not be empty.
      Background currentBackground = backgrounds.get((int)(quote.getId() % backgrounds.size()));
      layout.setBackgroundDrawable(currentBackground.getBackground());
      quoteView.setText(quote.getContent());
      // A return of -1 restores the layout's default text size.
      if(quoteSizeInSp(quote.getContent()) != -1) {
         quoteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, quoteSizeInSp(quote.getContent()));
      } else {
         // getTextSize returns pixels, so the saved default is restored in PX units, not SP.
         quoteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultQuoteSize);
      }
      quoteView.setTextColor(currentBackground.getColor());
      ((CheckBox) findViewById(R.id.FavoriteQuote)).setChecked(quote.isFavorite());
      // Saving the id on every display lets initDataHelper restore the same quote after a restart
      // or resume.
      PreferenceManager.getDefaultSharedPreferences(this)
            .edit().putLong(CURRENT_QUOTE_INDEX_PREF_KEY, quote.getId()).commit();
   }
   
   /**
    * Hook for subclasses; -1 means keep the layout's default size.
    */
   protected int quoteSizeInSp(String quote) {
	 return -1;   
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuCreator.createMenu(menu, getApplicationContext(), true);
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
      // Redraws after any menu action, since actions may move the current quote or switch the
      // favorites filter.
      boolean returnValue = MenuCreator.onMenuSelected(item, getApplicationContext(), dataHelperInstance(), this);
      showQuote();
      return returnValue;
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Closes the shared DataHelper when this screen is destroyed.
      dataHelperInstance().close();
      MusicManager.stop();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      showQuote();
   }

   private void initDataHelper() {
      // The DataHelper is created lazily and shared through QuotesHelper. The saved index defaults
      // to 0 when none has been stored.
      if (QuotesHelper.dataHelperInstance() == null) {
         DataHelper dataHelper = new DataHelper(this);
         QuotesHelper.setDataHelper(dataHelper);
      }
      dataHelperInstance().setCurrentRowIndex(
    		  	PreferenceManager.getDefaultSharedPreferences(this)
                  .getLong(CURRENT_QUOTE_INDEX_PREF_KEY, 0));
   }

   private DataHelper dataHelperInstance() {
      // Recreates the helper if it is missing, for example after onDestroy closed it or the
      // process was restarted.
      DataHelper dataHelper = QuotesHelper.dataHelperInstance();
      if (dataHelper == null) {
         initDataHelper();
         dataHelper = QuotesHelper.dataHelperInstance();
      }
      return dataHelper;
   }

   private void setView() {
      quoteView = (TextView) findViewById(R.id.QuoteText);
      layout = (RelativeLayout) findViewById(R.id.HomeScreen);
      Typeface font = getFont();
      if(font != null) {
    	  quoteView.setTypeface(font);
      }
   }
   
   /**
    * Hook for subclasses; null keeps the layout's typeface.
    */
   protected Typeface getFont() {
	   return null;
   }


   @SuppressWarnings("deprecation")
   private void addFlipBehavior() {
      // Touches on the home screen are fed to a detector backed by GestureListener, which receives
      // this activity so it can act on flings.
      final GestureDetector gestureDetector = new GestureDetector(new GestureListener(this));
      View.OnTouchListener gestureListener = new View.OnTouchListener() {

         public boolean onTouch(View view, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
         }
      };
      
      findViewById(R.id.HomeScreen).setOnTouchListener(gestureListener);
      
   }
   
   /** Builds the background shown behind the quotes. */
   protected void loadBackgrounds() {
      // The default list holds one background: white with the heart image layered on top.
      backgrounds = new ArrayList<Background>();
     
      Drawable solidWhiteBackground = loadDrawable(R.drawable.solid_white_background);
      Drawable heartLayer = loadDrawable(R.drawable.background);
      // Alpha 200 out of 255 makes the heart layer partly transparent over the white base.
      heartLayer.setAlpha(200);
      Drawable[] drawableLayers = {solidWhiteBackground, heartLayer};
      LayerDrawable drawable = new LayerDrawable(drawableLayers);
      backgrounds.add(new Background(drawable,
            Color.WHITE));
   }

   @Override
   public void adWhirlGeneric() {
      Log.e("AdWhirl SDK", "In adWhirlGeneric()");
   }

}
