/*
 * Shows one settings list for several GSM panels kept in PanelDatabase, and mirrors the selected
 * panel's values in the default SharedPreferences. onPostCreate opens the store and settles the
 * GSMPanel preference. If the store is empty, it first seeds a panel with 64 zones, 10 parts and
 * four output names. It then calls initPreferences, which attaches a separate listener object to
 * each preference. Those listener classes call back through the static helpers and package-private
 * methods to open the dialogs built here. Accepted edits pass through handlePreferenceChange, and
 * applyPanelSelection copies a chosen panel's stored values into the preferences and their
 * summaries.
 */
package pl.pelmebex.PrimaGO;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import pl.pelmebex.PRiMAgo.R;

/** A {@link PreferenceActivity} that presents the application settings as a
 * single list: GSM panels, output names and PIN authentication. */

public class SettingsActivity extends PreferenceActivity
{
   /**
    * Set in onPostCreate; every getter and setter called on it here is keyed by a panel name,
    * usually currentPanel.
    */
   protected PanelDatabase dataStore;
   /**
    * Loaded in onPostCreate and refilled in place each time the panel picker opens; the picker's
    * adapter wraps this same list object.
    */
   protected List<String> panelNames;
   /**
    * Created lazily by showKeyboard; hideKeyboard uses it directly, so it relies on showKeyboard
    * having run first.
    */
   protected InputMethodManager inputManager;
   protected Preference gsmPanelPref;
   protected Preference gsmPanelDeletePref;
   protected Preference gsmPanelAddPref;
   protected Preference gsmPanelNamePref;
   protected Preference peerPref;
   protected Preference out1NamePref;
   protected Preference out2NamePref;
   protected Preference out3NamePref;
   protected Preference out4NamePref;
   /**
    * Name of the panel being edited, mirrored in the GSMPanel preference and used as the key for
    * the store's output and phone setters.
    */
   protected String currentPanel;
   protected ArrayAdapter<String> panelAdapter;
   /**
    * Kept so onPause can close the PIN dialog if it is still on screen.
    */
   AlertDialog authDialog;
   /**
    * Set true right after the PIN dialog is shown; onPause acts only when this is true and
    * authDialog is not null.
    */
   boolean authDialogActive;
   /**
    * Static and set in onPostCreate; handlePreferenceChange, applyPanelSelection,
    * showAuthenticationDialog and onPause read preferences through it, so they depend on
    * onPostCreate having run.
    */
   static Context appContext = null;
   /**
    * True only while initPreferences wires the preference screen.
    */
   boolean updatingPreferences;
   /**
    * While true, both the back key and the action bar Up button are ignored.
    */
   protected boolean backBlocked = false;

   // Listener for preference value changes

   private Preference.OnPreferenceChangeListener preferenceChangeListener = new SummaryChangeListener(this);

   // Static entry points used by the listener classes to reach the private members

   static void openPanelPicker(SettingsActivity activity, Preference preference)
   {
      activity.showPanelPicker(preference);
   }

   static void openAuthenticationDialog(SettingsActivity activity, Preference preference, CheckBoxPreference authorizationPreference)
   {
      activity.showAuthenticationDialog(preference, authorizationPreference);
   }

   static void dismissKeyboard(SettingsActivity activity, View view)
   {
      activity.hideKeyboard(view);
   }

   static void openPeerNumberDialog(SettingsActivity activity, String title, String buff)
   {
      activity.showPeerNumberDialog(title, buff);
   }

   static boolean applyPreferenceChange(SettingsActivity activity, Preference preference, Object value)
   {
      // The returned flag is what a preference change listener can pass back to accept or refuse
      // the new value.
      return activity.handlePreferenceChange(preference, value);
   }

   // Helper method to determine if the device has an extra-large screen. For
   // example, 10" tablets are extra-large.

   private static boolean isLargeScreen(Context context)
   {
      // Keeps only the size bits of screenLayout; the size constants rise from small to xlarge, so
      // the comparison holds only for xlarge.
      return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
   }

   // Helper method to determine which settings surface to use

   private static boolean usesSinglePane(Context context)
   {
      // Returning true makes initPreferences build the single list, onIsMultiPane return false and
      // onBuildHeaders add no headers.
      return true;
   }

   // Attaches the change listener to the preference and, except for the
   // authentication checkbox, triggers it once with the stored value.

