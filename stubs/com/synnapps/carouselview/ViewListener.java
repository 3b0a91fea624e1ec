// Stand-in for the CarouselView library (not served by Maven Central): only the members this app calls.
package com.synnapps.carouselview;

import android.view.View;

/** Supplies the view of each carousel page. */
public interface ViewListener {
    View setViewForPosition(int position);
}
