/*
 * Reacts to a new panel choice by resetting the main activity's state for that panel, then either
 * starting communication or checking the configuration. It stops the wait animation, clears the
 * last status, and switches panels by the selected item's text. It then refreshes the status
 * expiry and rebuilds the partition selector.
 */
package pl.pelmebex.PrimaGO;

import android.view.View;
import android.widget.AdapterView;

class PanelSelectionListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    PanelSelectionListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        this.activity.stopWaitAnimation();
        this.activity.logMessage("onItemSelected:  aitAnimStop();");
        this.activity.setLastStatus(null);
        this.activity.changePanel(this.activity.panelSpinner.getSelectedItem().toString());
        this.activity.logMessage("selected Panel name: " + this.activity.panelSpinner.getSelectedItem().toString());
        this.activity.refreshStatusExpiry();
        this.activity.initPartitionSelector();
        // When the forceReconfigure flag is set, a full communication start runs instead of a
        // check of the existing configuration.
        if (this.activity.forceReconfigure) {
            this.activity.startCommunication();
        }
        else {
            this.activity.checkConfiguration();
        }
    }

    public void onNothingSelected(final AdapterView<?> adapterView) {
        this.activity.logMessage("onNothingSelected()");
    }
}
