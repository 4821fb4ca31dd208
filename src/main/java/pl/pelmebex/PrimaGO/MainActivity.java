/*
 * Drives an SMS-controlled alarm panel from one screen. onCreate restores the panel's phone
 * number, auth key, idn and partition states from SharedPreferences into a shared static
 * SmsDeviceClient and registers itself as that client's listener. Every command the user starts is
 * first staged in a confirmation overlay, and it is sent only when the user confirms. Replies
 * arrive through SmsReceiver, go into the client, and come back here through onFrame, onEvent and
 * packPayloads. Those callbacks update the icons, the fragments and both stores: preferences hold
 * the active panel, and PanelDatabase holds every panel by name or phone. Three Timers run the
 * wait animation, the idn timeout and the status expiry.
 */
package pl.pelmebex.PrimaGO;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import pl.pelmebex.PRiMAgo.R;
import pl.pelmebex.PrimaGO.SmsDeviceClient.ConfigException;
import pl.pelmebex.PrimaGO.SmsDeviceClient.Partition;
import pl.pelmebex.PrimaGO.SmsDeviceClient.StatusEvent;
import pl.pelmebex.PrimaGO.SmsDeviceClient.SystemState;

public class MainActivity extends android.support.v4.app.FragmentActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener, SmsDeviceClient.Listener {

	/**
	 * Set in onCreate. The static helpers and the nested fragments read resources and preferences
	 * through it, so it must be set before any of them runs.
	 */
	static Context appContext = null;

	/**
	 * Replaced by a new client on each onCreate. Static members and fragments reach the client
	 * through this field without holding the activity.
	 */
	static SmsDeviceClient protocol;
	public static String packageName;

	/**
	 * Error codes that onEvent writes to the database for the current phone when the matching
	 * event arrives.
	 */
	public static String errFwTooOld = "FW_TOO_OLD";
	public static String errUnsupportedDevice = "UNSUPPORTED_DEVICE";
	public static String errBusyPacket = "BUSY_PACKET_CAME";
	public static String errAccessDeny = "ACCESS_DENY";
	public static String errGeneric = "ERROR";
	/**
	 * Set by refreshStatusExpiry. OutputsFragment reads it when it builds its view: while it is
	 * true the on/off highlights are cleared rather than drawn from the last status.
	 */
	public static boolean noTimeLeft = true;

	/**
	 * Four dialog handles are kept so that later calls can hide or dismiss a dialog that an
	 * earlier call opened.
	 */
	AlertDialog configDialog = null;
	AlertDialog firstCommDialog = null;
	AlertDialog forcedReconfigDialog = null;
	AlertDialog busyDialog = null;

	/**
	 * Each timer is cancelled and replaced when it is restarted, and all three are cancelled in
	 * onDestroy.
	 */
	Timer statusTimer;
	Timer waitTimer;
	Timer configTimer;
	/**
	 * Last status frame received. It is set only through setLastStatus, and it stays null until
	 * the first status packet. The status icon and the output highlights treat null as unknown.
	 */
	public SystemState lastStatus;
	protected SmsReceiver smsReceiver;
	protected List<String> panelNames;
	/**
	 * Holds the view id of the selected tab button, or -1 before any tab has been selected.
	 * selectTab acts only when the new id differs from this.
	 */
	private int currentTab = -1;
	protected List<String> zoneNames;
	protected List<String> partNames;
	protected Spinner panelSpinner;
	/**
	 * The adapter wraps the panelNames list itself, so initPanelSelector refills that list in
	 * place when it already exists.
	 */
	private ArrayAdapter <String> panelAdapter;
	protected Spinner partitionSpinner;
	protected String selectedPanel;
	protected String peerNumber;
	protected PanelDatabase database;
	/**
	 * Spinner position restored for the partition selector. Its setter keeps it between 0 and 4.
	 */
	static int mPartitionIndex=0;
	/**
	 * Time in milliseconds of the last idn request. promptConfiguration uses it to tell whether a
	 * request made in the last minute is still pending.
	 */
	long lastConfigTime = 0;
	/**
	 * True between onResume and onPause. onEvent shows its message dialogs only while this is set.
	 */
	boolean resumed;
	/**
	 * Set true once startConfigTimer schedules a timeout. stopConfigTimer cancels the timer only
	 * when this flag is set.
	 */
	boolean configTimerRunning = false;
	boolean waitAnimRunning = false;
	SharedPreferences prefs;

	// line number of the caller, used for tracing
	public static int callerLineNumber(){
		   // Index 0 of the trace is getStackTrace itself and index 1 is this method, so index 2
		   // is the method that called it.
		   return Thread.currentThread().getStackTrace()[2].getLineNumber();
		}

	/**
	 * The parameter hides the static field, so the field is written through the class name. Values
	 * outside 0..4 become 0: for example 7 gives 0, and 3 is kept.
	 */
	public static void setmPartitionIndex(int mPartitionIndex) {
		if (mPartitionIndex<0||mPartitionIndex>4){
			mPartitionIndex=0;			
		}
		MainActivity.mPartitionIndex = mPartitionIndex;
	}

	// reads a static int field by name via reflection
	public static int getConstantValue(String constantName, Class<?> cls) {
		// Returns -1 when the field is missing, is not an int, or cannot be read. getInt ignores
		// its object argument for a static field.
		int constantValue=-1;
		try{
			Field field = cls.getDeclaredField(constantName);
			constantValue = field.getInt(field);
		}catch(Exception e){
			e.printStackTrace();
		}
	    return constantValue;
	}
	
	/**
	 * Maps output index j from 0 to 3 onto preference keys out1Name to out4Name; for example j = 2
	 * reads "out3Name". When no name is saved, the default is the string resource whose id
	 * AppResources.Strings declares as out_3_name. Any other j returns null.
	 */
	private static String getOutputName(int j) {
		String defaultName;
		String name = null;
		if (j >= 0 && j < 4) {
			String number = String.valueOf(j + 1);
			Resources res = appContext.getResources();
			defaultName = res.getString(getConstantValue("out_"+number+"_name", AppResources.Strings.class));
			name = PreferenceManager.getDefaultSharedPreferences(appContext)
					.getString("out" + number + "Name", defaultName);
		}
		return name;
	}

	/**
	 * Looks up the zone name for the panel whose phone number is the client's current one, under
	 * the key zone<i>. The database is fetched twice, and both calls return the same singleton.
	 */
	static String getBypassName(int i) {
		PanelDatabase database = PanelDatabase.getInstance(MainActivity.appContext);
		return PanelDatabase.getInstance(MainActivity.appContext).getZonePayload(database.getNameByPhone(SmsDeviceClient.config.phoneNumber),zoneKey(i));
	}
	/**
	 * Same lookup as getBypassName but for partition names, under the key part<i>.
	 */
	static String getPartitionName(int i) {
		PanelDatabase database = PanelDatabase.getInstance(MainActivity.appContext);
		return PanelDatabase.getInstance(MainActivity.appContext).getPartPayload(database.getNameByPhone(SmsDeviceClient.config.phoneNumber),partKey(i));
	}
	
	/**
	 * Returns 0 for a PRIMA64 device, which hides the bypass tab. It returns 16 when no idn is
	 * known yet, and otherwise the count the client derives from the idn.
	 */
	static int getZoneCount() {
		if (SmsDeviceClient.isPrima64Device())
			return 0;
		return SmsDeviceClient.config.idn == null ? 16 : protocol.zoneCountOf(SmsDeviceClient.config.idn);
	}

	/**
	 * For example, zoneKey(3) gives "zone3". Zone and partition names are stored in both
	 * preferences and the database under these keys.
	 */
	public static String zoneKey(int i) {
		return String.format("zone%d", i);
	}
	public static String partKey(int i) {
		return String.format("part%d", i);
	}

	// maps a spinner position to a partition; position 0 means "all" when more than one partition is active
	final void selectActivePartition(int item) {
		// Spinner positions follow the list that reinitPartitionSelector builds: "all" comes first
		// when more than one partition is active, then each active partition in order 1 to 4. For
		// example, with partitions 1 and 3 active: item 0 selects ALL, item 1 selects partition 1
		// and item 2 selects partition 3.
		int currentIndex = 0;
		boolean hasAll = false;
		int partsActive = 0;
		if (SmsDeviceClient.partitionStateOf(Partition.PARTITION_1) != 0 ) {
			partsActive++;
			logMessage(String.format("part 1 active"));
		}
		if (SmsDeviceClient.partitionStateOf(Partition.PARTITION_2) != 0 ) {
			partsActive++;
			logMessage(String.format("part 2 active"));
		}
		if (SmsDeviceClient.partitionStateOf(Partition.PARTITION_3) != 0 ) {
			partsActive++;
			logMessage(String.format("part 3 active"));
		}
		if (SmsDeviceClient.partitionStateOf(Partition.PARTITION_4) != 0 ) {
			partsActive++;
			logMessage(String.format("part 4 active"));
		}
		// The extra count stands for the "all" entry, and hasAll makes the loop below start
		// counting real partitions at position 1.
		if (partsActive > 1) {
			hasAll = true;
			partsActive++;
		}
		if (item == 0 && partsActive>1)
		{			
			SmsDeviceClient.setPartition(Partition.PARTITION_ALL);
		}
		else 
		{
			// With only one partition active there is no "all" entry, so position 0 is already
			// that partition.
			if (hasAll)
				currentIndex = 1;
			else
				currentIndex = 0;
			
			for (int i=0;i<4;i++)
			{
				Partition currentPartition = null;
				switch(i)
				{
				case 0:
					currentPartition = Partition.PARTITION_1;
					break;
				case 1:
					currentPartition = Partition.PARTITION_2;
					break;
				case 2:
					currentPartition = Partition.PARTITION_3;
					break;
				case 3:
					currentPartition = Partition.PARTITION_4;
					break;
				}
				if (SmsDeviceClient.partitionStateOf(currentPartition) != 0)
				{
					// currentIndex rises only for active partitions. Trace with partitions 1 and 3
					// active and item 2: the count starts at 1, partition 1 does not match and the
					// count becomes 2, then partition 3 matches.
					if (item == currentIndex)
					{
						SmsDeviceClient.setPartition(currentPartition);

						return;
					}
					else
					{
						currentIndex ++;
					}
				}
					
			}
					
			// Reached when item is past the last active partition, or when no partition is active
			// at all.
			SmsDeviceClient.setPartition(Partition.PARTITION_ALL);
		}
	}
	/**
	 * Rebuilds the partition list in the same order that selectActivePartition assumes. The old
	 * position is kept when it still exists, and otherwise becomes 0; for example, position 3 with
	 * only two entries left becomes 0.
	 */
	private void reinitPartitionSelector() {
		logMessage(String.format("reinitListPartSelector()"));
		partitionSpinner = (Spinner) findViewById(R.id.partition_Selector);
		int spinner_pos = partitionSpinner.getSelectedItemPosition();
		// The old adapter is detached before the new list is built, so the spinner never shows a
		// half-built list.
		partitionSpinner.setAdapter(null);
		List<String> listPartitions = new ArrayList<String>();
		
		int partsActive = 0;
		if (SmsDeviceClient.partitionStateOf(Partition.PARTITION_1) != 0 ) {
			partsActive++;
			logMessage(String.format("part 1 active"));
		}
		if (SmsDeviceClient.partitionStateOf(Partition.PARTITION_2) != 0 ) {
			partsActive++;
			logMessage(String.format("part 2 active"));
		}
		if (SmsDeviceClient.partitionStateOf(Partition.PARTITION_3) != 0 ) {
			partsActive++;
			logMessage(String.format("part 3 active"));
		}
		if (SmsDeviceClient.partitionStateOf(Partition.PARTITION_4) != 0 ) {
			partsActive++;
			logMessage(String.format("part 4 active"));
		}
		if (partsActive > 1) {
			listPartitions.add(appContext.getString(R.string.all_partitions));
		}
		if (SmsDeviceClient.partitionStateOf(Partition.PARTITION_1) != 0) {
			listPartitions.add(getPartitionName(1));
		}
		if (SmsDeviceClient.partitionStateOf(Partition.PARTITION_2) != 0) {
			listPartitions.add(getPartitionName(2));
		}
		if (SmsDeviceClient.partitionStateOf(Partition.PARTITION_3) != 0) {
			listPartitions.add(getPartitionName(3));
		}
		if (SmsDeviceClient.partitionStateOf(Partition.PARTITION_4) != 0) {
			listPartitions.add(getPartitionName(4));
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, listPartitions);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		partitionSpinner.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (partitionSpinner.getCount() <= spinner_pos) {
			spinner_pos = 0;
		}
		try {
			partitionSpinner.setSelection(spinner_pos);
		} catch (Exception ex) {
			partitionSpinner.setSelection(0);
		}
	}

