/*
 * Draws DividerItemDecoration's default themed divider under each row of a vertical list.
 */
package co.lorrefen.study.trend1.views;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A plain line between list rows.
 */
public class SimpleDividerItemDecoration extends DividerItemDecoration {

    public SimpleDividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
