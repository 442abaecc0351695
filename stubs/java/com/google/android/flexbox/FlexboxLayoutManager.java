// Stand-in for Google's Flexbox layout manager (its support-library build is not served here):
// a plain vertical list, so that the society list shows.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class FlexboxLayoutManager extends LinearLayoutManager {

    public FlexboxLayoutManager(Context context) {
        super(context);
    }
}
