package com.adwhirl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the AdWhirl ad banner: an empty view that only keeps the interface it is given.
 * No ad service is contacted and no ad is shown.
 */
public class AdWhirlLayout extends FrameLayout {

   public interface AdWhirlInterface {
      void adWhirlGeneric();
   }

   private AdWhirlInterface adWhirlInterface;

   public AdWhirlLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
      this.adWhirlInterface = adWhirlInterface;
   }
}
