/*
 * Shows the help layout, whose Close button finishes the activity, and keeps the shared background
 * music in step with this screen being in front.
 */
package com.cyrilix.quoteslibrary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.cyrilix.quoteslibrary.R;
import com.cyrilix.quoteslibrary.adapter.MenuCreator;
import com.cyrilix.quoteslibrary.adapter.MusicManager;

/**
 * Shows how to use the quote screens; Close returns to them.
 */
public class QuotesHelpActivity extends Activity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.help_layout);
      findViewById(R.id.HelpCloseButton).setOnClickListener(new View.OnClickListener() {

         public void onClick(View view) {
            finish();
         }
      });
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Music restarts only when MenuCreator.isMusicOn allows it; MusicManager.resume reuses the
      // shared player, or creates one if it was stopped.
      if (MenuCreator.isMusicOn(getApplicationContext())) {
         MusicManager.resume(getApplicationContext());
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Pausing without a check is harmless: MusicManager.pause does nothing when no player exists
      // or it is not playing.
      MusicManager.pause();
   }
}
