/*
 * Talks to an alarm panel over plain SMS. Outgoing commands are built as hex-coded packets, placed
 * after the stored auth packet, checksummed, wrapped in parentheses and sent to the configured
 * phone number. Incoming SMS from that number are handled in one of three ways: an IDN reply is
 * checked against the model prefixes and minimum firmware, a busy reply raises an event, and
 * anything else is scanned for parenthesised frames that parseFrame verifies and dispatches.
 * Status frames are decoded by SystemState into flags and partition states, which are held in
 * static fields and copied to PanelDatabase and SharedPreferences. Config, context, store, the
 * partition states and lastState are static, so every instance shares them. setContext,
 * setListener, a phone number and an IDN must all be in place before commands or status frames are
 * handled.
 */
package pl.pelmebex.PrimaGO;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Klient sterowania przez SMS. Odbiera ramki i zdarzenia urządzenia,
 * buduje payload SMS-a i przekazuje je do wysyłki smsManager.sendTextMessage().
 */
public class SmsDeviceClient {
    /**
     * Assigned only inside the SystemState constructor, so it stays null until the first status
     * frame has been decoded.
     */
    static PanelDatabase store;

    // Stan (zajetych) partii:
    private static Partition partition = Partition.PARTITION_1;
    /**
     * Raw 4-bit state per partition from the last decoded status frame, where 0 means the
     * partition reports nothing. Non-Prima64 panels only fill partitionState1, and the other three
     * are reset to 0.
     */
    static int partitionState1 = 0;
    static int partitionState2 = 0;
    static int partitionState3 = 0;
    static int partitionState4 = 0;

    /**
     * Matched with startsWith against the IDN, trailing spaces included. Each index links a prefix
     * to the same slot in maxVersionHi and minVersion.
     */
    private final static String modelPrefixes[] = {
            "PRIMA6   ",
            "PRIMA16 ",
            "GSM8    ",
            "PRIMA64  "
    };
    /**
     * Per-model firmware thresholds. A panel passes when its major part is greater than
     * maxVersionHi, or equal to it with a minor part of at least minVersion. The minor part is
     * parsed as decimal, so 0x132 requires 306 or more.
     */
    private final static int maxVersionHi[] = {1,1,1,1};
    private final static int minVersion[] = {0x132, 0x174, 0x12C, 0x12E};

    /**
     * Static so that SystemState can reach it. It must be set through setContext before any status
     * frame is decoded, because SystemState uses it for SharedPreferences and PanelDatabase.
     */
    static Context context;

    public static void setPartitionStates(int partitionState1, int partitionState2, int partitionState3, int partitionState4) {
        SmsDeviceClient.partitionState1 = partitionState1;
        SmsDeviceClient.partitionState2 = partitionState2;
        SmsDeviceClient.partitionState3 = partitionState3;
        SmsDeviceClient.partitionState4 = partitionState4;
    }

    /**
     * Kontroluje, czy partitionState1-4 - te ktore sa rozne od 0 - sa rowne sobie.
     */
    public static boolean partitionsMatch() {
        // x becomes the first non-zero state in the order 1 to 4. Partitions whose state is 0 are
        // ignored, and every other one must equal x. Examples: 0,3,3,0 gives true, 3,0,5,0 gives
        // false, and all zeros gives true.
        int x = 0;
        if(partitionState1 != 0) x = partitionState1;
        if(x==0 && partitionState2 != 0) x = partitionState2;
        if(x==0 && partitionState3 != 0) x = partitionState3;
        if(x==0 && partitionState4 != 0) x = partitionState4;

        return ((partitionState1 == 0) || x == partitionState1) &&
                ((partitionState2 == 0) || x == partitionState2) &&
                ((partitionState3 == 0) || x == partitionState3) &&
                ((partitionState4 == 0) || x == partitionState4);
    }

    public static Partition getPartition() {
        return partition;
    }

    public static void setPartition(Partition partition) {
        // Stores the partition used by later arm, disarm, output and state lookups. The log line
        // below only records its name, and no enum constant reaches the default branch.
        SmsDeviceClient.partition = partition;
        switch (partition)
        {
            case PARTITION_1:
                logWarning(String.format("PARTITION_1"));
                break;
            case PARTITION_2:
                logWarning(String.format("PARTITION_2"));
                break;
            case PARTITION_3:
                logWarning(String.format("PARTITION_3"));
                break;
            case PARTITION_4:
                logWarning(String.format("PARTITION_4"));
                break;
            case PARTITION_ALL:
                logWarning(String.format("PARTITION_ALL"));
                break;
            default:
                logWarning(String.format("ERROR PARTITION"));
                break;
        }
    }

