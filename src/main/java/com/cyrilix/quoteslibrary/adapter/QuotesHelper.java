/*
 * Holds one process-wide DataHelper set by setDataHelper; dataHelperInstance returns it, printing
 * a notice but still returning null when none is set.
 */
package com.cyrilix.quoteslibrary.adapter;

import com.cyrilix.quoteslibrary.db.DataHelper;

public class QuotesHelper {
    
    private static DataHelper dataHelper;
    
    public static DataHelper dataHelperInstance() {
        if (dataHelper == null) {
            System.out.println("Data Helper is null");
        }
        return dataHelper;
    }
    
    public static void setDataHelper(DataHelper dataHelper) {
        QuotesHelper.dataHelper = dataHelper;
    }
}
