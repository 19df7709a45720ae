package com.cyrilix.quoteslibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands the quote text and subject it is given on to Android's share chooser, then closes.
 */
public class MessagePublisher extends Activity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      // Copies every extra of the incoming intent, so the quote text and subject reach the send
      // intent.
      sendIntent.putExtras(getIntent());
      startActivity(Intent.createChooser(sendIntent, getIntent().getStringExtra(Intent.EXTRA_SUBJECT)));
      // Closes at once; the chooser shows as its own screen.
      finish();
   }
}