    /**
     * Zwraca czy partia przylaczona (stan aktywny).
     * @return 1 gdy stan partii jest rozny od 0, inaczej 0
     */
    public static int partitionStateOf(Partition partition) {
        // PARTITION_ALL is not listed, so it lands in the default branch and reports partition 1.
        // The return reduces the raw 4-bit state to 0 or 1.
        int partitionState = 0;
        switch (partition) {
            case PARTITION_1:
            default:
                partitionState = partitionState1;
                break;
            case PARTITION_2:
                partitionState = partitionState2;
                break;
            case PARTITION_3:
                partitionState = partitionState3;
                break;
            case PARTITION_4:
                partitionState = partitionState4;
                break;
        }

        return partitionState!=0?1:0;
    }

    static boolean isAllPartition() {
        return getPartition() == Partition.PARTITION_ALL;

    }

    /**
     * Only the first two prefixes map to a zone count (6 and 16), so any other IDN, GSM8 and
     * PRIMA64 included, gives 0. A null idn throws.
     */
    int zoneCountOf(String idn) {
        int zoneCount = 0;

        if (idn.startsWith(modelPrefixes[0])) {
            zoneCount = 6;
        } else if (idn.startsWith(modelPrefixes[1])) {
            zoneCount = 16;
        }

        return zoneCount;
    }

    public enum Partition {
        PARTITION_1, PARTITION_2, PARTITION_3, PARTITION_4, PARTITION_ALL
    };

    public void setContext(Context context_) {
        context = context_;
    }

