/*
 * Forwards a click on the peer-number preference to the static
 * SettingsActivity.openPeerNumberDialog, passing the activity and the preference's title and
 * summary as text. It then consumes the click.
 */
package pl.pelmebex.PrimaGO;

import android.preference.Preference;

/**
 * Opens the peer number dialog. Returning true marks the click as handled.
 */
class PeerNumberPreferenceListener implements Preference.OnPreferenceClickListener {
    /**
     * Passed as the first argument of the static call on every click.
     */
    final SettingsActivity settingsActivity;

    PeerNumberPreferenceListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Concatenating with "" turns a null title or summary into the text "null".
        SettingsActivity.openPeerNumberDialog(settingsActivity, "" + preference.getTitle(), "" + preference.getSummary());
        return true;
    }
}