   private void initPreferenceValue(Preference preference)
   {
      preference.setOnPreferenceChangeListener(preferenceChangeListener);

      // The stored value is read with getString, so a key with no stored value hands null to the
      // listener.
      if (!preference.getKey().equalsIgnoreCase("Authentication"))
         // Trigger the listener immediately with the preference's current
         // value
         preferenceChangeListener.onPreferenceChange(
               preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), null));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Append the 'ver' string from the intent to the title, if present:
      if (getIntent().hasExtra("ver"))
         setTitle(getTitle() + " " + getIntent().getStringExtra("ver"));
      setupActionBar();
   }

   /** Set up the {@link android.app.ActionBar}, if the API is available. */

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   private void setupActionBar()
   {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      {
         // Show the Up button in the action bar.
         ActionBar actionBar = getActionBar();

         if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch (item.getItemId())
      {
         case android.R.id.home:
            // Up goes through onBackPressed, so backBlocked stops it too.
            onBackPressed();
            return true;
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onBackPressed()
   {
      // When blocked, the press is dropped and the activity stays open.
      if (backBlocked)
         return;
      super.onBackPressed();
   }

   @Override
   protected void onPostCreate(Bundle savedInstanceState)
   {
      super.onPostCreate(savedInstanceState);
      // Setup that needs the store and the preferences runs here, after onCreate; appContext comes
      // first because the methods below read preferences through it.
      appContext = getApplicationContext();
      dataStore = PanelDatabase.getInstance(appContext);
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
      // A missing GSMPanel key reads as the empty string.
      currentPanel = prefs.getString("GSMPanel", "");

      // equalsIgnoreCase(null) returns false for any string, so only an empty name passes; it is
      // then replaced by the panel-name hint text, and that text is saved.
      if (currentPanel.equalsIgnoreCase(null) || (currentPanel.equalsIgnoreCase("")))
      {
         currentPanel = getResources().getString(R.string.gsm_panel_add_dialog_name_hint);
         //  initial value
         prefs.edit().putString("GSMPanel", currentPanel).apply();
      }

      final String peerNum = prefs.getString("Peer", "");
      // The panel count decides between seeding a first panel and reconciling the stored name
      // against the existing ones.
      final int len = dataStore.getPanelCount();

      // If no panels are defined yet, initialize the data store with data from current settings and make this panel default.
      if (len == 0)
      {
         Resources res = getResources();

         // The re-read returns the name saved just above, because apply updates the in-memory
         // preferences at once.
         currentPanel = prefs.getString("GSMPanel", "");

         if (currentPanel.equalsIgnoreCase(null) || (currentPanel.equalsIgnoreCase("")))
         {
            currentPanel = res.getString(R.string.gsm_panel_add_dialog_name_hint);

            // Use initial value
            prefs.edit().putString("GSMPanel", currentPanel).apply();
         }

         // Each empty output name falls back to its string resource and that fallback is saved, so
         // the preferences and the new panel row hold the same names.
         String out1Name = prefs.getString("out1Name", "");

         if (out1Name.equalsIgnoreCase(null) || (out1Name.equalsIgnoreCase("")))
         {
            out1Name = res.getString(R.string.out_1_name);

            // Use initial value
            prefs.edit().putString("out1Name", out1Name).apply();
         }

         String out2Name = prefs.getString("out2Name", "");

         if (out2Name.equalsIgnoreCase(null) || (out2Name.equalsIgnoreCase("")))
         {
            out2Name = res.getString(R.string.out_2_name);

            // Use initial value
            prefs.edit().putString("out2Name", out2Name).apply();
         }

         String out3Name = prefs.getString("out3Name", "");

         if (out3Name.equalsIgnoreCase(null) || (out3Name.equalsIgnoreCase("")))
         {
            out3Name = res.getString(R.string.out_3_name);

            // Use initial value
            prefs.edit().putString("out3Name", out3Name).apply();
         }

         String out4Name = prefs.getString("out4Name", "");

         if (out4Name.equalsIgnoreCase(null) || (out4Name.equalsIgnoreCase("")))
         {
            out4Name = res.getString(R.string.out_4_name);

            // Use initial value
            prefs.edit().putString("out4Name", out4Name).apply();
         }

         // These stored values go into the first panel row unchanged; the ints default to 0, the
         // two strings to null, and storePanelFull takes lastPartName before lastZoneName.
         String authKey = prefs.getString("Auth", null);
         String idn = prefs.getString("idn", null);
         int oState1 = prefs.getInt("currentState1", 0);
         int oState2 = prefs.getInt("currentState2", 0);
         int oState3 = prefs.getInt("currentState3", 0);
         int oState4 = prefs.getInt("currentState4", 0);
         int partsMenu = prefs.getInt("menuPartitionIndex", 0);
         int lastZoneName = prefs.getInt("lastAskedZoneName", 0);
         int lastPartName = prefs.getInt("lastAskedPartName", 0);

         // For this panel add zone names and descriptions:

         for (int t = 1; t <= 64; t++)
         {
            // Zone numbers 1 to 64 are each formatted into default_zone_name_format; a zone this
            // panel already has gets its text overwritten, and a missing one is stored with the
            // phone number from SmsDeviceClient's config.
            String zoneKey = MainActivity.zoneKey(t);

            if (dataStore.hasZone(MainActivity.zoneKey(t), currentPanel))
               dataStore.setZonePayload(currentPanel, zoneKey, String.format(
                     appContext.getString(R.string.default_zone_name_format), t));
            else
               dataStore.storeZone(currentPanel, SmsDeviceClient.config.phoneNumber, zoneKey, String.format(
                     appContext.getString(R.string.default_zone_name_format), t));
         }

         for (int t = 1; t <= 10; t++)
         {
            // The same scheme fills parts 1 to 10 with default_part_name_format.
            String partKey = MainActivity.partKey(t);

            if (dataStore.hasPart(MainActivity.partKey(t), currentPanel))
               dataStore.setPartPayload(currentPanel, partKey, String.format(
                     appContext.getString(R.string.default_part_name_format), t));
            else
               dataStore.storePart(currentPanel, SmsDeviceClient.config.phoneNumber, partKey, String.format(
                     appContext.getString(R.string.default_part_name_format), t));
         }

         // And now store in data source the current option settings as default panel:
         dataStore.storePanelFull(idn, currentPanel, peerNum,
               out1Name, out2Name, out3Name, out4Name,
               oState1, oState2, oState3, oState4, "", "", authKey, partsMenu, lastPartName, lastZoneName, null);
         panelNames = dataStore.getPanelNames();
         // The store held no panel before this insert, so if the insert succeeded the first name
         // is the panel just stored; the "" + turns the entry into a String.
         currentPanel = "" + panelNames.get(0);
      }
      else if (len > 0)
      {
         panelNames = dataStore.getPanelNames();
         currentPanel = prefs.getString("GSMPanel", "");

         // An empty stored name selects the first panel, saves it and copies its values into the
         // preferences through applyPanelSelection.
         if (currentPanel.equalsIgnoreCase(null) || (currentPanel.equalsIgnoreCase("")))
         {
            currentPanel = "" + panelNames.get(0);
            prefs.edit().putString("GSMPanel", currentPanel).apply();
            applyPanelSelection(currentPanel, dataStore.getPhoneNumber(currentPanel));
         }

         // A stored name that is not in panelNames, such as the hint written above, gives the
         // first panel.
         int currentPanelIndex = Math.max(panelNames.indexOf(currentPanel), 0);

         // Update setting to match:
         currentPanel = panelNames.get(currentPanelIndex);
         // For example, with names [Home, Office] and a stored Garage, indexOf gives -1, max gives
         // 0 and Home is written back; a stored Office stays Office.
         prefs.edit().putString("GSMPanel", currentPanel).apply();
      }

      // Runs last because it titles the panel preference with the currentPanel settled above.
      initPreferences();
   }

   @SuppressWarnings("deprecation")
   private void initPreferences()
   {
      // In the simplified UI, fragments are not used at all and we instead
      // use the older PreferenceActivity APIs.
      if (usesSinglePane(this))
      {
         updatingPreferences = true;
         // Add 'main' preferences.
         PreferenceManager.setDefaultValues(this, R.xml.pref_main, true);
         // The setDefaultValues call just above fills XML defaults only for keys with no stored
         // value, so the names saved in onPostCreate are kept.
         addPreferencesFromResource(R.xml.pref_main);
         // These calls must follow addPreferencesFromResource, since findPreference finds nothing
         // before the XML is added.
         initPreferenceValue(findPreference("Peer"));
         initPreferenceValue(findPreference("out1Name"));
         initPreferenceValue(findPreference("out2Name"));
         initPreferenceValue(findPreference("out3Name"));
         initPreferenceValue(findPreference("out4Name"));
         peerPref = findPreference("Peer");
         peerPref.setOnPreferenceClickListener(new PeerNumberPreferenceListener(this));
         out1NamePref = findPreference("out1Name");
         out1NamePref.setOnPreferenceClickListener(new Out1NamePreferenceListener(this));
         out2NamePref = findPreference("out2Name");
         out2NamePref.setOnPreferenceClickListener(new Out2NamePreferenceListener(this));
         out3NamePref = findPreference("out3Name");
         out3NamePref.setOnPreferenceClickListener(new Out3NamePreferenceListener(this));
         out4NamePref = findPreference("out4Name");
         out4NamePref.setOnPreferenceClickListener(new Out4NamePreferenceListener(this));
         gsmPanelAddPref = findPreference("GSMPanel_add");
         gsmPanelAddPref.setOnPreferenceClickListener(new AddPanelPreferenceListener(this));
         gsmPanelDeletePref = findPreference("GSMPanel_delete");
         gsmPanelDeletePref.setOnPreferenceClickListener(new DeletePanelPreferenceListener(this));
         gsmPanelPref = findPreference("GSMPanel");
         gsmPanelPref.setTitle(currentPanel);
         gsmPanelPref.setOnPreferenceClickListener(new PanelPickerPreferenceListener(this));
         gsmPanelNamePref = findPreference("GSMPanel_name");
         gsmPanelNamePref.setOnPreferenceClickListener(new RenamePanelPreferenceListener(this));
         // The Authentication checkbox gets a click listener that is handed the checkbox itself,
         // but no change listener from initPreferenceValue.
         CheckBoxPreference authorizationPreference = (CheckBoxPreference) findPreference("Authentication");
         authorizationPreference.setOnPreferenceClickListener(new AuthenticationPreferenceListener(this, authorizationPreference));
         updatingPreferences = false;
      }
   }

   @Override
   public boolean onIsMultiPane()
   {
      return isLargeScreen(this) && !usesSinglePane(this);
   }

   @Override
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public void onBuildHeaders(List<Header> target)
   {
      if (!usesSinglePane(this))
      {
      }
   }

   // Returns true if the value is valid and the collector has been updated.
   private boolean handlePreferenceChange(Preference preference, Object value)
   {
      // Callback on some Preference;
      String s = value.toString();
      // Stays false for any key not matched below, so such a change is refused.
      boolean result = false;
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

      if (preference.getKey().equals("Peer"))
      {
         // Spaces are removed only for this test: "+48 123" passes and is saved with its spaces,
         // while "0048123" is refused and an alert is shown.
         if (s.replace(" ", "").startsWith("+"))
         {
            // Update save preference
            prefs.edit().putString("Peer", s).apply();
            dataStore.setPhoneNumber(currentPanel, s);
            // Result code 2 is reported to the starting activity only after a peer number is
            // accepted.
            setResult(2, null);
            result = true;
         }
         else
         {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setMessage(getString((R.string.need_telephone_number_prefix)));
            alertbox.setPositiveButton(getString((R.string.ok_text)), null);
            alertbox.setCancelable(true);
            alertbox.create().show();
            result = false;
         }
      }

      // A panel name change updates only the preference; the store is not touched here.
      if (preference.getKey().equals("GSMPanel"))
      {
         // Update save preference
         prefs.edit().putString("GSMPanel", s).apply();
         result = true;
      }

      // Each output name goes both to its preference and to a store column of currentPanel: out1
      // to A, out2 to B, out3 to C and out4 to D.
      if (preference.getKey().equals("out1Name"))
      {
         // Update save preference:
         prefs.edit().putString("out1Name", s).apply();

         // Store the dependency:
         dataStore.setOutputA(currentPanel, s);
         result = true;
      }

      if (preference.getKey().equals("out2Name"))
      {
         // Update save preference
         prefs.edit().putString("out2Name", s).apply();

         // Store the dependency
         dataStore.setOutputB(currentPanel, s);
         result = true;
      }

      if (preference.getKey().equals("out3Name"))
      {
         // Update save preference
         prefs.edit().putString("out3Name", s).apply();

         // Store the dependency
         dataStore.setOutputC(currentPanel, s);
         result = true;
      }

      if (preference.getKey().equals("out4Name"))
      {
         // Update save preference
         prefs.edit().putString("out4Name", s).apply();

         // Store the dependency
         dataStore.setOutputD(currentPanel, s);
         result = true;
      }

      return result;
   }

   // Confirm delete and perform the deletion. Should be called by user selection in Preferences
   final void confirmDeletePanel()
   {
      // With one panel left, only an error dialog appears, so this path never deletes the last
      // panel.
      if (dataStore.getPanelNames().size() == 1)
         showErrorDialog(getResources().getString(R.string.gsm_panel_delete_error));
      else
      {
         // The title is the delete resource text, a space, then the panel name in quotes, ending
         // with a question mark.
         AlertDialog.Builder alertbox = new AlertDialog.Builder(this)
               .setCancelable(true)
               .setTitle(getResources().getString(R.string.gsm_panel_delete_short) + " \"" + currentPanel + "\"?")
               .setPositiveButton(R.string.ok_text, new DeletePanelClickListener(this))
               .setNegativeButton(R.string.cancel_text, new DeletePanelCancelListener(this));

         alertbox.create().show();
      }
   }

   // Start panel rename and perform the rename. Should be called by user selection in Preferences
   final void showRenamePanelDialog()
   {
      final EditText editText = new EditText(this);
      editText.requestFocus();
      editText.setText(currentPanel);
      editText.setSelection(currentPanel.length()); // place the cursor at the end
      editText.setHint(getResources().getString(R.string.gsm_panel_add_dialog_panel_name_hint));
      editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) }); // Maximum 20 characters.
      showKeyboard();
      AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
      alertbox.setTitle(getResources().getString(R.string.gsm_panel_change_name));
      alertbox.setView(editText);
      alertbox.setPositiveButton(getResources().getString(R.string.ok_text), new SettingsNoopClickListener(this));
      alertbox.setNegativeButton(getResources().getString(R.string.cancel_text), new SettingsCancelClickListener(this));
      AlertDialog dialog = alertbox.create();
      // AlertDialog creates its buttons only when shown, so the getButton calls below must follow
      // show; a click handler set directly on a button also replaces the dialog's automatic close
      // on click.
      dialog.show();
      // The 10 dp margin in pixels; at density 2.0 this is 20 px on each side.
      final int marginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(marginInDp, 0, marginInDp, 0);
      editText.setLayoutParams(layoutParams);
      // Replace the button handlers once the dialog is shown
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new RenamePanelClickListener(this, editText, dialog));
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new SettingsDismissClickListener(this, dialog));
   }

   // Add a new panel. This should be called from Preferences in a user action.
   final void showAddPanelDialog()
   {
      final EditText editTextNumeric = new EditText(this);
      editTextNumeric.setInputType(InputType.TYPE_CLASS_PHONE);
      final EditText editText = new EditText(this);
      editText.setHint(getResources().getString(R.string.gsm_panel_add_dialog_panel_name_hint));
      editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) }); // Maximum 20 characters.
      editTextNumeric.setHint(getResources().getString(R.string.gsm_panel_add_dialog_phone_number_hint));
      LinearLayout container = new LinearLayout(this);
      container.setOrientation(LinearLayout.VERTICAL);
      final int marginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
      ViewGroup.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      ViewGroup.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      ((LinearLayout.LayoutParams) params1).setMargins(marginInDp, 0, marginInDp, marginInDp);
      ((LinearLayout.LayoutParams) params2).setMargins(marginInDp, 0, marginInDp, 0);
      // The name field goes above the number field, and only the name field has a bottom margin to
      // space the two apart.
      container.addView(editText, params1);
      container.addView(editTextNumeric, params2);
      // The name field gets focus first, before the keyboard is toggled.
      editText.requestFocus();
      showKeyboard();
      AlertDialog alert = new AlertDialog.Builder(this)
            .setCancelable(true)
            .setTitle(getResources().getString(R.string.gsm_panel_add_dialog_title))
            .setView(container)
            .setPositiveButton(R.string.ok_text, new SettingsNoopListener(this))
            .setNegativeButton(R.string.cancel_text, new AddPanelCancelListener(this, editTextNumeric))
            .create();
      alert.show();
      Button theButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
      // Only the positive button is replaced after show; Cancel keeps the builder's listener,
      // which is handed the number field.
      theButton.setOnClickListener(new AddPanelClickListener(this, editTextNumeric, editText, alert));
   }

   // Select a panel and update the settings with selected values
   private void showPanelPicker(final Preference preference)
   {
      // Refilling in place keeps panelNames the same object that onPostCreate loaded.
      panelNames.clear();
      panelNames.addAll(dataStore.getPanelNames());
      ListView modeList = new ListView(this);
      // Width is 80% and height 60% of the screen width; see getDialogWidth for the rounding.
      modeList.setLayoutParams(new ViewGroup.LayoutParams(getDialogWidth(), getDialogListHeight()));
      panelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, panelNames);
      modeList.setAdapter(panelAdapter);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setView(modeList);
      AlertDialog dialog = builder.create();
      dialog.show();
      // The item listener is set after show and is handed the dialog.
      modeList.setOnItemClickListener(new PanelSelectItemListener(this, dialog));
   }

   // Enter authorization PIN
   private void showAuthenticationDialog(final Preference preference, CheckBoxPreference authorizationPreference)
   {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
      // For example, a stored false makes active true and selects the unlock title below.
      boolean active = !prefs.getBoolean("Authentication", false);                                                 // To be enabled?
      final EditText editTextNumeric = new EditText(this);
      editTextNumeric.setSingleLine();
      editTextNumeric.requestFocus();
      showKeyboard();
      // The password variation of the number input hides the digits as they are typed.
      editTextNumeric.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
      AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

      if (active)
         alertbox.setTitle(getResources().getString(R.string.authentication_pin_unlock_text));
      else
         alertbox.setTitle(getResources().getString(R.string.authentication_dialog_title));

      alertbox.setView(editTextNumeric);
      alertbox.setPositiveButton(getResources().getString(R.string.ok_text), new PinDialogOkListener(this));
      alertbox.setNegativeButton(getResources().getString(R.string.cancel_text), new PinDialogCancelListener(this));
      authDialog = alertbox.create();
      authDialog.show();
      // The flag is set only after show, so onPause treats the dialog as open only once it is on
      // screen.
      authDialogActive = true;
      final int marginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(marginInDp, 0, marginInDp, 0);
      editTextNumeric.setLayoutParams(layoutParams);
      // Both replacement button handlers get active, so they know whether this dialog turns
      // authentication on or off.
      authDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PinAuthClickListener(this, active, editTextNumeric, authorizationPreference));
      authDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new AuthToggleClickListener(this, active, authorizationPreference));
      editTextNumeric.setOnKeyListener(new PinEnterKeyListener(this));
      // Set after show; buttons, cancel and onPause all close the dialog through dismiss, which
      // reaches this listener.
      authDialog.setOnDismissListener(new ResetDialogFlagListener(this));
   }

   // Enter new telephone number to 'call from' in dialog
   private void showPeerNumberDialog(String title, String buff)
   {
      String oldNumber = buff;
      final EditText editTextNumeric = new EditText(this);
      LinearLayout container = new LinearLayout(this);
      container.setOrientation(LinearLayout.HORIZONTAL);
      final int marginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
      ViewGroup.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      ((LinearLayout.LayoutParams) params2).setMargins(marginInDp, 0, marginInDp, 0);
      container.addView(editTextNumeric, params2);
      editTextNumeric.requestFocus();
      editTextNumeric.setInputType(InputType.TYPE_CLASS_PHONE);

      // buff may be the placeholder summary text rather than a number; when it contains
      // peer_pref_summary, the field starts empty.
      if (!oldNumber.contains(getResources().getString(R.string.peer_pref_summary)))
         editTextNumeric.setText(oldNumber);

      showKeyboard();
      AlertDialog alert = new AlertDialog.Builder(this)
            .setCancelable(true)
            .setTitle(title)
            .setView(container)
            .setPositiveButton(R.string.ok_text, new PeerNumberOkListener(this))
            .setNegativeButton(R.string.cancel_text, new EditTextDismissListener(this, editTextNumeric))
            .create();
      alert.show();
      final Button theButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
      // The save handler gets both oldNumber and buff, which hold the same string, along with the
      // dialog.
      theButton.setOnClickListener(new PhoneNumberSaveListener(this, editTextNumeric, oldNumber, buff, alert));
   }

   // Enter new output names in dialog
   final void showOutputNameDialog(String title, String buff, final int outputNum)
   {
      final EditText editText = new EditText(this);
      // The field starts with the current output name; unlike panel names, it has no length
      // filter.
      editText.setText(buff);
      editText.requestFocus();
      showKeyboard();
      AlertDialog alert = new AlertDialog.Builder(this)
            .setCancelable(true)
            .setTitle(title)
            .setView(editText)
            .setPositiveButton(R.string.ok_text, new OutputNameOkListener(this))
            .setNegativeButton(R.string.cancel_text, new OutputNameCancelListener(this, editText))
            .create();
      alert.show();
      final int marginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(marginInDp, 0, marginInDp, 0);
      editText.setLayoutParams(layoutParams);
      Button theButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
      // outputNum tells the save handler which of the four outputs to update.
      theButton.setOnClickListener(new OutputNameSaveListener(this, editText, outputNum, alert));
   }

   public void showErrorDialog(String message)
   {
      AlertDialog.Builder alert = new AlertDialog.Builder(this);
      alert.setCancelable(true)
            .setTitle(getResources().getString(R.string.error))
            .setMessage(message)
            .setPositiveButton(R.string.ok_text, new IgnoreDialogListener(this))
            .create()
            .show();
   }

   // Common code for panel selection, called from multiple GUI actions
   final void applyPanelSelection(String panelName, String gsmPeerTel)
   {
      // currentPanel is set first, because every store getter below is keyed by it.
      currentPanel = panelName;
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
      prefs.edit().putString("GSMPanel", panelName).apply();
      gsmPanelPref.setTitle(panelName);
      String buff = dataStore.getIdn(currentPanel);                // Update save preferences
      // The panel ID stored for this panel replaces the idn preference.
      PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("idn", buff).apply();                // Update panel ID
      // gsmPeerTel
      buff = gsmPeerTel;
      // The peer number comes from the caller; the idn and the output names are read from the
      // store.
      PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("Peer", gsmPeerTel).apply();
      peerPref.setSummary(buff);
      // outA name
      buff = dataStore.getOutputA(currentPanel);
      PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("out1Name", buff).apply();
      out1NamePref.setSummary(dataStore.getOutputA(currentPanel));
      // outB name
      buff = dataStore.getOutputB(currentPanel);
      PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("out2Name", buff).apply();
      out2NamePref.setSummary(dataStore.getOutputB(currentPanel));
      //  outC name
      buff = dataStore.getOutputC(currentPanel);
      PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("out3Name", buff).apply();
      out3NamePref.setSummary(dataStore.getOutputC(currentPanel));
      // outD name
      buff = dataStore.getOutputD(currentPanel);
      PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("out4Name", buff).apply();
      out4NamePref.setSummary(dataStore.getOutputD(currentPanel));
   }

   // Toggles the soft keyboard open for the dialog input.

   private void showKeyboard()
   {
      if (inputManager == null)
         inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

      // toggleSoftInput switches the keyboard's state rather than only showing it, so the result
      // depends on whether the keyboard is already visible.
      inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
   }

   // Hides the soft keyboard opened for the window of the given view,
   // most of the time an EditText.

   void hideKeyboard(View view)
   {
      // Flag 0 hides the keyboard with no extra conditions.
      inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
   }

   @SuppressWarnings("deprecation")
   private int getDialogWidth()
   {
      // The division runs first and drops the remainder: width 1080 gives 10 * 80 = 864, and width
      // 1079 gives 800.
      return getWindowManager().getDefaultDisplay().getWidth() / 100 * 80;
   }

   @SuppressWarnings("deprecation")
   private int getDialogListHeight()
   {
      // Also derived from the width: width 1080 gives 10 * 60 = 600.
      return getWindowManager().getDefaultDisplay().getWidth() / 100 * 60;
   }

   @SuppressWarnings("deprecation")
   @Override
   protected void onPause()
   {
      try
      {
         // If the PIN dialog is open when the activity pauses, authentication is switched off and
         // the stored PIN is cleared before the dialog is closed.
         if (authDialog != null && authDialogActive) // Only dismiss if showing
         {
            CheckBoxPreference authPref = (CheckBoxPreference) findPreference("Authentication");
            authPref.setChecked(false);
            // Immediately update pref:
            PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString("Authentication_pin", "").apply();
            // Both writes use apply, so they reach the in-memory preferences at once and the disk
            // later.
            PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("Authentication", false).apply();
            authDialog.dismiss();
         }
      }
      catch (Exception e)
      {
         // A failure here is only printed, so the pause goes on.
         e.printStackTrace();
      }

      // Kept outside the try so it runs even when the reset throws; Android requires onPause to
      // call through to super.
      super.onPause();
   }
}