    /**
     * Reads the two decimal digits that start 11 characters before the end of the IDN, the same
     * major-version slice onSmsReceived checks. A value of 2 makes the device count as Prima64.
     * IDNs shorter than 11 characters, or with non-digits in that slice, give false.
     */
    public static boolean isHiVersionTwo() {
        if (!(config.idn == null || config.idn.length() < 11)) {
            try {
                if (Integer.parseInt(config.idn.substring(config.idn.length() - 11, config.idn.length() - 11 + 2), 10) == 2) {
                    return true;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Selects the layout for both command codes and status decoding. It returns true for a PRIMA64
     * prefix or a major version of 2, and false while no IDN is known.
     */
    public static boolean isPrima64Device() {
        if (config.idn != null) {
            if(config.idn.startsWith(modelPrefixes[3])) {
                return true;
            }else
            if(isHiVersionTwo()) {
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Delivered through Listener.onEvent. The IDN path fires IDN_CAME, FW_TOO_OLD or
     * UNSUPPORTED_DEVICE, and parseFrame fires VALID_AUTH_CAME and STATUS_PACKET_CAME.
     */
    public enum StatusEvent {
        VALID_AUTH_CAME, STATUS_PACKET_CAME, IDN_CAME, CONTINUE_RECONFIG, TIMEOUT,
        FW_TOO_OLD, UNSUPPORTED_DEVICE, BUSY_PACKET_CAME, ACCESS_DENY,ERROR_CAME
    };


    /**
     * onFrame receives every checked frame whose type is neither 0x56 nor 0x57. packPayloads turns
     * the packet list from send into the strings that buildPayload joins. A listener must be set
     * before sending or receiving, because it is called without a null check.
     */
    interface Listener {
        public void		onFrame(SmsDeviceClient client, int packetType, int length, String value);
        public ArrayList packPayloads(ArrayList entries);
        public void		onEvent(SmsDeviceClient client, StatusEvent what);
    }

    /**
     * authKey holds a complete 0x57 packet (type, length, key) in the layout that setAuthKey
     * builds, and buildPayload puts it in front of every command. checkConfig refuses to send
     * while idn or phoneNumber is null.
     */
    static public class Config {
        public String	phoneNumber	= null;
        public String	idn			= null;
        public String authKey		= "0570801234567";

        Config() {
        }
    }

    /**
     * Static, so constructing a second client replaces the configuration that every instance and
     * SystemState see.
     */
    static Config	config;
    /**
     * The last object given to send, reused by resendLast.
     */
    private Object			lastMessage;
    Listener				listener;

    SmsDeviceClient() {
        config = new SmsDeviceClient.Config();
    }

    /**
     * Set by parseFrame for each accepted status frame and shared by all instances.
     */
    public static SystemState lastState = null;

    public SystemState getLastState() {
        return lastState;
    }

    /**
     * Decoded status frame. The constructor consumes payload from its lowest bit upward, so the
     * order of the readBits and readBit calls defines the bit layout. As a side effect it also
     * overwrites the static partition states and writes them to storage.
     */
    public static class SystemState {
        boolean[] outputStates = new boolean[4];
        int deviceAddress;
        int eventLow;
        int eventHigh;
        int zoneCount;
        boolean ready;
        boolean armed;
        boolean alarm;
        boolean tamper;
        boolean fault;
        boolean trouble;
        boolean bypass;
        boolean memory;
        boolean chime;
        boolean powerLow;
        boolean acFail;
        boolean commFail;

        /**
         * Zwraca stan partii aktywnej.
         * @return int
         */
        public int currentPartitionValue() {
            // Unlike partitionStateOf, this returns the raw state. For PARTITION_ALL it returns
            // the first non-zero state of partitions 1 to 4, or partition 4's value (0) when all
            // four are zero.
            int currentPartitionState = -1;
            switch (getPartition()) {
                case PARTITION_1:
                    currentPartitionState = partitionState1;
                    break;
                case PARTITION_2:
                    currentPartitionState = partitionState2;
                    break;
                case PARTITION_3:
                    currentPartitionState = partitionState3;
                    break;
                case PARTITION_4:
                    currentPartitionState = partitionState4;
                    break;
                case PARTITION_ALL:
                default:
                    currentPartitionState = partitionState1 != 0 ? partitionState1 : partitionState2 != 0 ? partitionState2 : partitionState3 != 0 ? partitionState3 : partitionState4;
                    break;
            }

            return currentPartitionState;
        }


        // ramka rozkodowana na bitach itp.
        private BigInteger payload;

        Date created;

        public SystemState(String dataEncoded) {
            logWarning(String.format("SystemStateSimple()"));

            // pos stays 0. Each pass takes the first two hex digits and then drops them from
            // dataEncoded, so the string shrinks by two characters per byte.
            int pos = 0;
            created = new Date();

            // Bajty w odwrotnej kolejnosci, zeby bity czytac od najmlodszego
            byte[] data = new byte[(dataEncoded.length() + 1) / 2];
            // Text byte i goes to array index length-1-i, so the first hex pair becomes the least
            // significant byte and is read first. For "0A...", readBits(6) returns 0x0A & 0x3F =
            // 10. An odd-length string would make the last substring call throw; parseFrame only
            // passes 16 hex digits, which gives 8 bytes.
            for (int i = 0; i < data.length; i++) {
                data[data.length - i - 1] = (byte) (Integer.parseInt(dataEncoded.substring(pos, pos + 2), 16) & 0xff);
                dataEncoded = dataEncoded.substring(pos + 2);
            }
            // BigInteger treats the array as signed, so a high last hex pair makes the value
            // negative. shiftRight then fills with ones, but the masked intValue in readBits still
            // gives the correct low bits.
            payload = new BigInteger(data);

            // Both calls depend on the static context having been set through setContext.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            store = PanelDatabase.getInstance(context);

            // Cleared first so that partitions this frame does not carry read as 0 afterwards.
            partitionState1 = 0;
            partitionState2 = 0;
            partitionState3 = 0;
            partitionState4 = 0;

            if(isPrima64Device()){
                // Prima64 layout, from the lowest bit: address (6 bits), four partition states (4
                // bits each), twelve flags, zone count (5 bits) and four outputs, 43 of the 64
                // bits in total. Outputs are not stored in this branch.
                deviceAddress = readBits(6);
                // four partition states
                partitionState1 = readBits(4);
                partitionState2 = readBits(4);
                partitionState3 = readBits(4);
                partitionState4 = readBits(4);

                store.setCurrentState1(config.phoneNumber, partitionState1);
                store.setCurrentState2(config.phoneNumber, partitionState2);
                store.setCurrentState3(config.phoneNumber, partitionState3);
                store.setCurrentState4(config.phoneNumber, partitionState4);

                // Stany kopiuj tez do SharedPreferences.
                prefs.edit().putInt("currentState1", partitionState1).commit();
                prefs.edit().putInt("currentState2", partitionState2).commit();
                prefs.edit().putInt("currentState3", partitionState3).commit();
                prefs.edit().putInt("currentState4", partitionState4).commit();

                ready = readBit();
                armed = readBit();
                alarm = readBit();
                tamper = readBit();
                fault = readBit();
                trouble = readBit();
                bypass = readBit();
                memory = readBit();
                chime = readBit();
                powerLow = readBit();
                acFail = readBit();
                commFail = readBit();

                zoneCount = readBits(5);

                for (int i = 0; i < outputStates.length; i++) {
                    outputStates[i] = readBit();
                }
            } else {
                // Layout for other models: address (6 bits), one partition state (4), fault,
                // chime, ready, zone count (5), 10 skipped bits, four outputs and two 16-bit event
                // words. That uses all 64 bits: 6+4+3+5+10+4+16+16.
                this.deviceAddress = readBits(6);

                // 1 partition state only
                partitionState1 = readBits(4);

                // Stan kopiuj tez do SharedPreferences.
                prefs.edit().putInt("currentState1", partitionState1).commit();
                store.setCurrentState1(config.phoneNumber, partitionState1);

                fault = readBit();
                chime = readBit();
                ready = readBit();

                this.zoneCount = readBits(5);

                // pomin 10 nieuzywanych bitow
                readBits(10);

                // Outputs 0 to 3 are written to the A, B, C and D entries of store as they are
                // read.
                for (int i = 0; i < outputStates.length; i++) {
                    outputStates[i] = readBit();
                    if (i == 0) {
                        store.setOutputAState(config.phoneNumber, MainActivity.boolToInt(outputStates[i]));
                    }
                    if (i == 1) {
                        store.setOutputBState(config.phoneNumber, MainActivity.boolToInt(outputStates[i]));
                    }
                    if (i == 2) {
                        store.setOutputCState(config.phoneNumber, MainActivity.boolToInt(outputStates[i]));
                    }
                    if (i == 3) {
                        store.setOutputDState(config.phoneNumber, MainActivity.boolToInt(outputStates[i]));
                    }
                }

                // eventHigh sits in the lower bits, because it is read before eventLow.
                eventHigh = readBits(16);
                eventLow = readBits(16);

            }
        }

        /**
         * Returns the lowest nbits bits and drops them from payload, so each call moves forward
         * through the frame. The mask is correct for nbits 1 to 31, and callers use at most 16.
         */
        int readBits(int nbits) {
            int retval = payload.intValue() & (( 1 << nbits) - 1);
            payload = payload.shiftRight(nbits);
            return retval;
        }

        boolean readBit() {
            int retval = payload.intValue() & 1;
            payload = payload.shiftRight(1);
            return retval != 0;
        }

        /**
         * i must be between 0 and 3, otherwise the array access throws.
         */
        public boolean isOutputOn(int i) {
            return outputStates[i];
        }
    }

    /**
     * Brak konfiguracji (numeru telefonu lub IDN).
     */
    @SuppressWarnings("serial")
    class ConfigException extends Exception {
    }

    /**
     * Wysyla zapytanie o IDN sterownika.
     */
    public void requestIdn() {
        // Needs only the phone number, since the IDN is what is being asked for. The text goes out
        // raw, without the auth key or a checksum. Without a number nothing is sent and no error
        // is raised.
        if(config.phoneNumber != null) {
            sendSms("(idn?)");
        }
    }

    /**
     * Zadaj stan systemu.
     */
    public void requestStatus() throws ConfigException {
        // buildEmptyPacket(0x55) gives "05500": type 055, length 00 and no value. send then adds
        // the auth packet and the checksum.
        send(buildEmptyPacket(0x55), false);
    }


    public void sendDisarm() throws ConfigException {
        // Example: PARTITION_3 on a Prima64 gives 0x131, formatted as "131", packet "04603131".
        // Other models always send 0x01, packet "04603001".
        if(isPrima64Device()){
            int disarmCode;
            switch (getPartition())
            {
                case PARTITION_1:
                default:
                    disarmCode = 0x111;
                    break;
                case PARTITION_2:
                    disarmCode = 0x121;
                    break;
                case PARTITION_3:
                    disarmCode = 0x131;
                    break;
                case PARTITION_4:
                    disarmCode = 0x141;
                    break;
                case PARTITION_ALL:
                    disarmCode = 0x101;
                    break;
            }

            send(buildPacketWithValue(0x46,disarmCode), false);
        }
        else{
            send(buildPacketWithValue(0x46,0x01), false);
        }
    }

    public void sendArm(boolean inside) throws ConfigException {
        // inside selects the code ending in 2, otherwise the code ending in 3. For example,
        // PARTITION_2 with inside=false sends 0x123, packet "04603123".
        if(isPrima64Device()) {
            int armCode;
            switch (getPartition()) {
                case PARTITION_1:
                default:
                    armCode = inside ? 0x112 : 0x113;
                    break;
                case PARTITION_2:
                    armCode = inside ? 0x122 : 0x123;
                    break;
                case PARTITION_3:
                    armCode = inside ? 0x132 : 0x133;
                    break;
                case PARTITION_4:
                    armCode = inside ? 0x142 : 0x143;
                    break;
                case PARTITION_ALL:
                    armCode = inside ? 0x102 : 0x103;
                    break;
            }
            send(buildPacketWithValue(0x46,armCode), false);
        }else {
            send(buildPacketWithValue(0x46, inside ? 0x02 : 0x03), false);
        }
    }

    /**
     * Switches output line 0..3 on or off.
     */
    public void sendOutput(int line, boolean on) throws ConfigException {
        if(isPrima64Device()) {
            if(on) {
                send(buildPacketWithValue(0x46, line + 0x201), false);
            } else {
                send(buildPacketWithValue(0x46, line + 0x211), false);
            }
        }else
        {
            send(buildPacketWithValue(0x46, (on ? 0 : 1) + (line * 2 + 5)), false);
        }
    }

    private void send(Object msg, boolean isAuth)
            throws ConfigException {
        // Throws ConfigException until both idn and phone number are set.
        checkConfig();

        logDebug(String.format("smp lastMessageSent "+lastMessage));
        // Recorded only after checkConfig passes, so a ConfigException leaves the previous message
        // for resendLast.
        lastMessage = msg;
        ArrayList msgs;

        // Compares the exact class, so an ArrayList is passed on unchanged, while anything else,
        // subclasses included, is wrapped in a one-element list.
        if (!msg.getClass().equals(ArrayList.class)) {
            msgs = new ArrayList();
            msgs.add(msg);
        } else {
            msgs = ((ArrayList) msg);
        }

        sendSms(buildPayload(listener.packPayloads(msgs)));
    }

    public void checkConfig() throws ConfigException {
        logDebug(String.format("checkConfig()"));

        if (config.idn == null || config.phoneNumber == null) {
            throw new ConfigException();
        }
    }

    /**
     * Wysyłka SMS-a - dowolny.
     */
    public void sendSms(String payload) {
        logDebug(String.format("sendSms() to peer: " + config.phoneNumber));
        SmsManager smsManager = SmsManager.getDefault();
        // No sent or delivery intents are passed, so no send result comes back to this class.
        smsManager.sendTextMessage(config.phoneNumber, null, payload, null, null);
    }

    public void resendLast() throws ConfigException {
        // Goes through send again, so the config check, packPayloads and the current auth key all
        // apply anew.
        if (lastMessage != null)
            send(lastMessage, true);
    }

    public void sendBypass(Integer zone, boolean bypass) throws ConfigException {
        // zone is unboxed, so null throws. %03x is only a minimum width: bypassing zone 5 gives
        // 0x8005, value "8005", length 04, packet "046048005".
        send(buildPacketWithValue(0x46,(bypass ? 0x8000 : 0x8100) + zone),false);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }



    /**
     * Reads the "pdus" extra, an array of byte arrays, and builds one SmsMessage per PDU. Without
     * that extra, messages is null and reading its length throws.
     */
    public SmsMessage[] parsePdus(Intent intent) {
        final Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
        final byte[][] pduObjs = new byte[messages.length][];

        for (int i = 0; i < messages.length; i++) {
            pduObjs[i] = (byte[]) messages[i];
        }

        byte[][] pdus = new byte[pduObjs.length][];

        final int pduCount = pdus.length;
        final SmsMessage[] msgs = new SmsMessage[pduCount];

        for (int i = 0; i < pduCount; i++) {
            pdus[i] = pduObjs[i];
            msgs[i] = SmsMessage.createFromPdu(pdus[i]);
        }

        return msgs;
    }


    /**
     * Inside the parentheses a frame holds two hex checksum digits over the rest, three hex type
     * digits, two hex length digits, then a value that must fill the remainder exactly, so each
     * frame carries one packet. Returns false on a checksum or length mismatch and true otherwise,
     * even when a 0x56 frame is dropped.
     */
    private boolean parseFrame(String frame)  {
        // Odetnij nawiasy () z obu stron.
        frame = frame.substring(1, frame.length() - 1);

        int checksum = Integer.parseInt(frame.substring(0, 2), 16);
        // The computed checksum is masked to 8 bits to compare with the two-digit field.
        int computedCheckSum = Checksum.compute(frame.substring(2, frame.length())) & 0xff;

        if (checksum != computedCheckSum) {
            logDebug(String.format("Checksum mismatch: %02X %02X", checksum, computedCheckSum));
            return false;
        }

        // Uses the same 3+2 hex-digit header that buildPacket writes.
        int packetType = Integer.parseInt(frame.substring(2,5), 16);
        int length = Integer.parseInt(frame.substring(5,7), 16);
        String value = frame.substring(7);

        if (value.length()!= length)
        {
            logDebug(String.format("length mismatch"));
            return false;
        }

        switch (packetType) {
            case 0x57:
                if(length==8)
                {
                    // The key is replaced, and VALID_AUTH_CAME fires, only when the received
                    // 8-character key differs from the stored one. The null test comes first so
                    // that getAuthKey is not called on a missing key.
                    if (config.authKey == null || !getAuthKey().equals(value)) {
                        setAuthKey(value);
                        listener.onEvent(this, StatusEvent.VALID_AUTH_CAME);
                    }
                }
                break;
            case 0x56: // Status messages
                // Accepts only exactly 16 hex digits, the 64 bits that SystemState decodes.
                // Anything else is ignored without an event.
                if (length == 16 && value.matches("[0-9A-Fa-f]+")) {
                    SystemState state = new SystemState(value);
                    lastState = state;

                    // Zapisz stan
                    store.setLastSystemStatePayload(config.phoneNumber, value);
                    store.setLastSystemStateCode(config.phoneNumber, packetType);
                    store.setLastSystemStateLength(config.phoneNumber, length);


                    listener.onEvent(this, StatusEvent.STATUS_PACKET_CAME);
                }
                break;
            default:
                listener.onFrame(this, packetType, length, value);
                break;
        }
        return true;
    }

    public boolean onSmsReceived(SmsMessage smsMessage) {
        boolean handled = true;

        // Messages from any other number are not touched, and false is returned.
        if (isFromPeer(smsMessage.getOriginatingAddress())) {
            String messageText = smsMessage.getMessageBody();
            logDebug("parseMessage" + messageText);

            // Otrzymanie IDN
            if((messageText).startsWith("(IDN=")){
                messageText = messageText.trim();
                // Drops "(IDN=" and the last character, so "(IDN=X)" gives "X".
                String idn = messageText.length() > 5 ? messageText.substring(5, messageText.length() - 1) : "";
                logDebug("IDN = " + idn);
                // Stored before validation, so an unsupported or outdated IDN still stays in
                // config and drives isPrima64Device.
                config.idn = idn;

                // IDN sterownika musi rozpoczynac sie od dopuszczalnego prefixa,
                // a wersja nie moze byc starsza niz minimalna dla danego modelu.

                boolean platformOk = false;
                try {
                    // For an IDN of length L, verHi is the two digits at L-11 and ver is the four
                    // digits at L-8. The character at L-9 and the last four are not read. A
                    // too-short IDN or non-digits throw, the exception is swallowed below, and the
                    // result is UNSUPPORTED_DEVICE.
                    int verHi = Integer.parseInt(config.idn.substring(config.idn.length() - 11, config.idn.length() - 11 + 2), 10);
                    logDebug("verHi = " + Integer.toString(verHi));

                    int ver = Integer.parseInt(config.idn.substring(config.idn.length() - 8, config.idn.length() - 8 + 4), 10);
                    logDebug("ver = " + Integer.toString(ver));

                    // Only the first matching prefix counts. Example: PRIMA16 with verHi 1 and ver
                    // 372 passes (0x174 = 372), ver 371 gives FW_TOO_OLD, and verHi 2 passes for
                    // any ver.
                    for (int i = 0; i < modelPrefixes.length; i++) {
                        String prefix = modelPrefixes[i];
                        if (!config.idn.startsWith(prefix)) {
                            continue;
                        };

                        if (verHi> maxVersionHi[i] || (verHi== maxVersionHi[i] && ver >= minVersion[i])) {
                            listener.onEvent(this, StatusEvent.IDN_CAME);
                        }
                        else
                        {
                            listener.onEvent(this, StatusEvent.FW_TOO_OLD);
                        }

                        platformOk = true;

                        break;
                    }

                } catch (Exception e) { }

                if (!platformOk) {
                    listener.onEvent(this, StatusEvent.UNSUPPORTED_DEVICE);
                }

            } else if ((messageText).startsWith("(BUSY)")) {
                listener.onEvent(this, StatusEvent.BUSY_PACKET_CAME);
            } else {
                logDebug("Receive SMS [" + smsMessage.getOriginatingAddress() + "]: " + messageText);
                // Anything else is scanned for frames, and ERROR_CAME fires when no frame passes
                // parseFrame.
                handled = parseMessage(false, messageText);
                if (!handled)
                    listener.onEvent(this, StatusEvent.ERROR_CAME);
            }
        } else {
            handled = false;
        }

        return handled;
    }

    public boolean parseMessage(boolean handled, String messageText) {
        // Matches "(", at least seven hex characters, then the shortest run up to the next ")".
        // The nested brackets form a union class of hex digits. handled starts from the argument
        // and turns true if any frame passes.
        Pattern pattern = Pattern.compile("\\([[A-F][a-f][0-9]]{7,}.*?\\)");
        Matcher matcher;
        matcher = pattern.matcher(messageText);
        while (matcher.find()) {
            String frame = matcher.group();
            if (parseFrame(frame)) {
                handled = true;
            }
        }
        return handled;
    }

    private boolean isFromPeer(String incomingNumber) {
        // Exact string comparison. setPhoneNumber only strips spaces, so any other formatting
        // difference from the sender's address makes this false.
        return incomingNumber.equals(config.phoneNumber);
    }

    private void logDebug(String s) {
        Log.w(getClass().getName(), s);

    }

    private static void logWarning(String s) {
        Log.w("PrimaGo",s);
    }

    public String getAuthKey() {
        // Strips the five-character "057" and length prefix that setAuthKey writes, leaving only
        // the key.
        return config.authKey.substring(5);
    }

    public String getPhoneNumber() {
        return config.phoneNumber;
    }

    public void setPhoneNumber(String p) {
        if (p == null)
            config.phoneNumber = null;
        else
            config.phoneNumber = p.replace(" ", "");
    }

    void setAuthKey(String value) {
        boolean isAuthKey = (value != null);
        // Produces the same text as buildPacket(0x57, value): "057", the key length as two hex
        // digits, then the key. A null value stores the built-in 8-character key with length "08".
        config.authKey = String.format("057%02x", isAuthKey? value.length():0x08);

        if (isAuthKey) {
            config.authKey += value;
        } else {
            config.authKey += "01234567";
        }
    }

    /**
     * Joins the packets after the auth packet, then prepends Checksum.compute of that text as hex
     * inside parentheses, the layout parseFrame reads back.
     */
    String buildPayload(ArrayList entries) {
        String packets = "";
        for (Object entry : entries)
            packets += (String) entry;
        String payload = config.authKey + packets;

        payload = String.format("(%02x%s)", Checksum.compute(payload), payload);

        logDebug(String.format("sms msg payload = %s", payload));

        return payload;
    }

    String buildPacket(int packetType, String value) {
        int length = ((value != null) ? value.length() : 0);
        // Writes the type as three hex digits and the value length in characters as two hex
        // digits, so buildPacket(0x46, "111") gives "04603111". A null or empty value gives only
        // the header, for example "04600".
        String payload = String.format("%03x%02x", packetType, length);
        if (length > 0) payload += value;
        return payload;
    }

    String buildPacketWithValue(int packetType, int value) {
        // Writes the value as hex with at least three digits. Wider values keep all their digits
        // and the length grows, as in sendBypass.
        return buildPacket(packetType, String.format("%03x", value));
    }

    String buildEmptyPacket(int packetType) {
        return buildPacket(packetType, null);
    }
}