	/**
	 * The stored position is applied first and then rebuilt by reinitPartitionSelector. The
	 * selection listener is attached only after both, so these selections are made before any
	 * listener is set.
	 */
	final void initPartitionSelector() {
		logMessage(String.format("initPartSelector()"));
			partitionSpinner = (Spinner) findViewById(R.id.partition_Selector);
			partitionSpinner.setVisibility(View.VISIBLE);
			try {
				logMessage(String.format("spinnerPos partSelector.setSelection(menuPartitionIndex) = %d",mPartitionIndex));
				partitionSpinner.setSelection(mPartitionIndex);
			} catch (Exception e) {
				logMessage(String.format("spinnerPos partSelector.setSelection(0) = %d",mPartitionIndex));
				partitionSpinner.setSelection(0);
			}
			reinitPartitionSelector();
			logMessage(String.format("spinnerPos after reinitListPartSelector = %d",mPartitionIndex));
			partitionSpinner.setOnItemSelectedListener(new PartitionSpinnerListener(this));
	}

	/**
	 * With more than one panel in the database, the panel spinner replaces the logo and the stored
	 * panel is selected. With one panel or none, the stored panel is loaded directly, and an idn
	 * exchange is started or checked.
	 */
	private void initPanelSelector() {
		selectedPanel = prefs.getString("GSMPanel", "");
		  if(database.getPanelCount() > 1) {
			  panelSpinner = (Spinner) findViewById(R.id.panel_Selector);
			  panelSpinner.setVisibility(View.VISIBLE);
			  findViewById(R.id.logo).setVisibility(View.INVISIBLE);
			  if(panelNames == null) {
				  panelNames = database.getPanelNames();
			  }	else{
					  panelNames.clear();
					  panelNames.addAll(database.getPanelNames());
			  }
			  panelAdapter = new ArrayAdapter<String>(this, R.layout.spinner_panel_item, panelNames);

			  panelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			  panelSpinner.setAdapter(panelAdapter);
			  // The listener is removed while the stored panel is selected and attached again
			  // afterwards. If the stored name is not in the list, indexOf gives -1.
			  panelSpinner.setOnItemSelectedListener(null);
			  int panelIndex = panelNames.indexOf(selectedPanel);
			  panelSpinner.setSelection(panelIndex);
			  panelSpinner.setOnItemSelectedListener(new PanelSelectionListener(this));
		  } else {
			    findViewById(R.id.logo).setVisibility(View.VISIBLE);
			  	findViewById(R.id.panel_Selector).setVisibility(View.INVISIBLE);
			    String peer = prefs.getString("Peer", null);
			    // Loads the stored panel's data into the preferences and the client before the
			    // partition selector reads the partition states.
			    changePanel(selectedPanel);
			    
			    initPartitionSelector();
			    final Spinner partitionSelector = (Spinner) findViewById(R.id.partition_Selector);
			    partitionSelector.setSelection(mPartitionIndex);
			    
				// forceReconfigure is set after the settings screen changes the peer, and it makes
				// the app ask for the idn even when one is stored. Any exception from either path
				// is dropped here.
				try{
					if(forceReconfigure)
						startCommunication();
					else{
						logMessage(String.format("checkIDNandAUTHValues() + mForceReconfigurePanel=" + forceReconfigure));
						checkConfiguration();
					}
				}catch(Exception e){}
		  	}
	}
	/**
	 * Sets the status icon to unknown, starts a 120-second wait and sends the idn query. It then
	 * starts the 90-second timeout and records the time. The forced-reconfigure dialog is shown
	 * whether the send succeeds or fails.
	 */
	final void startCommunication() {
		try{
			ImageView v = (ImageView) findViewById(R.id.status_button);
			if (v != null) {
				v.setImageResource(getStatusIconResource(-1));
			}
			startWaitTimer(120);
			protocol.sendSms("(idn?)");
			startConfigTimer();
			lastConfigTime = System.currentTimeMillis();
		}catch(Exception e){
			promptConfiguration();
		}
		showForcedReconfigDialog();
	}
	/**
	 * Asks the panel for its idn only when a phone number is set and the database has no idn, or
	 * an empty one, for it. When an idn is stored, nothing is sent.
	 */
	final void checkConfiguration() 
	{
			logMessage(String.format("checkIDNandAUTHValues"));
			logMessage(String.format("checkIDNandAUTHValues peer " + SmsDeviceClient.config.phoneNumber));
			if (SmsDeviceClient.config.phoneNumber != null) {
				logMessage(String.format("checkIDNandAUTHValues SMSProtocol.cfg.peer!=null"));
				if (database.getIdnByPhone(SmsDeviceClient.config.phoneNumber) == null || "".equals(database.getIdnByPhone(SmsDeviceClient.config.phoneNumber))) 
				{
					try 
					{
						ImageView v = (ImageView) findViewById(R.id.status_button);
						if (v != null) 
						{
							v.setImageResource(getStatusIconResource(-1));
						}
						startWaitTimer(120);
						startConfigTimer();
						// If requestIdn throws, the timers, the animation and the dialog that were
						// just started are undone, and the configure dialog is shown instead.
						try{
							showContactingDialog();
							protocol.requestIdn();
						}catch(Exception e){
							stopConfigTimer();
							stopWaitAnimation();
							removeFirstCommDialog();
							showConfigureDialog();
						}
						lastConfigTime = System.currentTimeMillis();
					} catch (Exception e) 
					{
						promptConfiguration();
					}
				}
			} else 
			{
				logMessage(String.format("checkIDNandAUTHValues SMSProtocol.cfg.peer!=null ELSE"));
				promptConfiguration();
			}		
	}

	/**
	 * Switches the active panel. Cached partition states and the keys zone1 to zone64 and part1 to
	 * part4 are first removed from preferences. Then the panel's phone number, auth key, idn,
	 * output names, query counters, names, partition states and menu position are copied from the
	 * database into the preferences and into the client.
	 */
	void changePanel(String panelName) {

        if(prefs.contains("currentState1")){
            prefs.edit().remove("currentState1").apply();
        }
        if(prefs.contains("currentState2")){
            prefs.edit().remove("currentState2").apply();
        }
        if(prefs.contains("currentState3")){
            prefs.edit().remove("currentState3").apply();
        }
        if(prefs.contains("currentState4")){
            prefs.edit().remove("currentState4").apply();
        }
		for(int i = 1; i <= 64 ; i++){
			String key = MainActivity.zoneKey(i);
			if(prefs.contains(key)){
				prefs.edit().remove(key).apply();
			}
		}
		for(int i = 1; i <= 4 ; i++){
			String key = MainActivity.partKey(i);
			if(prefs.contains(key)){
				prefs.edit().remove(key).apply();
			}
		}

		// The field peerNumber is set here; a local variable of the same name is declared further
		// down, and later lines in this method use that local.
		selectedPanel = panelName;

		peerNumber = database.getPhoneNumber(selectedPanel);
		String idn = database.getIdn(panelName);
		prefs.edit().putString("idn", database.getIdn(panelName)).apply();
		SmsDeviceClient.config.idn = idn;

		prefs.edit().putString("GSMPanel", panelName).apply();
		String peerNumber = database.getPhoneNumber(panelName);
		prefs.edit().putString("Peer", peerNumber).apply();
		// The client's phone number is set before the reads below that key on
		// SmsDeviceClient.config.phoneNumber.
		protocol.setPhoneNumber(peerNumber);
		String auth = database.getAuth(peerNumber);
		prefs.edit().putString("Auth", auth).apply();
		protocol.setAuthKey(auth);
		prefs.edit().putString("out1Name", database.getOutputA(panelName)).apply();
		prefs.edit().putString("out2Name", database.getOutputB(panelName)).apply();
		prefs.edit().putString("out3Name", database.getOutputC(panelName)).apply();
		prefs.edit().putString("out4Name", database.getOutputD(panelName)).apply();
		prefs.edit().putInt("lastAskedPartName", database.getLastAskedPartName(panelName)).apply();
		prefs.edit().putInt("lastAskedZoneName", database.getLastAskedZoneName(panelName)).apply();

		// These reads use SmsDeviceClient.config.phoneNumber, not the local peerNumber; a zone's
		// name is read from the zones by panel name, where onFrame stores it.
		partNames = database.getPartNamesByPhone(SmsDeviceClient.config.phoneNumber);
		// The loop runs from 0 up to and including size. For example, with four partition names it
		// writes the keys part0 to part4.
		for (int i = 0; i <= partNames.size(); i++) {
			String key = MainActivity.partKey(i);
			String partname = database.getPartPayloadByPhone(SmsDeviceClient.config.phoneNumber, key);
			prefs.edit().putString(key, partname).apply();
		}
		zoneNames = database.getZoneNamesByPhone(SmsDeviceClient.config.phoneNumber);
		// Zone names follow the same 0..size range as the partition loop above.
		for (int i = 0; i <= zoneNames.size(); i++) {
			String key = MainActivity.zoneKey(i);
			String partname = database.getZonePayload(panelName, key);
			prefs.edit().putString(key, partname).apply();
		}

        int currentState1 = database.getCurrentState1ByPhone(peerNumber);
        int currentState2 = database.getCurrentState2ByPhone(peerNumber);
        int currentState3 = database.getCurrentState3ByPhone(peerNumber);
        int currentState4 = database.getCurrentState4ByPhone(peerNumber);

        prefs.edit().putInt("currentState1", currentState1).apply();
        prefs.edit().putInt("currentState2", currentState2).apply();
        prefs.edit().putInt("currentState3", currentState3).apply();
        prefs.edit().putInt("currentState4", currentState4).apply();

		int menuPartitionIndex = database.getMenuPartitionIndex(SmsDeviceClient.config.phoneNumber);

        logMessage(String.format("spinnerPos after changePanel = %d",menuPartitionIndex));

		prefs.edit().putInt("menuPartitionIndex", menuPartitionIndex).apply();

        // The database's menu position passes through the 0..4 clamp before the partition spinner
        // uses it.
        MainActivity.setmPartitionIndex(menuPartitionIndex);
        logMessage(String.format("spinnerPos after changePanel setMenuPartitionIndex = %d",menuPartitionIndex));

        // Partition states are pushed into SmsDeviceClient after being written to prefs, so both
        // hold the same four values.
        SmsDeviceClient.setPartitionStates(currentState1, currentState2, currentState3, currentState4);

		try{
			database.getLastSystemStatePayload(peerNumber);
			database.getLastSystemStateCode(peerNumber);
			database.getLastSystemStateLength(peerNumber);
		} catch (Exception e) {
			lastStatus = null;
		}

		// Applies the "Peer" value written to preferences a few steps above to the client once
		// more.
		restorePeer(prefs);
		// The idn has just changed, so the zone count, and with it the bypass tab, may change too.
		applyBypassVisibility();
	}

