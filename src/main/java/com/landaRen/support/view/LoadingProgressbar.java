package com.landaRen.support.view;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The thin horizontal bar that shows a page's load progress over a web view.
 */
public class LoadingProgressbar extends ProgressBar {

    public LoadingProgressbar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }
}
