package com.jalrator.shootbubble.adc.activities;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    final MoreAppsListActivity activity;
    
    SpinnerSelectListener(MoreAppsListActivity mainActivity) {
        this.activity = mainActivity;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> adapterView,
            View view, int position, long id) {
        this.activity.currentIndex = position;
        MoreAppsListActivity.refreshNavigationDots(activity, false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