	/**
	 * Time left is the stored expiry minus now; STATUS_PACKET_CAME sets that expiry 7 minutes
	 * ahead. For example, an expiry 180000 ms away schedules the status timer for 180000 ms and
	 * logs 03:00. When no time is left, the icon goes to unknown, the stored output states are
	 * reset to 0 and the highlights are cleared.
	 */
	final void refreshStatusExpiry() {
		long left = database.getExpirationTime(selectedPanel)
				- System.currentTimeMillis();
		logMessage("Time left: StatusExpirationTime  " + left);
		if (left > 0) {
			noTimeLeft=false;
			logMessage("updateStatusIconOnDemand mTimerTimeLeft>0");
			startStatusIconTimer(left);
			logMessage("Time left: "
					+ new SimpleDateFormat("mm:ss").format(new Date(left)));
			logMessage("Time left: " + selectedPanel);
		} else {
			noTimeLeft=true;
			logMessage("Time left: no time left");
			updateStatusIconOnDemand(-1);
			database.setOutputAState(SmsDeviceClient.config.phoneNumber, 0);
			database.setOutputBState(SmsDeviceClient.config.phoneNumber, 0);
			database.setOutputCState(SmsDeviceClient.config.phoneNumber, 0);
			database.setOutputDState(SmsDeviceClient.config.phoneNumber, 0);
			// getView() is non-null only while the outputs fragment has a view, so the highlights
			// are cleared only when they are on screen.
			if (outputsFragment.getView() != null) {
				outputsFragment.clearOutputHighlights();
			}
		}
	}

