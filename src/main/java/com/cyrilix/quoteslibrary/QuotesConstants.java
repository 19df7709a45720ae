package com.cyrilix.quoteslibrary;

/**
 * Constants used by the whole application.
 * 
 *
 */
public class QuotesConstants {
   
   /**
    * The name given to the sqlite3 database
    */
   public static final String DB_NAME = "quotes.db";
   
   /**
    * Represents a column for the database index (primary key)
    */
   private static final String INDEX_COLUMN = "_id";
   
   /**
    * Represents the name of the table storing the quotes in the database.
    */
   public static final String TABLE_NAME = "quotes";
   
   /**
    * Represents the name of the quote column
    */
   public static final String CONTENT_COLUMN = "quote";

   /**
    * Represents the name of the favorite flag in the database
    */
   public static final String FAVORITE_COLUMN = "favorite";
   
   /**
    * The names of all columns in the quotes table
    */
   public static final String[] COLUMNS = { INDEX_COLUMN, CONTENT_COLUMN, FAVORITE_COLUMN };
   
   /**
    * Resource ids from this library's R class, so the values come from the resources built into
    * the app.
    */
   public static final int DB_VERSION_RESOURCE = R.string.db_version;
   public static final int FB_APP_ID_RESOURCE = R.string.fb_app_id;
   
   /**
    * Result code an activity can return to signal that the favorite flag was switched.
    */
   public static final int RESULT_CODE_SWITCH_FAVORITE = 1;
   
   /**
    * Bundle keys are prefixed with the library package so they do not clash with other extras.
    */
   public static final String BUNDLE_QUOTE = "com.cyrilix.quoteslibrary.quote";
   
   public static final String BUNDLE_AUTHOR = "com.cyrilix.quoteslibrary.author";

}
