/*
 * Processes one incoming SMS per intent from a panel's phone number in the background.
 * onHandleIntent loads the sender's panel name, partition index and saved state from PanelDatabase
 * into a fresh SmsProtocol. If the text contains "ERROR", it wipes the sender's stored names and
 * auth and sends an "(idn?)" query; otherwise it registers this service as the protocol's listener
 * and hands the text to processSms. Through the listener callbacks, onPacketReceived stores
 * received zone and partition names, packPayloads adds the next name query to the list it is
 * given, and onStatusChanged records errors, IDN, auth and partition state. The static protocol,
 * the partition index and SmsProtocol.config are shared by these calls.
 */
package pl.pelmebex.PrimaGO;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.pelmebex.PRiMAgo.R;

public class backgroundSmsParserService extends IntentService implements SmsProtocol.PacketListener {
    /**
     * Static, and replaced by a new SmsProtocol on every handled intent, so per-instance protocol
     * state does not carry over between messages; settings in the static SmsProtocol.config do.
     */
    static SmsProtocol protocol;
    protected PanelDatabase database;
    /**
     * Menu partition index for the current peer, kept within 0 to 4 by setPartition.
     */
    protected static int partition;
    /**
     * Set true when processSms returns true; nothing here sets it back to false.
     */
    boolean packetHandled = false;
    protected String peer;
    protected String messageBody;
    protected String panelName;
    public SmsProtocol.SystemState status;
    /**
     * Gates the verbose event log in onStatusChanged, which is also the only user of logTag.
     */
    private boolean debug = false;
    private Context context;
    private String logTag = "ReckosDSGN";

