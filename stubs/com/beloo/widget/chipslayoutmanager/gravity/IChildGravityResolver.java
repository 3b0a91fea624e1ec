// Stand-in for the ChipsLayoutManager library (not served by Maven Central): only the members this app calls.
package com.beloo.widget.chipslayoutmanager.gravity;

/** Gives the gravity of one item inside its row (only the vertical part is used). */
public interface IChildGravityResolver {
    int getItemGravity(int position);
}
