package com.cyrilix.lovequotes;

import android.widget.TextView;

import com.cyrilix.quoteslibrary.adapter.QuotesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, on its launcher activity, and prints the quotes it shows as
 * Next is tapped through all of them. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

   @Test
   public void start() {
      LoveQuotesActivity activity = Robolectric.buildActivity(LoveQuotesActivity.class).setup().get();
      TextView quote = (TextView) activity.findViewById(R.id.QuoteText);
      // One pass per row, so each quote prints once before Next would wrap to the first.
      int count = QuotesHelper.dataHelperInstance().getCursor().getCount();
      for (int i = 0; i < count; i++) {
         // Numbered from 1 for reading; the text is the quote shown before the tap.
         System.out.println("Quote " + (i + 1) + " of " + count + ":\n" + quote.getText() + "\n");
         activity.findViewById(R.id.NextButton).performClick();
      }
   }
}