    public backgroundSmsParserService() {
        super(backgroundSmsParserService.class.getName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        context = getApplicationContext();
        database = PanelDatabase.getInstance(this.getApplicationContext());
        // The intent carries the sender's number in "Peer" and the SMS text in "body"; every
        // database lookup below is keyed by one of them.
        peer = intent.getStringExtra("Peer");
        messageBody = intent.getStringExtra("body");
        log("onHandleIntent msgBODY: " + messageBody);
        log("onHandleIntent peer: " + peer);

        panelName = database.getNameByPhone(peer);
        partition = database.getMenuPartitionIndex(peer);
        // The new protocol gets the context and the sender's number before either branch, since
        // both branches send or parse through it.
        protocol = new SmsProtocol();
        protocol.setContext(getApplicationContext());
        protocol.setPhoneNumber(peer);
        // Any body containing "ERROR" resets the stored panel data and asks for identification
        // instead of parsing the message.
        if (messageBody.contains("ERROR")) {
            log("error");
            forgetEverythingButPeer();
            log("QueryIDN");
            queryIdn();
        } else {
            // The stored auth, IDN and four saved partition states are loaded before processing,
            // so the protocol works from the last known panel state. The listener is set before
            // loadLastMessage and processSms so that any callback they make reaches this service.
            protocol.setAuthPayload(database.getAuth(peer));
            SmsProtocol.config.idn = database.getIdnByPhone(peer);
            SmsProtocol.setPartitionStatuses(
                    database.getCurrentState1ByPhone(peer),
                    database.getCurrentState2ByPhone(peer),
                    database.getCurrentState3ByPhone(peer),
                    database.getCurrentState4ByPhone(peer));

            setPartition(partition);
            protocol.setListener(this);
            protocol.loadLastMessage();

            if (protocol.processSms(peer, messageBody, database)) packetHandled = true;
        }

    }

    public static void setPartition(int newPart) {
        // Out-of-range values fall back to 0: setPartition(5) and setPartition(-1) store 0, while
        // setPartition(3) stores 3.
        partition = (newPart < 0 || newPart > 4) ? 0 : newPart;
    }


    /**
     * Returns 0 for Prima64, 16 while no IDN is known, and otherwise the zone count of the IDN's
     * model.
     */
    static int getZoneCount() {
        if (SmsProtocol.isPrima64()) {
            return 0;
        }

        // No IDN known yet: assume a 16-zone panel.
        if (SmsProtocol.config.idn == null) {
            return 16;
        }

        return SmsProtocol.zoneCountOf(SmsProtocol.config.idn);
    }


    @Override
    public void onPacketReceived(SmsProtocol protocol, int packetType, int length, String packet) {
        // The raw packet type, length and text are stored for the sender before any name handling.
        database.setLastSystemStateCode(SmsProtocol.config.senderNumber, packetType);
        database.setLastSystemStateLength(SmsProtocol.config.senderNumber, length);
        database.setLastSystemStatePayload(SmsProtocol.config.senderNumber, packet);

        final String panel = database.getNameByPhone(SmsProtocol.config.senderNumber);

        log(String.format("handlePacket()"));
        log(String.format("packet = %s", packet));
        // Zone name replies are recognized by type: 0x5d5 to 0x5db on Prima64 and 0x17d to 0x18d
        // otherwise, both ends inclusive. The text must have 1 to 16 characters and the length
        // field must be under 16.
        int zoneNamePivot = SmsProtocol.isPrima64() ? 0x5d5 : 0x17d;
        int zoneAmount = SmsProtocol.isPrima64() ? 6 : 16;
        if (packetType >= zoneNamePivot &&
                packetType <= zoneNamePivot + zoneAmount && packet != null && packet.length() >= 1 &&
                packet.length() <= 16 && length < 16) {
            // With fewer than 14 stored zone names, defaults are first written for zone1 to
            // zone64, so the received name lands among a full set.
            if (database.getZoneNamesByPanel(panel).size() < 14) {
                // fill in default names for all zones
                for (int i = 1; i <= 64; i++) {
                    final String key = MainActivity.zoneKey(i);
                    if (database.hasZone(MainActivity.zoneKey(i), panel)) {
                        //update
                        database.setZonePayload(panel, key,
                                String.format(getString(R.string.default_zone_name_format), i));
                    } else {
                        database.storeZone(panel, SmsProtocol.config.senderNumber, key,
                                String.format(getString(R.string.default_zone_name_format), i));
                    }
                }
            }
            // The offset from the pivot picks the zone: type 0x17d gives zone1 and 0x180 gives
            // zone4.
            final String key = zoneKey(packetType - zoneNamePivot + 1);
            database.setZonePayload(panel, key, packet);
        }
        // Partition names are accepted only on Prima64, for types 0x4cf to 0x4d3 inclusive; for
        // example, 0x4d0 becomes part2.
        int partitionNamePivot = 0x4cf;
        if (SmsProtocol.isPrima64() && packetType >= partitionNamePivot &&
                packetType <= partitionNamePivot + 4 &&
                packet != null && packet.length() >= 1 &&
                packet.length() <= 16 && length < 16) {
            final String key = partKey(packetType - partitionNamePivot + 1);

            // With fewer than 8 stored part names, part1 to part10 get default names before the
            // received one is written.
            if (database.getPartNamesByPanel(panel).size() < 8) {
                for (int i = 1; i <= 10; i++) {
                    String temp = MainActivity.partKey(i);

                    if (database.hasPart(MainActivity.partKey(i), panel)) {
                        //update
                        database.setPartPayload(panel, temp,
                                String.format(getString(R.string.default_part_name_format), i));
                    } else {
                        // first time
                        database.storePart(panel, SmsProtocol.config.senderNumber, temp,
                                String.format(getString(R.string.default_part_name_format), i));
                    }
                }
            }

            database.setPartPayload(panel, key, packet);
            // The partition list is rebuilt after a partition name changes.
            reinitListPartSelector();
        }

    }

    @Override
    public ArrayList packPayloads(ArrayList output) {
        final int zoneCount = getZoneCount();
        int lastZone = database.getLastAskedZoneName(panelName);
        // On Prima64 getZoneCount returns 0. Starting with both counters at 0, successive calls
        // send 0x4cf, 0x4d0, 0x4d1 and 0x4d2, then the single zone query 0x5d5. With lastZone now
        // 1, the next call resets the zone counter and restarts at 0x4cf with the part counter at
        // 1, so the five queries repeat.
        if (SmsProtocol.isPrima64()) {
            final int lastPartition = database.getLastAskedPartName(panelName);

            if (lastPartition < 4) {
                // ask for next partition
                output.add(protocol.buildNumericPacket(0x1d, lastPartition + 0x4cf));
                database.setLastAskedPartName(SmsProtocol.config.senderNumber, lastPartition + 1);
            } else {
                // ask for the zone name(s)
                if (lastZone > zoneCount) {
                    // finished asking on the last run
                    database.setLastAskedZoneName(SmsProtocol.config.senderNumber, 0);
                    // ask for the 1st partition again
                    output.add(protocol.buildNumericPacket(0x1d, 0x4cf));
                    database.setLastAskedPartName(SmsProtocol.config.senderNumber, 1);
                } else {
                    output.add(protocol.buildNumericPacket(0x1d, lastZone + 0x5d5));
                    database.setLastAskedZoneName(SmsProtocol.config.senderNumber, lastZone + 1);
                }
            }
        } else {
            // The zoneCount check keeps the modulo below from dividing by zero. With 16 zones,
            // lastZone 15 sends 0x18c and wraps the counter to 0.
            if (zoneCount > 0) {
                output.add(protocol.buildNumericPacket(0x1d, lastZone + 0x17d));
                lastZone++;
                lastZone %= zoneCount;
                database.setLastAskedZoneName(SmsProtocol.config.senderNumber, lastZone);
            }
        }
        return output;
    }


    /**
     * Error events are stored as the panel's error using the MainActivity error codes.
     */
    @Override
    public void onStatusChanged(SmsProtocol sender, SmsProtocol.EventType event) {
        if (debug)
            Log.v(logTag, "Event: " + event.toString());

        // Events not named in this switch are ignored.
        switch (event) {
            // Each error event overwrites the panel's stored error code, keyed by the sender's
            // number.
            case FW_TOO_OLD:
                database.setError(peer, MainActivity.errFwTooOld);
                break;
            case UNSUPPORTED_DEVICE:
                database.setError(peer, MainActivity.errUnsupportedDevice);
                break;
            case IDN_CAME:
                // The IDN is saved under the panel name rather than the phone, and a status
                // request follows; a failing send is only logged.
                database.setIdn(panelName, SmsProtocol.config.idn);
                try {
                    protocol.sendStatusRequest();
                } catch (Exception e1) {
                    log("backSMP.sendQueryStatus() Exception " + e1);
                }
                break;
            case VALID_AUTH_CAME:
                try {
                    // Zones, parts and auth are wiped before the last message is resent, and the
                    // new key is stored only afterwards; if the order were swapped, the wipe's
                    // null auth would overwrite the fresh key.
                    forgetEverythingButPeer();
                    protocol.resendLastMessage();
                } catch (SmsProtocol.NotConfiguredException e) {
                    e.printStackTrace();
                }
                database.setAuth(protocol.getPhoneNumber(), protocol.getAuthKey());
                break;
            case STATUS_PACKET_CAME:
                status = sender.getSystemState();
                saveCurrentState(database);
                // A status packet refreshes the stored state, sets its expiry 420000 ms (7
                // minutes) from now and rebuilds the partition list.
                database.setExpirationTime(SmsProtocol.config.senderNumber, System.currentTimeMillis() + 420000);
                reinitListPartSelector();
                break;
            case BUSY_PACKET_CAME:
                database.setError(peer, MainActivity.errBusyPacket);
                break;
        }
    }

    /**
     * The partition status is stored as a decimal string only when a status has arrived. The -1
     * set for Prima64 with all partitions selected and inconsistent partition states changes only
     * the value logged afterwards.
     */
    public void saveCurrentState(PanelDatabase database){
        int currentState = -1;

        if (status != null) {
            currentState = status.getPartitionStatus();
            database.setState(SmsProtocol.config.senderNumber, currentState + "");
        }

        if (SmsProtocol.isPrima64() && SmsProtocol.isAllPartitions() && !SmsProtocol.hasConsistentPartitions()) {
            currentState = -1;
        }
        log("bkg currentState: " + currentState);

    }
    /**
     * A partition counts as active when its status is non-zero; with more than one active, the
     * "all partitions" entry goes first. For example, partitions 1 and 3 active give [all, name 1,
     * name 3], and only partition 2 active gives [name 2].
     */
    private void reinitListPartSelector() {

        log(String.format("reinitListPartSelector()"));
        int activeCount = 0;

        java.util.List<String> aparts = new ArrayList<>();
        if (SmsProtocol.getPartitionStatus(SmsProtocol.Partition.PARTITION_1) != 0) {
            log(String.format("part 1 active"));
            activeCount += 1;
        }
        if (SmsProtocol.getPartitionStatus(SmsProtocol.Partition.PARTITION_2) != 0) {
            log(String.format("part 2 active"));
            activeCount += 1;
        }
        if (SmsProtocol.getPartitionStatus(SmsProtocol.Partition.PARTITION_3) != 0) {
            log(String.format("part 3 active"));
            activeCount += 1;
        }
        if (SmsProtocol.getPartitionStatus(SmsProtocol.Partition.PARTITION_4) != 0) {
            log(String.format("part 4 active"));
            activeCount += 1;
        }
        if (activeCount > 1) {
            aparts.add(getApplicationContext().getString(R.string.all_partitions));
        }
        if (SmsProtocol.getPartitionStatus(SmsProtocol.Partition.PARTITION_1) != 0) {
            aparts.add(MainActivity.getPartitionName(1));
        }
        if (SmsProtocol.getPartitionStatus(SmsProtocol.Partition.PARTITION_2) != 0) {
            aparts.add(MainActivity.getPartitionName(2));
        }
        if (SmsProtocol.getPartitionStatus(SmsProtocol.Partition.PARTITION_3) != 0) {
            aparts.add(MainActivity.getPartitionName(3));
        }
        if (SmsProtocol.getPartitionStatus(SmsProtocol.Partition.PARTITION_4) != 0) {
            aparts.add(MainActivity.getPartitionName(4));
        }
    }

    /**
     * The identification query is sent only when a sender number is configured; any exception from
     * sending is caught and ignored.
     */
    public void queryIdn() {
        try {
            if (SmsProtocol.config.senderNumber != null)
                protocol.sendSms("(idn?)");
        } catch (Exception e) {

        }
    }

    /**
     * Works on SmsProtocol.config.senderNumber rather than peer. It resets the zone, part and menu
     * counters to 0, deletes every zone and part name stored for that number and sets its auth to
     * null.
     */
    private void forgetEverythingButPeer() {
        log(String.format("forgetEverythingButPeer()"));

        List<String> arrayZones;
        List<String> arrayParts;
        database.setLastAskedZoneName(SmsProtocol.config.senderNumber, 0);
        database.setLastAskedPartName(SmsProtocol.config.senderNumber, 0);
        database.setMenuPartitionIndex(SmsProtocol.config.senderNumber, 0);

        //delete old phone number data in the database
        arrayZones = database.getZoneNamesByPhone(SmsProtocol.config.senderNumber);
        int arsize_zones = arrayZones.size();
        if (arsize_zones > 0) for (int i = 0; i < arsize_zones; i++) {
            database.deleteZone(arrayZones.get(i), SmsProtocol.config.senderNumber);
            log("zone name: " + i + " " + arrayZones.get(i));
        }

        arrayParts = database.getPartNamesByPhone(SmsProtocol.config.senderNumber);
        int arsize_parts = arrayParts.size();
        if (arsize_parts > 0) for (int i = 0; i < arsize_parts; i++) {
            database.deletePart(arrayParts.get(i), SmsProtocol.config.senderNumber);
            log("part name: " + i + " " + arrayParts.get(i));
        }

        database.setAuth(SmsProtocol.config.senderNumber, null);
    }

    /**
     * zoneKey(3) gives "zone3" and partKey(3) gives "part3", the keys onPacketReceived writes
     * received names under.
     */
    private static String zoneKey(int number) {
        return String.format("zone%d", number);
    }

    private static String partKey(int number) {
        return String.format("part%d", number);
    }

    /**
     * Logs at warning level with the class name as tag, regardless of the debug flag.
     */
    private void log(String foo) {
        Log.w(this.getClass().getName(), foo);
    }
}
