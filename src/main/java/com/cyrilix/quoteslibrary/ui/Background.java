package com.cyrilix.quoteslibrary.ui;

import android.graphics.drawable.Drawable;

/**
 * A background drawable with the text colour that reads well on it.
 */
public class Background {

   private Drawable background;
   /**
    * Text colour to draw over this background, as a packed int colour.
    */
   private int color;

   public Background(Drawable background, int color) {
      this.background = background;
      this.color = color;
   }

   public Drawable getBackground() {
      return background;
   }

   public int getColor() {
      return color;
   }
}
