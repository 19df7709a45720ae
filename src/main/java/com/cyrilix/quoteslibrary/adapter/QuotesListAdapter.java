/*
 * Fills list rows from the shared DataHelper's cursor, showing each quote's text in a script font
 * from assets and its favorite flag as a check box.
 */
package com.cyrilix.quoteslibrary.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.cyrilix.quoteslibrary.QuotesConstants;
import com.cyrilix.quoteslibrary.R;

public class QuotesListAdapter extends ResourceCursorAdapter {
    
    private Context context;
    
    public QuotesListAdapter(Context context) {
        // The cursor is fetched at construction, so QuotesHelper.setDataHelper must already have
        // been called.
        super(context, R.layout.row_layout, QuotesHelper.dataHelperInstance().getCursor());
        this.context = context;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvListText = (TextView) view.findViewById(R.id.ListText);
        CheckBox cbListCheck = (CheckBox) view.findViewById(R.id.ListCheckBox);
        
        // The font is loaded from assets on every bind, once per row shown.
        Typeface font = Typeface.createFromAsset(this.context.getAssets(), "fonts/segoepr.ttf");
        tvListText.setTypeface(font);
        
        tvListText.setText(cursor.getString(cursor.getColumnIndex(QuotesConstants.CONTENT_COLUMN)));
        // Any nonzero favorite value shows as checked.
        cbListCheck.setChecked(cursor.getInt(cursor.getColumnIndex(QuotesConstants.FAVORITE_COLUMN)) != 0);
    }
}