	/**
	 * Order matters here. The context, preferences and client are set up first, because everything
	 * after them reads them. requestWindowFeature must come before setContentView. The database is
	 * fetched before selectTab, because the status tab's panel selector reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		packageName = getPackageName();
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		protocol = new SmsDeviceClient();
		protocol.setContext(appContext);
		// Restores phone, auth, idn and partition states into the client from preferences, so the
		// previous session's panel is active before any UI builds.
		restorePeer(prefs);
		protocol.setAuthKey(prefs.getString("Auth", "01234567"));
		SmsDeviceClient.config.idn = prefs.getString("idn", null);
		SmsDeviceClient.setPartitionStates(prefs.getInt("currentState1", 0), prefs.getInt("currentState2", 0), prefs.getInt("currentState3", 0), prefs.getInt("currentState4", 0));
		int menuPartitionIndex = prefs.getInt("menuPartitionIndex", 0);
		logMessage(String.format("menuPartitionIndex = %d",menuPartitionIndex));
		logMessage(String.format("spinnerPos after onCreate = %d",menuPartitionIndex));
		MainActivity.setmPartitionIndex(menuPartitionIndex);
		logMessage(String.format("spinnerPos after onCreate setMenuPartitionIndex = %d",menuPartitionIndex));
		// From here on the client's frames, events and outgoing packets go to this activity.
		protocol.setListener(this);

		registerSmsReceiver();

		setContentView(R.layout.activity_main);

		database = PanelDatabase.getInstance(getApplicationContext());
		// The status tab is selected only on a fresh start. On a restart from saved state
		// currentTab stays -1 and no tab is selected here.
		if (savedInstanceState == null) 
		{
			selectTab(R.id.bt1, false);
		}
		// Both confirmation overlays are added hidden now. The action handlers only toggle their
		// visibility later.
		addConfirmLayout(R.layout.confirm_simple);
		addConfirmLayout(R.layout.confirm_bypass);
		List<String> zones = database.getZoneNamesByPhone(SmsDeviceClient.config.phoneNumber);
		for(int i=0;i<zones.size();i++)
		{
			logMessage(SmsDeviceClient.config.phoneNumber + "strefy:  " + zones.get(i));
		}
		
		logMessage("map values mDb zone names:  " + database.getZoneNamesByPhone(SmsDeviceClient.config.phoneNumber));	
		gestureDetector = new GestureDetector(this, this);

		applyBypassVisibility();

		int last_status = database.getState(database.getNameByPhone(SmsDeviceClient.config.phoneNumber));
		logMessage("onCreate last_status: " + last_status);
	}

	/**
	 * Closes the forced-reconfigure dialog before it shows the busy message. The dismiss and
	 * cancel listeners are attached after show().
	 */
	private void showBusyDialog() {
		removeForcedReconfigDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.panel_response_busy_title));
			builder.setMessage(getString(R.string.panel_response_busy_message));
			builder.setPositiveButton(getString(R.string.ok_text), null);
			busyDialog = builder.create();
			busyDialog.show();
			setKeepScreenOn(true);
			logMessage(String.format("alert busy show"));
			busyDialog.setOnDismissListener(new BusyDismissListener(this));
			
			busyDialog.setOnCancelListener(new BusyCancelListener(this));
		}

	/**
	 * Inflates an overlay into the coverable layout without attaching it, so the inflater builds
	 * RelativeLayout parameters that can be cast and given a centre rule. The overlay is then
	 * added and hidden.
	 */
	private void addConfirmLayout(int layoutid) {
		final LayoutInflater factory = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.coverable);
		RelativeLayout df = (RelativeLayout) factory.inflate(layoutid, parent, false);
        df.bringToFront();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)df.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        df.setLayoutParams(layoutParams);
		parent.addView(df);
        df.setVisibility(View.GONE);
	}

	/**
	 * When no "Peer" is stored, null is passed to the client.
	 */
	private void restorePeer(SharedPreferences prefs) {
		protocol.setPhoneNumber(prefs.getString("Peer", null));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the confirmation overlay and the key is consumed. Only the simple overlay's
		// visibility is tested, but hiding it also hides the bypass overlay.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (findViewById(R.id.confirm_simple_dialog).getVisibility() == View.VISIBLE)) {
			hideOutputConfirmation();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
		
	}

	@Override
	public void onClick(View v) 
	{
		// Action buttons do not send anything at once. They stage pendingConfirmAction and show
		// the overlay. confirm_output runs the staged action, and hideOutputConfirmation then
		// clears it.
		logMessage(String.format("onClick()"));
		int id = v.getId();
		
		if ((id == R.id.cancel_output) || (id == R.id.confirm_simple_dialog)) 
		{
			hapticFeedback(v);
			hideOutputConfirmation();
		} else if (id == R.id.confirm_output) 
		{
			// Any exception from the staged action is dropped, and the overlay is closed either
			// way.
			try {
				pendingConfirmAction.call();
			} catch (Exception e) {
			}
			hideOutputConfirmation();
		} else if (id == R.id.bt1 ||
				id == R.id.bt2 ||
				id == R.id.bt3) {
			selectTab(v.getId(), true);
		} else if (id == R.id.bt4) {
			hapticFeedback(v);
			startSettingsActivity();
		} else
			switch (id) {
			case R.id.bypass_row:
			case R.id.bypass_text:	
			case R.id.bypass_enter:
				hapticFeedback(v);
				// Bypass rows carry their 1-based zone number as a tag. A row's child views may
				// lack a tag, so the parent row's tag is used in that case.
				Integer zone = Integer.valueOf(-1);
				ViewGroup vg = (ViewGroup) v.getParent();
				if (v.getTag() != null)
					zone = (Integer) v.getTag();
				else
					zone = (Integer) vg.getTag();
				if (debugToasts)
					Toast.makeText(this, String.format("Handle %d", zone), Toast.LENGTH_SHORT).show();
				TextView bypassTextView = (TextView)vg.findViewById(R.id.bypass_text);
				String text = (String)bypassTextView.getText();
				// The text read from the row is passed along, but handleBypass labels the overlay
				// with getBypassName(zone).
				handleBypass(zone, text);
				break;
			case R.id.stay_icon:
			case R.id.btnStayArm:
			case R.id.away_icon:
			case R.id.btnAwayArm:
							
				// The arm, disarm and status actions require a non-empty phone number; without
				// one, the configure dialog is shown.
				if(SmsDeviceClient.config.phoneNumber != null && !SmsDeviceClient.config.phoneNumber.equalsIgnoreCase("")){
					
					// stay_icon and btnStayArm arm in stay mode; away_icon and btnAwayArm arm in
					// away mode.
					boolean inside = id==R.id.btnStayArm || id==R.id.stay_icon;
					sendArmCommand(inside);					
				}
				else{
					showConfigureDialog();
				}
				break;
			case R.id.disarm_icon:
			case R.id.btnDisarm:
				if(SmsDeviceClient.config.phoneNumber != null && !SmsDeviceClient.config.phoneNumber.equalsIgnoreCase("")){
					sendDisarm();
				}else{
					showConfigureDialog();
				}
				break;
			case R.id.refresh_icon:
			case R.id.btnStatus:
			case R.id.status_button:
				if (SmsDeviceClient.config.phoneNumber!=null && !SmsDeviceClient.config.phoneNumber.equalsIgnoreCase("")) {
					sendStatusQuery();
				} else {
					showConfigureDialog();
				}
				break;
			case R.id.confirm_red:
			case R.id.confirm_green:
				hideOutputConfirmation();
				try{
					// pendingBypassZone is 1-based and the client takes a 0-based zone, so zone 3
					// is sent as 2. The green button passes true. The pending zone is then reset
					// to -1, so a second tap sends nothing.
					if(pendingBypassZone != -1){
						protocol.sendBypass(pendingBypassZone-1, id == R.id.confirm_green);	
						pendingBypassZone = -1;
					}
				}catch(Exception e){
				       logMessage(String.format("exception"));
				}
				break;
			case R.id.on_icon:
			case R.id.off_icon:
				hapticFeedback(v);
				setOutput((Integer) v.getTag() - 1, id == R.id.on_icon);
				break;
			default:
				break;
			}
	}

	private void hapticFeedback(View v) {
		if (v != null)
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}

	private String dpiInfo() {
		return "DPI: "
				+ getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Each call builds a new StatusFragment and passes it whether the wait animation is running,
	 * so the new view can resume the spinner.
	 */
	private void showStatusFragment() {
		Bundle args = new Bundle();
		args.putBoolean("running", waitAnimRunning);
		StatusFragment s = new StatusFragment();
		s.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, s).commit();
        findViewById(R.id.coverable).setBackgroundResource(R.drawable.bkg_main);
	}

	/**
	 * Builds the order of the tabs that are visible; bt3 joins only when the bypass tab is shown.
	 * With prev true the following tab is chosen: for example, from bt1 a swipe moves to bt2. At
	 * either end nothing changes.
	 */
	private void cycleTab(boolean prev) {
		Map<Integer, Integer> next = new HashMap<Integer, Integer>();
		Map<Integer, Integer> previous = new HashMap<Integer, Integer>();
		if (findViewById(R.id.bt3).getVisibility() == View.VISIBLE) {
			next.put(R.id.bt1, R.id.bt2);
			next.put(R.id.bt2, R.id.bt3);
			previous.put(R.id.bt2, R.id.bt1);
			previous.put(R.id.bt3, R.id.bt2);
		} else {
			next.put(R.id.bt1, R.id.bt2);
			previous.put(R.id.bt2, R.id.bt1);
		}

		if (prev && next.containsKey(currentTab))
			selectTab(next.get(currentTab), false);
		else if (!prev && previous.containsKey(currentTab))
			selectTab(previous.get(currentTab), false);
	}

	/**
	 * Does nothing when tabSelected is already the current tab. Haptic feedback is given only for
	 * user taps (setBackground true) after a first tab exists. The chosen tab gets its pressed
	 * drawable (name ending in "_"), and the others get the plain one.
	 */
	private void selectTab(int tabSelected, boolean setBackground) {
		int s1 = R.drawable.bt_security;
		int s2 = R.drawable.bt_outputs;
		int s3 = R.drawable.bt_bypass;
		if (currentTab != -1&&setBackground)
			hapticFeedback(findViewById(tabSelected));
		if (currentTab != tabSelected) {
			currentTab = tabSelected;
			switch (tabSelected) {
			case R.id.bt1:
				s1 = R.drawable.bt_security_;
				showStatusFragment();
				logMessage("R.drawable.bt_security_");
				initPanelSelector();		
				initPartitionSelector();
				break;
			case R.id.bt2:
				// The outputs fragment is one reused instance. Its arguments are set again before
				// each commit so that onCreateView sees whether the wait is running.
				Bundle args = new Bundle();
				args.putBoolean("running", waitAnimRunning);
				outputsFragment.setArguments(args);
				s2 = R.drawable.bt_outputs_;
				getSupportFragmentManager().beginTransaction().replace(R.id.container, outputsFragment).commit();
				findViewById(R.id.coverable).setBackgroundResource(R.drawable.bkg_outputs);
				break;
			case R.id.bt3:
				s3 = R.drawable.bt_bypass_;
				getSupportFragmentManager().beginTransaction().replace(R.id.container, bypassFragment).commit();
				// Bypass rows beyond the current zone count are hidden once this tab is selected.
				applyBypassVisibility();
				break;
			default:
			}
			setTabBackgrounds(s1, s2, s3);
		}
	}

	private void setTabBackgrounds(int s1, int s2, int s3) {
		// setBackground was added in API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			findViewById(R.id.bt1).setBackgroundDrawable(getResources().getDrawable(s1));
			findViewById(R.id.bt2).setBackgroundDrawable(getResources().getDrawable(s2));
			findViewById(R.id.bt3).setBackgroundDrawable(getResources().getDrawable(s3));
		} else {
			findViewById(R.id.bt1).setBackground(getResources().getDrawable(s1));
			findViewById(R.id.bt2).setBackground(getResources().getDrawable(s2));
			findViewById(R.id.bt3).setBackground(getResources().getDrawable(s3));
		}
	}

	private void sendStatusQuery() {
        logMessage(String.format("sendQueryStatus()"));
        try {
                // checkConfig() throws ConfigException when the panel is not configured. In that
                // case nothing is staged and configuration is prompted instead.
                protocol.checkConfig();
                ((TextView) findViewById(R.id.confirm_output_text))
                                .setText(getString(R.string.confirm_status_message));
                pendingConfirmAction = new StatusQueryCallable(this);
                findViewById(R.id.confirm_simple_dialog).setVisibility(View.VISIBLE);
        } catch (ConfigException e) {
                promptConfiguration();
        }
	}

	/**
	 * Keeps the screen on, starts the spinner and schedules WaitTimerTask after seconds * 1000 ms;
	 * for example, 120 gives 120000 ms. The previous timer is cancelled only while a wait is
	 * marked running.
	 */
	final void startWaitTimer(int seconds) {
        setKeepScreenOn(true);
		logMessage(String.format("waitAnimStart()"));
		runWaitAnimation();
		TimerTask ttask = new WaitTimerTask(this);
		if (waitTimer != null)
			if (waitAnimRunning) {
				waitTimer.cancel();
				waitTimer.purge();
			}
		waitTimer = new Timer();
		waitTimer.schedule(ttask, seconds * 1000);
		// waitTimer has just been assigned, so this test always passes and the flag is always set.
		if (waitTimer != null)
			waitAnimRunning = true;
	}

	/**
	 * Starts the same 1200 ms looping animation on whichever wait view the current fragment has.
	 * Failures are logged and ignored.
	 */
	private void runWaitAnimation() {
		logMessage(String.format("waitAnimRun()"));
		try{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress);
			animation.setDuration(1200);
			animation.setInterpolator(new StepInterpolator(this));
			if (findViewById(R.id.wait) != null)
				findViewById(R.id.wait).startAnimation(animation);
			if (findViewById(R.id.wait_outputs) != null)
				findViewById(R.id.wait_outputs).startAnimation(animation);
		}catch (Exception e) {
		       logMessage(String.format("exception"));
		}
	}
	/**
	 * Ends a wait: it closes the first-contact dialog, clears the running flag, stops and hides
	 * both spinners and lets the screen turn off.
	 */
	final void stopWaitAnimation() {
		logMessage(String.format("waitAnimStop()"));
		removeFirstCommDialog();
		waitAnimRunning = false;
		// The wait's timer ends with it, so it cannot end a later wait at its own deadline.
		if (waitTimer != null)
			waitTimer.cancel();
		ImageView view = (ImageView) findViewById(R.id.wait);
		if (view != null) {
			Log.v("devtrace","line="+callerLineNumber());
			view.clearAnimation();
			view.setVisibility(View.INVISIBLE);
		}
		view = (ImageView) findViewById(R.id.wait_outputs);
		if (view != null) {
			Log.v("devtrace","line="+callerLineNumber());
			view.clearAnimation();
			view.setVisibility(View.INVISIBLE);
		}
		setKeepScreenOn(false);
	}
	/**
	 * Stops the wait and closes the first-contact dialog, then shows the check-GSM dialog and
	 * keeps the screen on. Exceptions while closing are ignored.
	 */
	final void showErrorConfigDialog(){
		try{
			stopWaitAnimation();
			if (firstCommDialog != null && firstCommDialog.isShowing())
				firstCommDialog.dismiss();
		}catch (Exception e) {
		}
		logMessage(String.format("showErrorConfigDialog()"));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.check_gsm_title));
		builder.setMessage(getString(R.string.check_gsm_number_long_message));
		builder.setPositiveButton(getString(R.string.ok_text),new CheckGsmOkListener(this));
		AlertDialog alert = builder.create();
		alert.show();
		setKeepScreenOn(true);
		alert.setOnDismissListener(new DismissHideListener(this));
		alert.setOnCancelListener(new CheckGsmCancelListener(this));
		logMessage(String.format("alert show"));
	}

	/**
	 * Cancels the idn timeout only when configTimerRunning is set. The flag itself is not changed
	 * here.
	 */
	final void stopConfigTimer() {
		logMessage(String.format("configTimerStop()"));
		if (configTimer != null)
			if (configTimerRunning) {
				configTimer.cancel();
				configTimer.purge();
			}
	}

	/**
	 * Cancels the timeout without checking the flag. When configTimer is null, the exception is
	 * caught and ignored.
	 */
	final void cancelConfigTimer() {
		logMessage(String.format("configTimerStop()"));
		try{
			configTimer.cancel();
			configTimer.purge();
		}catch (Exception e) {
			
		}
	}

	/**
	 * Replaces any running timeout with a new Timer, so only the newest request's ConfigTimerTask
	 * is scheduled.
	 */
	private void startConfigTimer() {
		// After 90 s without a reply, ConfigTimerTask runs.
		final int CONFIG_TIMEOUT_SECONDS = 90;
		logMessage(String.format("configTimerStart()"));
		TimerTask ttask = new ConfigTimerTask(this);
		if (configTimer != null)
			if (configTimerRunning) {
				configTimer.cancel();
				configTimer.purge();
			}
		configTimer = new Timer();
		configTimer.schedule(ttask, CONFIG_TIMEOUT_SECONDS * 1000);
		if (configTimer != null)
			configTimerRunning = true;
	}
	

	/**
	 * checkConfig() throws ConfigException when the panel is not configured, and configuration is
	 * then prompted instead. Otherwise the matching text and Callable are staged, and the command
	 * is sent only on confirmation.
	 */
	private void sendArmCommand(boolean inside) {
        logMessage(String.format("sendArmCommand()"));
        try {
                protocol.checkConfig();
                ((TextView) findViewById(R.id.confirm_output_text))
                                .setText(getString(inside ? R.string.arm_inside_status
                                                : R.string.arm_message));
                if (inside)
                        pendingConfirmAction = new ArmStayCallable(this);
                else
                        pendingConfirmAction = new ArmAwayCallable(this);
                findViewById(R.id.confirm_simple_dialog).setVisibility(
                                View.VISIBLE);
        } catch (ConfigException e) {
                promptConfiguration();
        }
	}
	/**
	 * Stages the disarm in the same way as sendArmCommand. The SMS goes out only when
	 * confirm_output is tapped.
	 */
	private void sendDisarm() {
        logMessage(String.format("sendDisarm()"));
        try {
                protocol.checkConfig();
                ((TextView) findViewById(R.id.confirm_output_text))
                                .setText(getString(R.string.disarm_message));
                pendingConfirmAction = new DisarmCallable(this);
                findViewById(R.id.confirm_simple_dialog).setVisibility(
                                View.VISIBLE);
        } catch (ConfigException e) {
                promptConfiguration();
        }
	}
	/**
	 * Runs when the settings screen, started with request code 1, returns. The output names are
	 * read again, and the peer is restored from preferences. Result code 2 clears the idn and
	 * forces a new idn exchange; code 3 only reloads the panel selector.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logMessage(String.format("onActivityResult()"));
		if(outputsFragment.getView()!=null)
			outputsFragment.refreshOutputs();
    	
		restorePeer(prefs);
		logMessage("onActivityResult panel: " + prefs.getString("GSMPanel", null));
		activityResultReceived = true;

		// 2: peer changed in settings
		if (resultCode == 2) {

			SmsDeviceClient.config.idn = prefs.getString("idn", null);
			// The idn read on the line above is overwritten with null right away. Together with
			// forceReconfigure, this makes initPanelSelector call startCommunication.
			SmsDeviceClient.config.idn = null;
			forceReconfigure = true;
			initPanelSelector();
			logMessage("onActivityResult peer_changed");
		}
		// 3: panel changed in settings
		if (resultCode == 3) {
			logMessage("onActivityResult panel_changed");
			initPanelSelector();
		}
	}

	/**
	 * Any earlier first-contact dialog is removed first, so only one is ever referenced. The
	 * dialog cannot be cancelled with Back; only its cancel button closes it.
	 */
	private void showFirstCommDialog() {
		logMessage(String.format("showFirtsCommDialog()"));
		removeFirstCommDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.contacting_message));
		builder.setMessage(getString(R.string.getting_config_data));
		builder.setNegativeButton(R.string.cancel_text, new MainDismissClickListener(this));
		builder.setCancelable(false);
		firstCommDialog = builder.create();
		firstCommDialog.show();
		setKeepScreenOn(true);
		firstCommDialog.setOnDismissListener(new FirstCommDismissListener(this));
		firstCommDialog.setOnCancelListener(new FirstCommCancelListener(this));
		logMessage(String.format("dialog show"));
	}

	/**
	 * Static entry point for dialog listener classes, which hold the activity and only need to
	 * switch keep-screen-on.
	 */
	static void onDialogClosed(MainActivity activity, boolean keepScreenOn) {
		activity.setKeepScreenOn(keepScreenOn);
	}

	void setKeepScreenOn(boolean b) {
		if(b)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Not cancellable. It stays up until removeForcedReconfigDialog runs, which happens on a
	 * status packet, on a busy reply or through its own cancel listener.
	 */
	private void showForcedReconfigDialog() {
		logMessage(String.format("showForcedReconfigureDialog()"));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.contacting_message));
		builder.setMessage(getString(R.string.getting_config_data));
		builder.setNegativeButton(R.string.cancel_text, new ForcedReconfigureCancelListener(this));
		setKeepScreenOn(true);
		builder.setCancelable(false);
		forcedReconfigDialog = builder.create();
		forcedReconfigDialog.show();

		logMessage(String.format("showForcedReconfigureDialog"));
	}

	/**
	 * Stored in firstCommDialog, so removeFirstCommDialog, and therefore stopWaitAnimation, also
	 * hides this dialog.
	 */
	private void showContactingDialog() {

		logMessage(String.format("showFirtsCommDialog()"));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.contacting_message));
		builder.setMessage(getString(R.string.getting_config_data));
		builder.setNegativeButton(R.string.cancel_text, new ContactingCancelListener(this));
		setKeepScreenOn(true);
		builder.setCancelable(false);
		firstCommDialog = builder.create();
		firstCommDialog.show();
		firstCommDialog.setOnDismissListener(new PanelDismissListener(this));
		firstCommDialog.setOnCancelListener(new PanelCancelListener(this));
		logMessage(String.format("dialog show"));
	}

	/**
	 * Set when settings change the peer, and cleared on IDN_CAME and in
	 * removeForcedReconfigDialog. It decides between startCommunication and checkConfiguration in
	 * initPanelSelector.
	 */
	boolean forceReconfigure = false;
	/**
	 * Hides both the first-contact and the configure dialogs and drops both references.
	 * Keep-screen-on is released only when a dialog existed.
	 */
	private void removeFirstCommDialog() {
		logMessage(String.format("removeFirstCommDialog()"));
		if (firstCommDialog != null) {
			if (firstCommDialog.isShowing())
				firstCommDialog.hide();
			setKeepScreenOn(false);
		}
		firstCommDialog = null;
		if (configDialog != null) {
			if (configDialog.isShowing())
				configDialog.hide();
			setKeepScreenOn(false);
		}
		configDialog = null;
	}

	/**
	 * Dismisses the dialog and clears forceReconfigure, so a later panel reload goes back to the
	 * plain idn check.
	 */
	final void removeForcedReconfigDialog() 

	{
		logMessage(String.format("removeforcedReconfigureDialog()"));
		try{		
			if (forcedReconfigDialog != null) {        
	       		forcedReconfigDialog.dismiss();			
	       		forcedReconfigDialog.cancel();			
	       		setKeepScreenOn(false);
	    	}
		}catch (Exception e) {
			logMessage(String.format("removeforcedReconfigureDialog() Exception"));
		}
		forcedReconfigDialog = null;
		forceReconfigure = false;
	}

	private void hideOutputConfirmation() {
		logMessage(String.format("hideOutputConfirmation()"));
		// Clearing the staged action means a later confirm tap has nothing to run until a new
		// action is staged.
		pendingConfirmAction = null;
		findViewById(R.id.confirm_simple_dialog).setVisibility(View.GONE);
		findViewById(R.id.confirm_bypass_dialog).setVisibility(View.GONE);
	}

	/**
	 * line is 0 to 3. The line and the state are kept in pendingOutput and pendingOutputState for
	 * the OutputCallable, and the overlay reads, for example, the on prefix followed by the name
	 * of output 1 and "?".
	 */
	private void setOutput(int line, boolean on) {
    	logMessage(String.format("setOutput()"));
        try {
                protocol.checkConfig();
                pendingOutput = line;
                pendingOutputState = on;
                TextView tv = (TextView) findViewById(R.id.confirm_output_text);
                String msg = on ? getString(R.string.arm_msg_prefix) : getString(R.string.disarm_msg_prefix);
                tv.setText(msg + "\n" + getOutputName(line) + "?");
                pendingConfirmAction = new OutputCallable(this);
                findViewById(R.id.confirm_simple_dialog).setVisibility(View.VISIBLE);
        } catch (ConfigException e) {
                promptConfiguration();
        }
	}
	
	/**
	 * zone is the 1-based tag from the bypass row, and it stays in pendingBypassZone until
	 * confirm_red or confirm_green sends it. Unlike the other actions, this one catches any
	 * exception, not only ConfigException.
	 */
	private void handleBypass(Integer zone, String name) {
    	logMessage(String.format("handleBypass()"));
        try {
                protocol.checkConfig();
                pendingBypassZone = zone;
                findViewById(R.id.confirm_bypass_dialog).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.confirm_bypass_text)).setText(getBypassName(zone));
        } catch (Exception e) {
                promptConfiguration();
        }
	}
	
	/**
	 * With no phone number it shows the configure dialog. If an idn request went out less than
	 * 60000 ms ago, it shows the first-contact dialog; for example, a request 30 s ago gives 30000
	 * < 60000. Otherwise it sends a new idn request and shows a contacting dialog, or, when the
	 * client has no phone number, a configure dialog.
	 */
	private void promptConfiguration() {
		if (SmsDeviceClient.config.phoneNumber == null){
			showConfigureDialog();
		} else {
			logMessage(String.format("needSettingsSet()"));
			// a configuration attempt within the last minute is still pending
			if (lastConfigTime > 0 && System.currentTimeMillis() - lastConfigTime < 60000) {
				Log.v("devtrace","line="+callerLineNumber());
				showFirstCommDialog();
			} else {
				Log.v("devtrace","line="+callerLineNumber());
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				if (protocol.getPhoneNumber() != null) {
					try {
						Log.v("devtrace","line="+callerLineNumber());
						startWaitTimer(120);
						protocol.requestIdn();
						startConfigTimer();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This contacting dialog has no buttons and stays cancellable, so the user can
					// leave it with Back.
					builder.setTitle(getString(R.string.contacting_message));
					builder.setMessage(getString(R.string.getting_config_data));
					setKeepScreenOn(true);
				} else {
					builder.setTitle(getString(R.string.configure_message));
					builder.setMessage(getString(R.string.configure_gsm_number_long_message));
					builder.setPositiveButton(getString(R.string.ok_text),new DialogClickListener(this));
					builder.setNeutralButton(getString(R.string.cancel_text),new DismissClickListener(this));
				}
				setKeepScreenOn(true);
				configDialog = builder.create();
				configDialog.show();
			logMessage(String.format("alert show"));
			}
		}
	}
	/**
	 * Not cancellable. It closes only through its OK or cancel button.
	 */
	private void showConfigureDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.configure_message));
			builder.setMessage(getString(R.string.configure_gsm_number_long_message));
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.ok_text),new ConfirmClickListener(this));
			builder.setNeutralButton(getString(R.string.cancel_text),new HideClickListener(this));

			AlertDialog alert = builder.create();
			alert.show();
			setKeepScreenOn(true);
			alert.setOnDismissListener(new MainDismissListener(this));
			alert.setOnCancelListener(new MainCancelListener(this));
	}

	@SuppressWarnings("deprecation")
	final void startSettingsActivity() {
		// The wait is stopped before leaving, so no spinner or keep-screen-on flag carries over
		// into the settings screen.
		stopWaitAnimation();
		logMessage(String.format("startSettingsActivity()"));
		Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
		Bundle b = new Bundle();
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			// The toast shows the version name, the version code and the screen density. The extra
			// "ver" passes the version name to the settings screen.
			String BuildInfo = "Wersja " + version ;
			BuildInfo += " kod:" + Integer.toString(pInfo.versionCode);
			BuildInfo += " " + dpiInfo();
			b.putString("ver", "(v. " + version + ")");
			Toast.makeText(appContext, BuildInfo, Toast.LENGTH_LONG).show();
		} catch (PackageManager.NameNotFoundException e) {
		       logMessage(String.format("exception"));
			e.printStackTrace();
		}
		i.putExtras(b);
		// Request code 1 brings the result back to onActivityResult.
		startActivityForResult(i, 1);
		Log.v("devtrace","line="+callerLineNumber());
	}

	/**
	 * Stores the status and ends the wait, then redraws the icon and any visible output
	 * highlights. A non-null status restarts the 7-minute expiry timer, which matches the expiry
	 * written on STATUS_PACKET_CAME.
	 */
	public void setLastStatus(SystemState status) {
		logMessage(String.format("setLastStatus()"));
		lastStatus = status;
		stopWaitAnimation();
		refreshStatusIcon();
		if(outputsFragment.getView()!=null)
			outputsFragment.updateOutputHighlights();
		if (status != null) {
			restartStatusIconTimer();
		}
	}

	/**
	 * number is the partition menu position, and it is saved as both the menu and the last
	 * partition index. For a PRIMA64 idn the icon comes from the partition states; for other
	 * devices it comes from the panel's stored state, and the partition spinner is hidden.
	 */
	final void updateStatusIconPrima64(int number) {
		stopWaitAnimation();
		logMessage("updateStatusIcon Prima64");
        database.setMenuPartitionIndex(SmsDeviceClient.config.phoneNumber, number);
        database.setLastPartitionIndex(SmsDeviceClient.config.phoneNumber, number);

		String idn = prefs.getString("idn", null);
		ImageView v = (ImageView) findViewById(R.id.status_button);
		int currentState1 = prefs.getInt("currentState1", 0);
        int currentState2 = prefs.getInt("currentState2", 0);
        int currentState3 = prefs.getInt("currentState3", 0);
        int currentState4 = prefs.getInt("currentState4", 0);
        int currentState = 0;
		if (idn != null && idn.startsWith("PRIMA64")) {
			
			try{
				findViewById(R.id.partition_Selector).setVisibility(View.VISIBLE);
			}
			catch (Exception e) {}
			// When every non-zero state is equal, the first active state is shown. For example,
			// states 3, 3, 0, 0 give the list [0, 3, 3] and the state 3. With all states zero the
			// list is just [0], so the state is 0.
			if(areAllEqual(currentState1,currentState2,currentState3,currentState4)){
    			logMessage("updateStatusIcon areAllEqual true");
    			List<Integer> partitionList = new ArrayList<Integer>();
    			partitionList.addAll(getActivePartitionStates());
    			// index 0 is a placeholder, the first real state is at index 1
    			if(partitionList.size()>1)
	            currentState=partitionList.get(1);
	            else
    			currentState=0;
    		}else{
    			List<Integer> partitionList = new ArrayList<Integer>();
    			partitionList.addAll(getActivePartitionStates());
    			// Mixed states pick the entry at the menu position. For example, states 1, 3, 0, 0
    			// give [0, 1, 3], so position 2 shows 3 and position 0 gives the placeholder 0.
    			currentState=partitionList.get(number);
    		}
            logMessage(String.format("updateStatusIconPrima64 currentState: "+ currentState));
		} else {
    		currentState = database.getState(selectedPanel); 
    		try{
    			findViewById(R.id.partition_Selector).setVisibility(View.INVISIBLE);
    		}
    		catch (Exception e) {}
		}
		if (v != null) {
			logMessage(String.format("updateStatusIconPrima64 mStatusButton!=null"));
			v.setImageResource(getStatusIconResource(currentState));
		}
	}


	/**
	 * The list starts with a 0 placeholder, so that list positions match spinner positions where 0
	 * means "all". It is followed by each state above 0, in partition order.
	 */
	private List<Integer> getActivePartitionStates(){
		List<Integer> list = new ArrayList<Integer>();
		list.add(0);
		int currentState1 = database.getCurrentState1(selectedPanel);
        int currentState2 = database.getCurrentState2(selectedPanel);
        int currentState3 = database.getCurrentState3(selectedPanel);
        int currentState4 = database.getCurrentState4(selectedPanel);
        if(currentState1 > 0) list.add(currentState1);
        if(currentState2 > 0) list.add(currentState2);
        if(currentState3 > 0) list.add(currentState3);
        if(currentState4 > 0) list.add(currentState4);
        return list;
	}
	/**
	 * Zero states are skipped, so an empty list gives true. For example, 2, 0, 2, 0 gives true and
	 * 2, 3, 0, 0 gives false.
	 */
	public static boolean areAllEqual(int c1, int c2, int c3, int c4){
		boolean result = false;
		List<Integer> list = new ArrayList<Integer>();
		if(c1 != 0) list.add(c1);
		if(c2 != 0) list.add(c2);
		if(c3 != 0) list.add(c3);
		if(c4 != 0) list.add(c4);
		for (int i = 0; i < list.size(); i += 1) {
		    if (!(list.get(0).toString()).equalsIgnoreCase(list.get(i).toString())) {
		        return result;
		    }
		}
		return true;
	}

	/**
	 * Takes the state from the last status, when there is one, and saves it for the current phone.
	 * Without a status, the icon stays unknown (-1). On a PRIMA64 with "all" selected and
	 * partitions that disagree, the icon is forced to unknown.
	 */
	final void refreshStatusIcon() {
		logMessage(String.format("updateStatusIcon()"));
		ImageView v = (ImageView) findViewById(R.id.status_button);
		int currentState = -1;
		
		if (v != null) {
			if (lastStatus != null){
				currentState = lastStatus.currentPartitionValue();
				logMessage("updateStatusIcon()getCurrentState(): " + currentState);
				database.setState(SmsDeviceClient.config.phoneNumber,"" + currentState);
			}
			if(SmsDeviceClient.isPrima64Device() && SmsDeviceClient.isAllPartition() && !SmsDeviceClient.partitionsMatch())
			{
				logMessage(String.format("updateStatusIcon() -1"));
				currentState = -1;
			}
	        logMessage(String.format("updateStatusIcon lastStatus: "+ lastStatus));
	        logMessage(String.format("updateStatusIcon currentState: "+ currentState));
			v.setImageResource(getStatusIconResource(currentState));
		}
	}

	/**
	 * Shows the given state, except that on a PRIMA64 with "all" selected and partitions that
	 * disagree it shows unknown instead.
	 */
	private void updateStatusIconOnDemand(int value) {
		if(SmsDeviceClient.isPrima64Device() && SmsDeviceClient.isAllPartition() && !SmsDeviceClient.partitionsMatch())
		{
			logMessage(String.format("updateStatusIcon() -1"));
			value = -1;
		}
		logMessage(String.format("updateStatusIconOnDemand()"));
		ImageView v = (ImageView) findViewById(R.id.status_button);
		if (v != null) {
			logMessage(String.format("updateStatusIconOnDemand() v != null"));
			v.setImageResource(getStatusIconResource(value));
		} else {
			logMessage(String.format("updateStatusIconOnDemand() v = null!!!!!!!!!!!"));
		}
	}

	@Override
	public void onFrame(SmsDeviceClient d, int code, int length, String payload) {
		// Every frame's code, length and payload are saved for the current phone before any
		// filtering.
		database.setLastSystemStateCode(SmsDeviceClient.config.phoneNumber, code);
        database.setLastSystemStateLength(SmsDeviceClient.config.phoneNumber, length);
        database.setLastSystemStatePayload(SmsDeviceClient.config.phoneNumber, payload);
        String key;
		String name = database.getNameByPhone(SmsDeviceClient.config.phoneNumber);
		logMessage(String.format("handlePacket()"));
		logMessage(String.format("packet = %s", payload));
		// zone names are reported at codes 381..397, or 1493..1499 on PRIMA64
		int firstCode = 381;
		int codeSpan = 16;
		if (SmsDeviceClient.isPrima64Device()) {
			firstCode = 1493;
			codeSpan = 6;
		}
		// On these devices the payload passes through RotationCipher.rotate before any check
		// below, so the checks and the stored names use the rotated text.
		if(SmsDeviceClient.isHiVersionTwo()){
			payload = RotationCipher.rotate(payload, false);
		}
		// A zone-name frame needs a code in range, a payload of 1 to 16 characters and a length
		// under 16. For example, non-PRIMA64 code 383 is stored as zone3, and PRIMA64 code 1495 is
		// also stored as zone3.
		if (code >= firstCode && code <= firstCode + codeSpan && payload != null && payload.length() >= 1 && payload.length() <= 16 && length < 16) {
    		int j = database.getZoneNamesByPanel(name).size();
			// With fewer than 14 zone names known for this panel, default names for zones 1 to 64
			// are written first, updating the zones that exist and storing the missing ones.
			if(j < 14){
				for (int i = 1; i <= 64; i++) {
					String key_ = MainActivity.zoneKey(i);
					if(database.hasZone(MainActivity.zoneKey(i), name)){
						database.setZonePayload(name, key_, String.format(
								appContext.getString(R.string.default_zone_name_format), i));
					}else{
						database.storeZone(name, SmsDeviceClient.config.phoneNumber, key_, String.format(
								appContext.getString(R.string.default_zone_name_format), i));
					}
				}
			}
			key = MainActivity.zoneKey(code - firstCode + 1);
			prefs.edit().putString(key, payload).apply();
			database.setZonePayload(selectedPanel, key, payload);

			// Refreshes the visible bypass rows only when the bypass fragment has a view.
			if(bypassFragment.getView()!=null)
				bypassFragment.refreshBypass();
		}
		// partition names are reported at codes 1231..1235 on PRIMA64
		if (SmsDeviceClient.isPrima64Device() && code >= 1231 && code <= 1235 && payload != null && payload.length() >= 1 && payload.length() <= 16 && length < 16) {
			// For example, code 1233 is stored as part3.
			key = MainActivity.partKey(code - 1231 + 1);
			prefs.edit().putString(key, payload).apply();
    		int j = database.getPartNamesByPanel(name).size();
			if(j < 8){
				// Parts 1..10 are seeded, as Settings and the background service seed them, so
				// the next frame finds 8 or more and keeps the names learnt before.
				for (int i = 1; i <= 10; i++) {
					String key_ = MainActivity.partKey(i);
					if(database.hasPart(MainActivity.partKey(i), selectedPanel)){
						database.setPartPayload(name, key_, String.format(
								appContext.getString(R.string.default_part_name_format), i));
					}else{
						database.storePart(name, SmsDeviceClient.config.phoneNumber, key_, String.format(
								appContext.getString(R.string.default_part_name_format), i));
					}
				}
			}
			database.setPartPayload(selectedPanel, key, payload);
    		// Rebuilds the partition spinner so the new name shows at once.
    		reinitPartitionSelector();
		}
	}

	// appends the next zone or partition name query to the outgoing packets
	@Override
	public ArrayList packPayloads(ArrayList packets) {
		// PRIMA64 cycles through five queries. For example, once partition query 4 has been asked,
		// the calls send 1493, then 1231 (resetting both counters), 1232, 1233, 1234, and then
		// 1493 again. Because getZoneCount is 0 for PRIMA64, only one zone query fits in each
		// cycle.
		logMessage(String.format("finalizePacket()"));
		int zoneCount = getZoneCount();

		int lastAskedZoneName = prefs.getInt("lastAskedZoneName", 0);
		// The mode value is chosen only by isHiVersionTwo and passed to buildPacketWithValue as it
		// stands.
		int mode = 0x1D;
		if (SmsDeviceClient.isHiVersionTwo())
			mode = 0x7E;
		if (SmsDeviceClient.isPrima64Device()) {
			logMessage(String.format("PRIMA64"));
			int lastAskedPartName = prefs.getInt("lastAskedPartName", 0);
			if (lastAskedPartName < 4) {
				logMessage(String.format("finalizePacket() 1"));
				packets.add(protocol.buildPacketWithValue(mode, lastAskedPartName + 1231));
				prefs.edit().putInt("lastAskedPartName", lastAskedPartName + 1).apply();
				database.setLastAskedPartName(SmsDeviceClient.config.phoneNumber, lastAskedPartName + 1);
			} else {
				// Once the zone counter is past the zone count, it resets to 0, and the partition
				// cycle restarts at 1231 with the counter set to 1.
				if (lastAskedZoneName > zoneCount) {
					logMessage(String.format("finalizePacket() 2"));
					prefs.edit().putInt("lastAskedZoneName", 0).apply();
					database.setLastAskedZoneName(SmsDeviceClient.config.phoneNumber, 0);
					packets.add(protocol.buildPacketWithValue(mode, 1231));
					prefs.edit().putInt("lastAskedPartName", 1).apply();
					database.setLastAskedPartName(SmsDeviceClient.config.phoneNumber, 1);
				} else {
					logMessage(String.format("finalizePacket() 3"));
					packets.add(protocol.buildPacketWithValue(mode, lastAskedZoneName + 1493));
					prefs.edit() .putInt("lastAskedZoneName", lastAskedZoneName + 1).apply();
					database.setLastAskedZoneName(SmsDeviceClient.config.phoneNumber, lastAskedZoneName + 1);
				}
			}

		} else {
			// Other devices ask for zone 381 plus the counter and wrap modulo the zone count. For
			// example, with 16 zones and counter 15, code 396 is sent and 0 is stored.
			if (zoneCount > 0) {
				packets.add(protocol.buildPacketWithValue(mode,
						(lastAskedZoneName + 381)));
				prefs.edit()
						.putInt("lastAskedZoneName",
								(lastAskedZoneName + 1) % zoneCount).apply();
				database.setLastAskedZoneName(SmsDeviceClient.config.phoneNumber, (lastAskedZoneName + 1) % zoneCount);
			}
		}
		return packets;
	}
	/**
	 * Maps states to drawable names: 1 gives status_disarm, 2, 4 and 6 give status_stay_arm, and
	 * 3, 5 and 7 give status_away_arm. Any other value, including -1, 0 and 8, gives icon_unknown.
	 * getIdentifier returns 0 when no drawable has that name.
	 */
	private int getStatusIconResource(int value) 
	{
		logMessage(String.format("getImageResource()"));
		String[] iconList = { null, "disarm", "stay_arm", "away_arm","stay_arm", "away_arm", "stay_arm", "away_arm", null };
		String icon = "icon_unknown";
		if (value >= 0 && value < iconList.length && iconList[value] != null)
			icon = "status_" + iconList[value];

		return getResources().getIdentifier(icon, "drawable", getPackageName());
	}

	@Override
	public void onEvent(SmsDeviceClient d, StatusEvent event) {
        logMessage(String.format("kickStateMachine()"));
        if (debugToasts)
        	Toast.makeText(this, event.toString(), Toast.LENGTH_SHORT).show();
		// Error events stop the wait and save an error code. Their message appears only while the
		// activity is resumed and not finishing.
		switch (event) {
		case FW_TOO_OLD:
			Log.v("devtrace","line="+callerLineNumber());
			stopWaitAnimation();
			database.setError(SmsDeviceClient.config.phoneNumber, errFwTooOld);
			if (!this.isFinishing()	&&resumed)
				showShortMessage(true, getString(R.string.fw_too_old));
			break;
		case UNSUPPORTED_DEVICE:
			Log.v("devtrace","line="+callerLineNumber());
			stopWaitAnimation();
			database.setError(SmsDeviceClient.config.phoneNumber, errUnsupportedDevice);
			if (!this.isFinishing()&&resumed)
				showShortMessage(true, getString(R.string.unsupported_device)
						+ "\n" + SmsDeviceClient.config.idn);
			break;
		case IDN_CAME:
			Log.v("devtrace","line="+callerLineNumber());
			// The idn goes to both prefs and the database. applyBypassVisibility() runs next
			// because the zone count, and so the bypass tab, depends on the idn. The idn has come,
			// so leaving the bypass tab there must not ask for it again.
			prefs.edit().putString("idn", SmsDeviceClient.config.idn).apply();
			database.setIdn(selectedPanel, SmsDeviceClient.config.idn);
			forceReconfigure = false;
			applyBypassVisibility();
			stopWaitAnimation();
			stopConfigTimer();
			// With the idn known, the status request goes out next, under a new 120-second wait. A
			// failure to send is ignored.
			try {
				protocol.requestStatus();
				startWaitTimer(120);
			} catch (Exception e) {
			}
			break;
		case VALID_AUTH_CAME:
			Log.v("devtrace","line="+callerLineNumber());
			stopWaitAnimation();
			// After a valid auth reply, the cached state is wiped and the last command is sent
			// again under a new wait.
			try {
				forgetEverythingButPeer();
				protocol.resendLast();
				startWaitTimer(120);
			} catch (ConfigException e) {
				e.printStackTrace();
			}
			// Auth is saved only after forgetEverythingButPeer(), which removes "Auth". Saving it
			// earlier would erase the key that was just validated.
			prefs.edit().putString("Auth", protocol.getAuthKey()).apply();
			database.setAuth(SmsDeviceClient.config.phoneNumber, protocol.getAuthKey());
			break;
		case STATUS_PACKET_CAME:
		    	Log.v("devtrace","line="+callerLineNumber());
			// The 1000 * 60 * 7 ms expiry is 420000 ms, the same span that restartStatusIconTimer
			// uses, so refreshStatusExpiry and the status timer agree.
			setLastStatus(d.getLastState());
			database.setExpirationTime(SmsDeviceClient.config.phoneNumber,
					System.currentTimeMillis() + 1000 * 60 * 7);
			// The new status may change which partitions are active, so the partition list is
			// rebuilt and the forced-reconfigure dialog is closed.
			reinitPartitionSelector();
			removeForcedReconfigDialog();						
			break;
		case BUSY_PACKET_CAME:
			database.setError(SmsDeviceClient.config.phoneNumber, errBusyPacket);
			if (!this.isFinishing()&&resumed)
			showBusyDialog();
			stopWaitAnimation();
			break;
		default:
		}
	}

	/**
	 * Removes the cached query counters, validIdnIndex, partition states, menu position, zone1 to
	 * zone64, part1 to part4 and the auth key from preferences. It resets the matching database
	 * values for the current phone. The phone number, the idn and the output names are kept.
	 */
	private void forgetEverythingButPeer() 
	{
        logMessage(String.format("forgetEverythingButPeer()"));
        if(prefs.contains("lastAskedZoneName")){
        	prefs.edit().remove("lastAskedZoneName").apply();
        }
        database.setLastAskedZoneName(SmsDeviceClient.config.phoneNumber, 0);
        if(prefs.contains("lastAskedPartName")){
        	prefs.edit().remove("lastAskedPartName").apply();
        }
        database.setLastAskedPartName(SmsDeviceClient.config.phoneNumber, 0);
        if (prefs.contains("validIdnIndex"))
             prefs.edit().remove("validIdnIndex").apply();
        if (prefs.contains("currentState1"))
            prefs.edit().remove("currentState1").apply();
        database.setCurrentState1(SmsDeviceClient.config.phoneNumber, 0);
        if (prefs.contains("currentState2"))
       	 prefs.edit().remove("currentState2").apply();
        database.setCurrentState2(SmsDeviceClient.config.phoneNumber, 0);
        if (prefs.contains("currentState3"))
       	 prefs.edit().remove("currentState3").apply();
        database.setCurrentState3(SmsDeviceClient.config.phoneNumber, 0);
        if (prefs.contains("currentState4"))
       	 prefs.edit().remove("currentState4").apply();
        database.setCurrentState4(SmsDeviceClient.config.phoneNumber, 0);
        if (prefs.contains("menuPartitionIndex"))
          	 prefs.edit().remove("menuPartitionIndex").apply();
        database.setMenuPartitionIndex(SmsDeviceClient.config.phoneNumber, 0);
        for(int i = 1; i <= 64 ; i++)
        {
     		String key = MainActivity.zoneKey(i);
     		if(prefs.contains(key)){
     			prefs.edit().remove(key).apply();
     		}
        }
        for(int i = 1; i <= 4 ; i++)
        {
     		String key = MainActivity.partKey(i);
     		if(prefs.contains(key)){
     			prefs.edit().remove(key).apply();
     		}
    	}
        if (prefs.contains("Auth"))
            prefs.edit().remove("Auth").apply();
        database.setAuth(SmsDeviceClient.config.phoneNumber, null);
	}	

	/**
	 * A zone count of 0 hides the bypass tab and moves to the status tab if bypass was showing.
	 * Otherwise each tagged row above the count is hidden; for example, with 8 zones, rows 9 to 16
	 * are hidden.
	 */
	private void applyBypassVisibility() {
        logMessage(String.format("reapplyIDN()"));
		int c = getZoneCount();
		if (c == 0) {
			if (currentTab == R.id.bt3)
				selectTab(R.id.bt1, false);
			findViewById(R.id.bt3).setVisibility(View.GONE);
		} else {
			findViewById(R.id.bt3).setVisibility(View.VISIBLE);
			ViewGroup bt = (ViewGroup) findViewById(R.id.bypass_tv);
			if (bt != null) {
				for (int i = 0; i < bt.getChildCount(); i++) {
					View bypass_row = bt.getChildAt(i);
					Object vgt = bypass_row.getTag();
					if (vgt != null) {
						if ((Integer) vgt <= c)
							bypass_row.setVisibility(View.VISIBLE);
						else
							bypass_row.setVisibility(View.GONE);
					}
				}
			}

		}
	}

	/**
	 * Not cancellable, with a single OK button. It keeps the screen on until its dismiss or cancel
	 * listener runs.
	 */
	private void showShortMessage(Boolean finish, String message) {
        logMessage(String.format("shortMessage()"));
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new NoOpClickListener(this));
        alertDialog.show();
        Log.v("devtrace","line="+callerLineNumber());
        setKeepScreenOn(true);
        alertDialog.setOnDismissListener(new DialogDismissListener(this));
        alertDialog.setOnCancelListener(new CancelDialogListener(this));
     }

	@Override
	protected void onDestroy() {
		// The SMS receiver and the status, wait and config timers end with the screen.
		if (receiverRegistered)
			unregisterReceiver(smsReceiver);
		receiverRegistered = false;
		for (Timer timer : new Timer[] {statusTimer, waitTimer, configTimer})
			if (timer != null)
				timer.cancel();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		// Clearing resumed stops onEvent from opening dialogs while the activity is in the
		// background.
		resumed = false;
		setKeepScreenOn(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.v("devtrace", "asda");

		logMessage(String.format("onResume()"));
		super.onResume();
		
		resumed = true;
		if (configTimerRunning)
			logMessage(String.format("onResume() init"));
	}

	public static int boolToInt(boolean b) {
		return b ? 1 : 0;
	}

	/**
	 * 420000 ms is 7 minutes.
	 */
	private void restartStatusIconTimer() {
		startStatusIconTimer(420000L);
	}

	/**
	 * Cancels any earlier status timer, so that only one StatusTimerTask is pending, due after
	 * millis.
	 */
	private void startStatusIconTimer(long millis) {
        logMessage(String.format("RestartStatusIconTimer()"));
        if (statusTimer != null) {
                statusTimer.cancel();
                statusTimer.purge();
        }
        statusTimer = new Timer();
        statusTimer.schedule(new StatusTimerTask(this), millis
                        );
	}

	void logMessage(String message) {
		Log.w(this.getClass().getName(), message);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// The flag is reset for each event. The gesture detector sees every touch first, and a
		// recognised swipe stops the event before it reaches the child views.
		touchConsumed = false;
		gestureDetector.onTouchEvent(ev);
	    if (touchConsumed)
	        return true; // no need to propagate to children
	    return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The activity claims every touch that reaches it.
		return true;
	}
	@Override
	public boolean onDown(MotionEvent arg0) {
		return true;
	}
	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return true;
	}
	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return true;
	}
	@Override
	public void onLongPress(MotionEvent arg0) {
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		// dx is the start minus the end, so a swipe to the left is positive. For example, x going
		// from 400 to 200 gives dx = 200.
		float dx = e1.getX()-e2.getX();
		float dy = e1.getY()-e2.getY();
		
		// horizontal swipe switches tabs
		if(Math.abs(dx)>100&&Math.abs(dy)<100)
		{
			cycleTab(dx>0);
			touchConsumed = true;
		}
		
		return true;
	}

	private void registerSmsReceiver() {
		smsReceiver = new SmsReceiver();
		// Priority 200 places this receiver ahead of lower-priority receivers of the ordered SMS
		// broadcast. The BROADCAST_SMS permission limits senders to those that hold it.
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(200);
		registerReceiver(smsReceiver, filter, android.Manifest.permission.BROADCAST_SMS, null);
		receiverRegistered = true;
	}

	/**
	 * Status tab view. It shows the activity's current status icon, resumes the spinner when the
	 * "running" argument is true and adds touch listeners to the action buttons. It casts its host
	 * to MainActivity.
	 */
	public static class StatusFragment extends
			android.support.v4.app.Fragment {
		
		boolean isRunning=false;

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {

			// A missing key, or a false value, both leave isRunning false.
			if (getArguments() != null) {
				isRunning = getArguments().containsKey("running");
				if (isRunning)
					isRunning = getArguments().getBoolean("running");
			}
			View v = inflater.inflate(R.layout.fragment_main, container,false);
			ImageView view = (ImageView) v.findViewById(R.id.status_button);
			if (view != null) {
				int resid = ((MainActivity)getActivity()).getStatusIconResource(((MainActivity)getActivity()).lastStatus==null?-1: ((MainActivity)getActivity()).lastStatus.currentPartitionValue());
				view.setImageResource(resid);
			}
			if (isRunning) {
				Animation animation = AnimationUtils.loadAnimation(appContext,R.anim.progress);
				animation.setDuration(1200);
				animation.setInterpolator(new StatusStepInterpolator(this));
				if (v.findViewById(R.id.wait) != null)
					v.findViewById(R.id.wait).startAnimation(animation);
			}
			
			setPanelTouchListeners(v);
			
			return v;
		}

		private void setPanelTouchListeners(View v) {
	    	int[] buttons;
	    	buttons = new int[] { R.id.btnAwayArm,
			R.id.btnDisarm, R.id.btnStayArm,R.id.btnStatus,R.id.status_button};
			        for ( int i = 0; i < buttons.length; i++) {
			        	v.findViewById(buttons[i]).setOnTouchListener(new HapticTouchListener(this));
			        }
		}
	}

		/**
		 * Outputs tab view. It builds four rows tagged 1 to 4 and draws their on/off highlights.
		 * The names come from getOutputName through the static context.
		 */
		public static class OutputsFragment extends
		android.support.v4.app.Fragment {
	
	private boolean isRunning=false;
	ArrayList <View> outputRows = new ArrayList <View>();

		@Override
		public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
		{
		if (getArguments() != null) {
			isRunning = getArguments().containsKey("running");
				if (isRunning)
					isRunning = getArguments().getBoolean("running");
			}
		outputRows.clear();
		
		final View v = inflater.inflate(R.layout.fragment_outputs, container,false);
		TableLayout table = ((TableLayout)v.findViewById(R.id.outputs_tv));
        
        for (int i = 1; i <= 4; i++)
		{
        	LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	View layout = inflater2.inflate(R.layout.output_row, table, false);
		    layout.setTag(Integer.valueOf(i));
        	layout.findViewById(R.id.on_icon).setTag(Integer.valueOf(i));
        	layout.findViewById(R.id.off_icon).setTag(Integer.valueOf(i));
		 	table.addView(layout);
        	outputRows.add(layout);
		}
        
        updateOutputNames(v);
        
    	// When the status has expired, no highlight is drawn, even if an older status is still
    	// held.
    	if(noTimeLeft){
    		clearOutputHighlights();
		}else{
    		updateOutputHighlights();
		}
		
		if (isRunning) {
			Animation animation = AnimationUtils.loadAnimation(appContext,R.anim.progress);
			animation.setDuration(1200);
			animation.setInterpolator(new OutputsStepInterpolator(this));
			if (v.findViewById(R.id.wait_outputs) != null)
				v.findViewById(R.id.wait_outputs).startAnimation(animation);
		}
		
		setOutputTouchListeners(v);
		
		return v;
		}

		// highlights on/off per output from the last status, or from the stored states when none
		private void updateOutputHighlights() {
			// With a status, each row follows status.isOutputOn. Without one, the stored A to D
			// states are used, and each row gets exactly one highlight: on when the stored value
			// is 1, otherwise off.
			SystemState status = ((MainActivity) getActivity()).lastStatus;
			PanelDatabase db = ((MainActivity) getActivity()).database;
			logMessage("getOutputState ls " + status);
			for (View view : outputRows) {
				int off;
				int on;
				int index = ((Integer) view.getTag()).intValue() - 1;
				if (status != null) {
					if (status.isOutputOn(index)) {
						logMessage("getOutputState true" + status.isOutputOn(index));
						off = 0;
						on = 1;
					} else {
						logMessage("getOutputState false " + status.isOutputOn(index));
						off = 1;
						on = 0;
					}
				} else {
					if (index == 0) {
						if (db.getOutputAState(SmsDeviceClient.config.phoneNumber) == 1) {
							off = 0;
							on = 1;
						} else {
							off = 1;
							on = 0;
						}
					} else {
						off = 0;
						on = 0;
					}
					if (index == 1) {
						if (db.getOutputBState(SmsDeviceClient.config.phoneNumber) == 1) {
							on = 1;
						} else {
							off = 1;
						}
					}
					if (index == 2) {
						if (db.getOutputCState(SmsDeviceClient.config.phoneNumber) == 1) {
							on = 1;
						} else {
							off = 1;
						}
					}
					if (index == 3) {
						if (db.getOutputDState(SmsDeviceClient.config.phoneNumber) == 1) {
							on = 1;
						} else {
							off = 1;
						}
					}
				}
				view.findViewById(R.id.on_highlight).setVisibility(on == 0 ? View.INVISIBLE : View.VISIBLE);
				view.findViewById(R.id.off_highlight).setVisibility(off == 0 ? View.INVISIBLE : View.VISIBLE);
			}
		}
	
		/**
		 * Hides both highlights on every row.
		 */
		final void clearOutputHighlights() {
			SystemState status = ((MainActivity) getActivity()).lastStatus;
			PanelDatabase db = ((MainActivity) getActivity()).database;
			logMessage("getOutputState ls " + status);
			for (View view : outputRows) {
				view.findViewById(R.id.on_highlight).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.off_highlight).setVisibility(View.INVISIBLE);
			}
		}
	
		/**
		 * Every row's on and off touch areas get their own haptic listener.
		 */
		private void setOutputTouchListeners(View v) {
	    	int[] buttons; 
	    	for (View view : outputRows){
			    	buttons = new int[] { R.id.on_out,
					R.id.off_out };
			        for ( int i = 0; i < buttons.length; i++) {
			        	view.findViewById(buttons[i]).setOnTouchListener(new OutputsHapticTouchListener(this));
			        }
	        }
		}

		private void logMessage(String message) {
			Log.w(this.getClass().getName(), message);
		}

		public void updateOutputNames(View v) {
			// Rows are in tag order, so i runs from 0 to 3 and matches getOutputName's range.
			int i=0;
			for (View view : outputRows){
						((TextView) view.findViewById(R.id.out_name)).setText(getOutputName(i));
						i++;
	        }
			
		}

		public void refreshOutputs()
		{
			updateOutputNames(getView());
		}
	}
	
	/**
	 * Reused for every visit to the bypass tab; onFrame and selectTab reach it through this field.
	 */
	private BypassFragment bypassFragment = new BypassFragment();
	/**
	 * Bypass tab view, with one row for each zone from 1 to getZoneCount. Each row is tagged with
	 * its zone number and labelled by getBypassName.
	 */
	public static class BypassFragment extends android.support.v4.app.Fragment {
		ArrayList <View> bypassRows = new ArrayList <View>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		bypassRows.clear();
			
		View v = inflater.inflate(R.layout.fragment_bypass, container,false);
		TableLayout bt = (TableLayout) v.findViewById(R.id.bypass_tv);
		// getZoneCount is 0 for PRIMA64, so no rows are built for that device.
		for (int i = 1; i <= getZoneCount(); i++) {

			LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View v2 = inflater2.inflate(R.layout.bypass_row, bt, false);
			((TextView) v2.findViewById(R.id.bypass_text)).setText(getBypassName(i));
			v2.setTag(Integer.valueOf(i));
			bt.addView(v2);
			bypassRows.add(v2);
		}
			return v;
		}
		
		public void refreshBypass()
		{
			updateBypassNames(getView());
		}
		private void updateBypassNames(View v) 
		{
			// Starts at 1 to match the row tags, because getBypassName takes 1-based zone numbers.
			int i = 1;
			for (View view : bypassRows){
				((TextView) view.findViewById(R.id.bypass_text)).setText(getBypassName(i));
				i++;
			}
		}
	}

	/**
	 * Action staged by the arm, disarm, status and output handlers, and run when confirm_output is
	 * tapped. It is null when nothing is staged.
	 */
	private Callable<Void> pendingConfirmAction = null;
	private boolean animationsPaused = false;
	private GestureDetector gestureDetector;
	boolean touchConsumed = false;
	/**
	 * When set, onClick and onEvent show debug toasts.
	 */
	private boolean debugToasts = false;
	int pendingOutput = -1;
	boolean pendingOutputState = false;
	OutputsFragment outputsFragment = new OutputsFragment();
	/**
	 * 1-based zone waiting for bypass confirmation, or -1 when none is waiting.
	 */
	private Integer pendingBypassZone = -1;
	/**
	 * Tracks whether the SMS receiver is registered, so onDestroy unregisters it only when it is.
	 */
	private boolean receiverRegistered = false;
	private boolean activityResultReceived = false;
	private boolean reconfigureRequested = false;
	

	// handles panel replies; SMS from other known panels is parsed by the background service
	class SmsReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Only messages from phone numbers stored as panels are handled. Messages from another
			// known panel go to backgroundSmsParserService with the "Peer" and "body" extras, and
			// the current panel's messages go to the client. If any message is consumed,
			// abortBroadcast stops lower-priority receivers from getting this ordered broadcast.
			// Messages from unknown numbers are left alone.
			boolean consume = false;

			for (SmsMessage msg : protocol.parsePdus(intent)) 

			{
				String peer = msg.getOriginatingAddress();
				logMessage("originatingAddress: " + peer);
				logMessage("smp.cfg.peer: " + SmsDeviceClient.config.phoneNumber);
				if (database.hasPanelByPhone(peer)) 
				{
					logMessage("peer exists in database.");
					if (!peer.equalsIgnoreCase(SmsDeviceClient.config.phoneNumber)) 
					{
						logMessage("different peer. Initiating background parsing process..");
						Intent backgroundServiceIntent = new Intent(appContext,backgroundSmsParserService.class);
						backgroundServiceIntent.putExtra("Peer", peer);
						backgroundServiceIntent.putExtra("body", msg.getMessageBody());
						startService(backgroundServiceIntent);
						consume = true;

					} else 
					{
							logMessage("same peer\nInitiating parsing on UI thread.. ");
							// The client's return value decides whether its own panel's reply is
							// consumed.
							if (protocol.onSmsReceived(msg)) 
								consume = true;
					}

				}

			}

			if (consume) 
			{
				abortBroadcast();
			}

		}

	}
}
