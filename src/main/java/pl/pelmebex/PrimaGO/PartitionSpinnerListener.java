/*
 * Handles a change in the partition spinner. It saves the selected position in shared preferences
 * under menuPartitionIndex and makes that partition active. It then refreshes the status icons and
 * the status expiry, logging the position after each step.
 */
package pl.pelmebex.PrimaGO;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import pl.pelmebex.PRiMAgo.R;

class PartitionSpinnerListener implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    PartitionSpinnerListener(final MainActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // The position comes from the partition_Selector spinner, looked up by id, rather than
        // from the callback's position argument.
        final int selectedItemPosition = ((Spinner)this.activity.findViewById(R.id.partition_Selector)).getSelectedItemPosition();
        // apply() updates the preferences in memory at once but writes to disk asynchronously.
        this.activity.prefs.edit().putInt("menuPartitionIndex", selectedItemPosition).apply();
        this.activity.logMessage(String.format("spinnerPos after setMenuPartitionIndex = %d", selectedItemPosition));
        this.activity.logMessage(String.format("spinnerPos = %d", selectedItemPosition));
        this.activity.selectActivePartition(selectedItemPosition);
        this.activity.logMessage(String.format("spinnerPos after calcCurrentPartition = %d", selectedItemPosition));
        // The icons refresh only after the active partition is set, so they show the new
        // selection.
        this.activity.refreshStatusIcon();
        this.activity.logMessage(String.format("spinnerPos after updateStatusIcon = %d", selectedItemPosition));
        this.activity.updateStatusIconPrima64(selectedItemPosition);
        this.activity.logMessage(String.format("spinnerPos after updateStatusIconPrima64 = %d", selectedItemPosition));
        this.activity.refreshStatusExpiry();
        this.activity.logMessage(String.format("spinnerPos after SetCurrentStatusForChosenPanel = %d", selectedItemPosition));
    }

    public void onNothingSelected(final AdapterView<?> adapterView) {
        this.activity.logMessage("onNothingSelected()");
    }
}
