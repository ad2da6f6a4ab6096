/*
 * Keeps the owning list activity's current index in step with the gallery selection and redraws
 * its navigation dots after each change.
 */
package com.jalrator.shootbubble.adc.activities;

import android.view.View;
import android.widget.AdapterView;

class GallerySelectListener implements AdapterView.OnItemSelectedListener {
    final MoreAppsListActivity activity;
    
    GallerySelectListener(MoreAppsListActivity mainActivity) {
        this.activity = mainActivity;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> adapterView,
            View view, int position, long id) {
        this.activity.currentIndex = position;
        activity.updateNavigationDots(false);
    }

    /**
     * Nothing happens when the selection clears; currentIndex keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
