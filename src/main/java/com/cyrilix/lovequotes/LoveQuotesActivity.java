/*
 * Specializes the shared quote screen for this app. After the base setup it tints the three
 * navigation images light grey, loads a script font from the app's assets, and picks a quote text
 * size that shrinks in steps as the quote gets longer.
 */
package com.cyrilix.lovequotes;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;

import com.cyrilix.quoteslibrary.activity.QuotesActivity;

public class LoveQuotesActivity extends QuotesActivity {
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first, because the base class sets the content view that findViewById relies
		// on.
		super.onCreate(savedInstanceState);
		((ImageView) findViewById(R.id.NextButton)).setColorFilter(Color.argb(255, 200, 200, 200), PorterDuff.Mode.SRC_ATOP);
		((ImageView) findViewById(R.id.PreviousButton)).setColorFilter(Color.argb(255, 200, 200, 200), PorterDuff.Mode.SRC_ATOP);
		((ImageView) findViewById(R.id.RandomButton)).setColorFilter(Color.argb(255, 220, 220, 220), PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	protected Typeface getFont() {
      return Typeface.createFromAsset(getAssets(),
                                      "fonts/segoepr.ttf");
	}

	@Override
	protected int quoteSizeInSp(String quote) {
      int quoteLength = quote.length();
      // Thresholds are checked in rising order, so a 300-character quote gets 17 sp and one of 560
      // or more gets 12 sp. It never returns -1, so the base class's default-size branch is not
      // used here.
      return (quoteLength < 260) ? 18 : 
            (quoteLength < 315) ? 17 : 
            (quoteLength < 360) ? 16 : 
            (quoteLength < 430) ? 15 :
            (quoteLength < 470) ? 14 : 
            (quoteLength < 560) ? 13 : 12;
	}
}
