package com.cyrilix.quoteslibrary;

/**
 * One row of the quotes table: its id, its text and its favorite flag.
 */
public class Quote {

   private long id;
   private String content;
   private boolean favorite;

   public Quote(long id, String content, boolean favorite) {
      this.id = id;
      this.content = content;
      this.favorite = favorite;
   }

   public long getId() {
      return id;
   }

   public String getContent() {
      return content;
   }

   public boolean isFavorite() {
      return favorite;
   }

   /**
    * Changes only this object; nothing here writes the flag back to the database.
    */
   public void setFavorite(boolean favorite) {
      this.favorite = favorite;
   }
}
