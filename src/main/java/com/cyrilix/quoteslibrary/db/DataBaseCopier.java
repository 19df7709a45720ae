package com.cyrilix.quoteslibrary.db;

import android.content.Context;

import com.cyrilix.quoteslibrary.QuotesConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the quotes database shipped in the assets to the app's database path on the first run.
 */
public class DataBaseCopier {

   private Context context;

   public DataBaseCopier(Context context) {
      this.context = context;
   }

   /**
    * Does nothing when a database is already there, so the user's favorites are kept.
    */
   public void createDataBase() {
      File dbFile = context.getDatabasePath(QuotesConstants.DB_NAME);
      if (dbFile.exists()) {
         return;
      }
      // On a fresh install the databases folder may not exist yet, and the file could not be
      // created without it.
      dbFile.getParentFile().mkdirs();
      try {
         InputStream in = context.getAssets().open(QuotesConstants.DB_NAME);
         OutputStream out = new FileOutputStream(dbFile);
         byte[] buffer = new byte[8192];
         int length;
         // read gives -1 at the end of the asset; chunks of up to 8192 bytes are copied as they
         // come.
         while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
         }
         out.close();
         in.close();
      } catch (IOException e) {
         // Any read or write failure becomes unchecked, so callers need no catch.
         throw new RuntimeException("Unable to copy the quotes database", e);
      }
   }
}
