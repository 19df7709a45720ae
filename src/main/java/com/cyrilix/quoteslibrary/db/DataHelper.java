/*
 * Keeps a cursor over the quotes table and the quote at its current row, serving browsing,
 * favorite updates and the favorites-only filter. The constructor copies the database, opens it
 * through SqlHelper and moves to the first row. Each move of the cursor is followed by loadQuote,
 * so getQuote always matches the row under the cursor. Changing the filter or a favorite requeries
 * the cursor, and setCurrentRowIndex then finds the quote again by id. SqlHelper's upgrade fills
 * the table from numbered text assets.
 */
package com.cyrilix.quoteslibrary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.cyrilix.quoteslibrary.Quote;
import com.cyrilix.quoteslibrary.QuotesConstants;
import com.cyrilix.quoteslibrary.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class DataHelper {
    
    private SqlHelper sqlHelper;
    private Context context;
    /**
     * Current query result; resetCursor closes it before replacing it.
     */
    private Cursor cursor;
    /**
     * The row at the cursor's position, rebuilt by loadQuote after each move.
     */
    private Quote quote;
    /**
     * When true, queries keep only rows with favorite=1.
     */
    private boolean showFavorites = false;
    private Random random = new Random(System.currentTimeMillis());
    
    public DataHelper(Context context) {
        this.context = context;
        // The copy comes before SqlHelper opens the database, so the helper sees the copied file.
        copyDatabase(context);
        sqlHelper = new SqlHelper(this.context);
        init();
    }
    
    /**
     * Writes only the favorite column. Returns -1 when a row changed and 0 when none did, but 1
     * wins when the filter was on and no favorites remain, as when the last favorite is cleared;
     * the filter is then turned off. Either way the cursor is requeried and moved back to this
     * quote's id.
     */
    public int update(Quote quote) {
        ContentValues cv = new ContentValues();
        cv.put(QuotesConstants.FAVORITE_COLUMN, quote.isFavorite());
        
        int result = 0;
        boolean success = sqlHelper.getWritableDatabase().update(QuotesConstants.TABLE_NAME, cv, "_id=" + quote.getId(), null) > 0;
        if (success) {
            result = -1;
        }
        if (this.isShowingOnlyFavorites() && !hasFavorites()) {
            showFavoritesOnly(false);
            result = 1;
        }
        
        resetCursor();
        
        setCurrentRowIndex(quote.getId());
        return result;
    }
    
    public Quote next() {
        // Wraps around: next from the last row goes to the first, and prev from the first goes to
        // the last.
        if (cursor.isLast()) {
            cursor.moveToFirst();
        } else {
            cursor.moveToNext();
        }
        loadQuote();
        return getQuote();
    }
    
    public Quote prev() {
        if (cursor.isFirst()) {
            cursor.moveToLast();
        } else {
            cursor.moveToPrevious();
        }
        loadQuote();
        return getQuote();
    }
    
    public void showFavoritesOnly(boolean showFavorites) {
        this.showFavorites = showFavorites;
        init();
    }
    
    public void init() {
        resetCursor();
        loadQuote();
    }
    
    private void resetCursor() {
        String where = null;
        if (showFavorites) {
            where = "favorite=1";
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        
        // No ordering is given, so rows come in the order the database returns them.
        cursor = sqlHelper.getWritableDatabase().query(QuotesConstants.TABLE_NAME, QuotesConstants.COLUMNS, where, null, null, null, null);
        cursor.moveToFirst();
    }
    
    public Quote getQuote() {
        return quote;
    }
    
    public Cursor getCursor() {
        if (cursor == null) {
            System.out.println("Cursor is null");
        }
        return cursor;
    }
    
    /**
     * Reads the row under the cursor, which must be positioned on a row.
     */
    private void loadQuote() {
        // Columns: 0 = id, 1 = quote text, 2 = favorite flag
        quote = new Quote(cursor.getLong(0), cursor.getString(1), cursor
            .getInt(2) != 0);
    }
    
    private void copyDatabase(Context context) {
        new DataBaseCopier(context).createDataBase();
    }
    
    /**
     * Scans from the first row for the first id at or above the given one. With ids 3, 5, 9: id 6
     * lands on 9, and id 10 finds nothing and returns to 3.
     */
    public void setCurrentRowIndex(long id) {
        // A helper kept after close, as on a relaunch, queries its cursor again.
        if (cursor.isClosed()) {
            resetCursor();
        }
        cursor.moveToFirst();
        boolean found = false;
        do {
            loadQuote();
            if (getQuote().getId() >= id) {
                found = true;
                break;
            }
        } while (cursor.moveToNext());
        if (!found) {
            cursor.moveToFirst();
        }
        // Reloads after the loop so the quote matches the final position, including the return to
        // the first row.
        loadQuote();
    }
    
    /**
     * Picks an index in 0 to count-1 and steps forward that many rows from the first.
     */
    public void randomQuote() {
        int count = cursor.getCount();
        int index = random.nextInt(count);
        cursor.moveToFirst();
        for (int i = 0; i < index; i++) {
            cursor.moveToNext();
        }
        loadQuote();
    }
    
    public boolean isShowingOnlyFavorites() {
        return showFavorites;
    }
    
    /**
     * Runs its own favorites query and closes it, so the main cursor's position is untouched.
     */
    public boolean hasFavorites() {
        String where = "favorite=1";
        Cursor cursor = sqlHelper.getWritableDatabase().query(QuotesConstants.TABLE_NAME, QuotesConstants.COLUMNS, where, null, null, null, null);
        int rowCount = cursor.getCount();
        cursor.close();
        if (rowCount > 0) {
            return true;
        }
        return false;
    }
    
    public void close() {
        cursor.close();
        sqlHelper.getWritableDatabase().close();
    }
    
    private static class SqlHelper extends SQLiteOpenHelper {
        
        Context appContext;
        
        public SqlHelper(Context context) {
            // The schema version is read from a string resource and parsed as an int.
            super(context, QuotesConstants.DB_NAME, null, Integer.parseInt(context.getString(R.string.db_version)));
            appContext = context;
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            String TABLE = "CREATE TABLE quotes (_id INTEGER PRIMARY KEY AUTOINCREMENT, quote TEXT NOT NULL);";
            db.execSQL(TABLE);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("Quotes", "Upgrading database, this will drop tables and recreate.");
            // Applies every step after the old version up to the new one, so going from 2 to 4
            // loads 3.txt and then 4.txt.
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                upgradeDatabase(db, version);
            }
        }
        
        // Inserts the quotes from the asset "<version>.txt"; each quote is terminated by a "@quote" line
        private void upgradeDatabase(SQLiteDatabase db, int version) {
            // The asset stream is closed when the quotes are read, or on an error.
            try (InputStream is = appContext.getAssets().open(version + ".txt")) {
                
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                
                String line;
                // One compiled insert is reused for all quotes, rebinding parameter 1 each time.
                SQLiteStatement stmt = db.compileStatement("insert into " + QuotesConstants.TABLE_NAME + " (" + QuotesConstants.CONTENT_COLUMN
                    + ") values ( ? )");
                StringBuilder str = new StringBuilder();
                
                while ((line = br.readLine()) != null) {
                    // Each kept line is added after a newline, so the text starts with one and
                    // substring(1) drops it; "a", "b", "@quote" inserts "a\nb". Blank lines are
                    // skipped, even inside a quote.
                    if (line.equals("@quote")) {
                        String st = str.toString();
                        st = st.substring(1);
                        stmt.bindString(1, st);
                        stmt.executeInsert();
                        str = new StringBuilder();
                    } else if (line.trim().equals("")) {
                        continue;
                    } else {
                        str.append("\n" + line);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure is rethrown unchecked, so the upgrade stops there.
                throw new RuntimeException(e);
            }
        }
    }
}
