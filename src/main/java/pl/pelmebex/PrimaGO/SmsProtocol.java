/*
 * Encodes and decodes a hex-packet SMS protocol for talking to a panel. Outgoing packets are built
 * as strings, passed through the PacketListener, placed after the auth payload, given a checksum,
 * wrapped in parentheses and texted to the configured number. Incoming SMS from that number can be
 * an IDN reply checked against per-device minimum firmware versions, a BUSY notice, or
 * parenthesized packets whose checksum and length are verified before dispatch. Config, context,
 * the database and the partition statuses are static and shared by all instances. setContext,
 * setListener, setPhoneNumber and an IDN reply must all come before sending.
 */
package pl.pelmebex.PrimaGO;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;

public class SmsProtocol {
    /**
     * packPayloads may rewrite the outgoing packet list, but buildSmsPayload casts each returned
     * element to String. onPacketReceived gets every code except 0x56 and 0x57, and
     * onStatusChanged reports the EventType values.
     */
    interface PacketListener {
        ArrayList packPayloads(ArrayList payloads);

        void onPacketReceived(SmsProtocol protocol, int packetCode, int packetLen, String packetPayload);

        void onStatusChanged(SmsProtocol protocol, EventType eventType);
    }

    public enum Partition {
        PARTITION_1,
        PARTITION_2,
        PARTITION_3,
        PARTITION_4,
        PARTITION_ALL
    }

    /**
     * True when the non-zero statuses agree. firstSet is the first non-zero status.
     * Examples: (2,2,0,2) gives true, (2,3,0,0) false, (0,2,2,0) true, (0,0,0,0) true.
     */
    public static boolean hasConsistentPartitions() {
        boolean equal = true;
        int firstSet = 0;
        if (partition1Status != 0) {
            firstSet = partition1Status;
        }
        if (firstSet == 0 && partition2Status != 0) {
            firstSet = partition2Status;
        }
        if (firstSet == 0 && partition3Status != 0) {
            firstSet = partition3Status;
        }
        if (firstSet == 0 && partition4Status != 0) {
            firstSet = partition4Status;
        }

        if (partition1Status != 0 && firstSet != partition1Status)
            equal = false;
        if (partition2Status != 0 && firstSet != partition2Status)
            equal = false;
        if (partition3Status != 0 && firstSet != partition3Status)
            equal = false;
        if (partition4Status == 0 || firstSet == partition4Status)
            return equal;
        else
            return false;
    }

    public enum EventType {
        VALID_AUTH_CAME,
        STATUS_PACKET_CAME,
        IDN_CAME,
        CONTINUE_RECONFIG,
        TIMEOUT,
        FW_TOO_OLD,
        UNSUPPORTED_DEVICE,
        BUSY_PACKET_CAME,
        ACCESS_DENY,
        ERROR_CAME
    }

    /**
     * Indexes here line up with minVersionHi and minVersionLo, so the three arrays must stay
     * parallel. Index 0 and 1 also drive zoneCountOf, and index 3 drives isPrima64. Prefixes are
     * matched with startsWith, trailing spaces included.
     */
    private static final String[] deviceCodePrefixes = {"PRIMA6   ", "PRIMA16 ", "GSM8    ", "PRIMA64  "};
    private static final int[] minVersionHi = {1, 1, 1, 1};
    private static final int[] minVersionLo = {306, 372, 300, 302};

    /**
     * These are raw 4-bit partition statuses from the last status payload. Each SystemState
     * constructor resets all four to 0 before reading.
     */
    static int partition1Status;
    static int partition2Status;
    static int partition3Status;
    static int partition4Status;

    static PanelDatabase store;

    static Context context;
    static Config config;
    /**
     * Selects which status SystemState.getPartitionStatus returns, and starts at PARTITION_1.
     */
    private static Partition currentPartition = Partition.PARTITION_1;

    PacketListener listener;

    /**
     * Holds the last payload passed to sendMessage, or the one restored by loadLastMessage, and
     * resendLastMessage sends it again.
     */
    private Object lastMessage;
    private SystemState status = null;


    private static void logWarning(String txt) {
        Log.w("PrimaGo", txt);
    }

    public static void setPartitionStatuses(int p1, int p2, int p3, int p4) {
        partition1Status = p1;
        partition2Status = p2;
        partition3Status = p3;
        partition4Status = p4;
    }

    public static Partition getCurrentPartition() {
        return currentPartition;
    }

    /**
     * Reduces the chosen partition's raw status to 1 when it is non-zero and 0 otherwise.
     * PARTITION_1 and PARTITION_ALL both read partition 1. For example, with partition3Status = 5,
     * PARTITION_3 gives 1.
     */
    public static int getPartitionStatus(Partition partition) {
        int partitionStatus = partition1Status;
        switch (partition) {
            case PARTITION_2:
                partitionStatus = partition2Status;
                break;
            case PARTITION_3:
                partitionStatus = partition3Status;
                break;
            case PARTITION_4:
                partitionStatus = partition4Status;
                break;
        }
        return partitionStatus != 0 ? 1 : 0;
    }

    static boolean isAllPartitions() {
        return getCurrentPartition() == Partition.PARTITION_ALL;
    }

    /**
     * Each construction replaces the shared static config with defaults, dropping any sender
     * number, IDN and auth payload set through an earlier instance.
     */
    SmsProtocol() {
        config = new Config();
    }

    /**
     * Only the first two prefixes give a zone count (6 or 16); any other IDN gives 0.
     */
    static int zoneCountOf(String idn) {
        if (idn.startsWith(deviceCodePrefixes[0]))
            return 6;
        else if (idn.startsWith(deviceCodePrefixes[1]))
            return 16;
        else
            return 0;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * The key is the sender number followed by lastMessageSent, so each number keeps its own copy.
     * Gson turns a stored JSON string back into a String and a JSON array into an ArrayList, the
     * two shapes sendMessage handles. A missing key yields null.
     */
    public void loadLastMessage() {
        lastMessage = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(context).getString(config.senderNumber + "lastMessageSent", null), Object.class);
    }

    public static boolean isPrima64() {
        if (config.idn == null) {
            return false;
        }
        return config.idn.startsWith(deviceCodePrefixes[3]);
    }

    public SystemState getSystemState() {
        return this.status;
    }

    /**
     * Code 0x55 with no payload becomes the packet 05500: three hex digits of code and two of
     * length.
     */
    public void sendStatusRequest() throws NotConfiguredException {
        sendMessage(buildEmptyPacket(0x55), false);
    }

    private void sendMessage(Object payload, boolean prepackaged) throws NotConfiguredException {
        // checkConfig runs first, so an unconfigured protocol throws before anything is stored or
        // sent.
        this.checkConfig();
        logDebug(String.format("lastMessageSent " + this.lastMessage));
        if(payload!=null) {
            final String blobLast = new Gson().toJson(payload);
            // The JSON copy lets loadLastMessage restore this message later for the same sender
            // number.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(config.senderNumber + "lastMessageSent", blobLast).apply();
        }
        ArrayList list;
        lastMessage = payload;
        // Only an exact ArrayList is sent as a list of packets. Any other object, including a
        // single packet string, is wrapped as a one-element list.
        if (payload.getClass().equals(ArrayList.class)) {
            list = (ArrayList) payload;
        } else {
            list = new ArrayList();
            list.add(payload);
        }
        sendSms(buildSmsPayload(listener.packPayloads(list)));
    }

    public void checkConfig() throws NotConfiguredException {
        logDebug(String.format("checkConfig()"));
        // Both the IDN and the sender number must be non-null. processSms sets the IDN when an IDN
        // reply arrives.
        if (config.idn == null || config.senderNumber == null) {
            throw new NotConfiguredException();
        }
    }

    public void sendSms(String body) {
        logDebug(String.format("_SendMessage()"));
        // Sent as one text message to the configured number, with no sent or delivery intents
        // attached.
        SmsManager.getDefault().sendTextMessage(config.senderNumber, null, body, null, null);
    }

    public void resendLastMessage() throws NotConfiguredException {
        // Nothing is resent before a message has been sent or loaded.
        if (this.lastMessage != null)
            this.sendMessage(this.lastMessage, true);
    }

    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    /**
     * Expects a message of the form (CCcccLL...), where CC is the checksum, ccc the code and LL
     * the payload length, all in hex. For (AB0570812345678), AB must equal Checksum.compute over
     * 0570812345678 masked to 0..255, giving code 0x57, length 8 and payload 12345678. The
     * matching regex guarantees at least seven hex digits, so the header always parses. A checksum
     * or length mismatch returns false without dispatching.
     */
    private boolean parseSmsPacket(String payload, PanelDatabase store) {
        boolean crcOk = true;
        String payload2 = payload.substring(1, payload.length() - 1);
        int headerCrc = Integer.parseInt(payload2.substring(0, 2), 16);
        int packetCrc = Checksum.compute(payload2.substring(2, payload2.length())) & 255;
        if (headerCrc == packetCrc) {
            int packetCode = Integer.parseInt(payload2.substring(2, 5), 16);
            int packetLen = Integer.parseInt(payload2.substring(5, 7), 16);
            String packetPayload = payload2.substring(7);
            // Length is counted in characters of the hex payload, not in bytes.
            if (packetPayload.length() == packetLen) {
                handlePacket(packetCode, packetLen, packetPayload, store);
            } else {
                logDebug(String.format("length mismatch"));
                crcOk = false;
            }
        } else {
            logDebug(String.format("Checksum mismatch: %02X %02X", headerCrc, packetCrc));
            crcOk = false;
        }
        return crcOk;
    }

    private void handlePacket(int packetCode, int packetLen, String packetPayload, PanelDatabase store) {
        switch (packetCode) {
            // A status packet is accepted only with exactly 16 payload characters. Other lengths
            // are dropped without an event.
            case 0x56:
                if (packetLen == 16) {
                    this.status = new SystemState(packetPayload);
                    this.listener.onStatusChanged(this, EventType.STATUS_PACKET_CAME);
                }
                break;
            case 0x57:
                if (packetLen == 8) {
                    // An 8-character auth packet is stored only when no auth payload exists or the
                    // key differs. Repeating the current key produces no event.
                    if (config.authPayload==null || !getAuthKey().equals(packetPayload)) {
                        setAuthPayload(packetPayload);
                        store.setAuth(config.senderNumber, getAuthKey());
                        // The auth payload is also decoded as a SystemState and cached in the
                        // database along with its code and length.
                        status = new SystemState(packetPayload);
                        store.setLastSystemStatePayload(config.senderNumber, packetPayload);
                        store.setLastSystemStateCode(config.senderNumber, packetCode);
                        store.setLastSystemStateLength(config.senderNumber, packetLen);

                        this.listener.onStatusChanged(this, EventType.VALID_AUTH_CAME);
                    }
                }
                break;
            default:
                this.listener.onPacketReceived(this, packetCode, packetLen, packetPayload);
                break;
        }
    }

    /**
     * Returns false for any other sender. The sender must equal the configured number exactly, and
     * setPhoneNumber strips spaces only on the stored side.
     */
    public boolean processSms(String fromNumber, String sms, PanelDatabase store) {
        boolean processed = true;
        boolean supported = false;
        if (isFromConfiguredSender(fromNumber)) {
            if (sms.startsWith("(IDN=")) {
                String idn = sms.trim();
                // Drops "(IDN=" and the last character once trim() has removed surrounding
                // whitespace.
                idn = idn.substring(5, idn.length() - 1);
                logDebug("IDN = " + idn);
                config.idn = idn;
                try {
                    // The version digits sit at fixed offsets from the end: two at length-11 and
                    // four at length-8. For example, an IDN whose last eleven characters are
                    // 01.0306 followed by four more gives verHi 1 and verLo 306.
                    int verHi = Integer.parseInt(config.idn.substring(config.idn.length() - 11, (config.idn.length() - 11) + 2), 10);
                    logDebug("verHi = " + Integer.toString(verHi));
                    int verLo = Integer.parseInt(config.idn.substring(config.idn.length() - 8, (config.idn.length() - 8) + 4), 10);
                    logDebug("ver = " + Integer.toString(verLo));
                    for (int i = 0; i < deviceCodePrefixes.length; i++) {
                        String deviceCodePrefix = deviceCodePrefixes[i];
                        if (config.idn.startsWith(deviceCodePrefix)) {
                            // Too old below the major version, or at it below the minor one. With a
                            // minimum of 1/306, 1.0300 and 0.0400 are too old, while 2.0100 passes.
                            if (verHi < minVersionHi[i] || (verHi == minVersionHi[i] && verLo < minVersionLo[i])) {
                                this.listener.onStatusChanged(this, EventType.FW_TOO_OLD);
                            } else {
                                listener.onStatusChanged(this, EventType.IDN_CAME);
                            }
                            supported = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                // A short or non-numeric IDN throws before the prefix loop finishes and ends here
                // as unsupported, as does an IDN matching no prefix. config.idn keeps the new
                // value either way.
                if (!supported) {
                    listener.onStatusChanged(this, EventType.UNSUPPORTED_DEVICE);
                }
            } else if (sms.startsWith("(BUSY)")) {
                listener.onStatusChanged(this, EventType.BUSY_PACKET_CAME);
                processed = true;
            } else {
                logDebug("Receive SMS [" + fromNumber + "]: " + sms);
                logDebug("error? " + sms);
                // Any other text is scanned for packets, and the result tells whether at least one
                // passed its checksum and length checks.
                boolean handled = processEmbeddedPackets(false, sms, store);
                return handled;
            }
        } else {
            processed = false;
        }
        return processed;
    }

    public boolean processEmbeddedPackets(boolean processed, String sms, PanelDatabase store) {
        // Matches '(' followed by at least seven hex digits in either case, then everything up to
        // the nearest ')'. Every match in the SMS is parsed, and processed turns true if any
        // succeeds; otherwise it keeps the caller's value.
        Matcher matcher = Pattern.compile("\\([[A-F][a-f][0-9]]{7,}.*?\\)").matcher(sms);
        while (matcher.find()) {
            if (this.parseSmsPacket(matcher.group(), store)) {
                processed = true;
            }
        }
        return processed;
    }

    private static void logDebug(String txt) {
        // Tags log lines with the context's class name, so setContext must run before any call
        // that logs.
        Log.w(context.getClass().getName(), txt);
    }

    private boolean isFromConfiguredSender(String source) {
        return source.equals(config.senderNumber);
    }

    public String getAuthKey() {
        // Skips the 057 code and the two-digit length, so 05708ABCDEF12 gives ABCDEF12.
        return config.authPayload.substring(5);
    }

    void setAuthPayload(String authCode) {
        boolean ok = authCode != null;
        // Builds 057, then the code length as two lowercase hex digits, then the code. ABCDEF12
        // becomes 05708ABCDEF12, and null falls back to a fixed eight-character code.
        config.authPayload = String.format("057%02x", ok ? authCode.length() : 8);
        if (ok) {
            config.authPayload += authCode;
            return;
        }
        config.authPayload += "01234567";
    }

    public String getPhoneNumber() {
        return config.senderNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            config.senderNumber = null;
        } else {
            // Spaces are stripped, and isFromConfiguredSender compares incoming numbers against
            // this form exactly.
            config.senderNumber = phoneNumber.replace(" ", "");
        }
    }

    /**
     * Appends the packets in list order after the auth payload and prefixes a checksum of the
     * whole string. Formatting a Byte with %02x gives two hex digits even for negative values.
     * With auth 05708ABCDEF12 and packet 05500, the SMS is "(", the checksum, 05708ABCDEF1205500,
     * then ")".
     */
    String buildSmsPayload(ArrayList arrayList) {
        Iterator iterator = arrayList.iterator();
        String packets = "";
        while (iterator.hasNext()) {
            packets = packets + ((String) iterator.next());
        }

        String payload = config.authPayload + packets;
        String smsPayload = "(" + String.format("%02x%s", Byte.valueOf(Checksum.compute(payload)), payload) + ")";
        // the payload carries the auth code, so only its length is logged
        logDebug(String.format("sms msg payload length = %d", smsPayload.length()));
        return smsPayload;
    }

    String buildPacket(int packetCode, String packetPayload) {
        int packetPayloadLen;
        if (packetPayload != null) {
            packetPayloadLen = packetPayload.length();
        } else {
            packetPayloadLen = 0;
        }
        // Code is written as three hex digits and length as two, lowercase. A payload over 255
        // characters would widen the length field and break the fixed header. buildPacket(0x57,
        // "ABCDEF12") gives 05708ABCDEF12, and a null or empty payload gives only the header.
        String packet = String.format("%03x%02x", packetCode, packetPayloadLen);
        if (packetPayloadLen > 0) {
            return packet + packetPayload;
        }
        return packet;
    }

    String buildEmptyPacket(int packetCode) {
        return buildPacket(packetCode, null);
    }

    String buildNumericPacket(int packetCode, int packetPayload) {
        // The value is sent as at least three lowercase hex digits, so for values up to 0xfff the
        // length field is 03; value 10 gives payload 00a.
        return buildPacket(packetCode, String.format("%03x", packetPayload));
    }

    class NotConfiguredException extends Exception {
    }

    public static class Config {
        public String senderNumber = "";
        public String idn = null;
        /**
         * The default has the same shape setAuthPayload builds: 057, length 08, then an
         * eight-character code.
         */
        public String authPayload = "0570801234567";

        Config() {
        }
    }


    /**
     * Decoded form of a status payload. Building one overwrites the shared partition statuses and
     * writes states for config.senderNumber into the database.
     */
    public static class SystemState {
        boolean acFail;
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
        boolean commFail;
        int zoneCount;
        boolean[] outputStates = new boolean[4];
        int eventHigh;
        int eventLow;
        Date timestamp;
        private BigInteger bitPayload;
        int deviceAddress;

        public SystemState(String statusPayload) {
            logWarning(String.format("SystemStateSimple()"));
            this.timestamp = new Date();

            // Hex pairs are stored in reverse, so the first pair becomes the least significant
            // byte and readBits consumes the payload from its first pair, lowest bit first. For a
            // payload starting 41, readBits(6) gives 1, and the top two bits of 0x41 become the
            // low bits of the next 4-bit read.
            byte[] statusPayloadBytes = new byte[((statusPayload.length() + 1) / 2)];
            for (int i = 0; i < statusPayloadBytes.length; i++) {
                statusPayloadBytes[(statusPayloadBytes.length - i) - 1] = (byte) (Integer.parseInt(statusPayload.substring(0, 2), 16) & 255);
                statusPayload = statusPayload.substring(2);
            }

            this.bitPayload = new BigInteger(statusPayloadBytes);

            PreferenceManager.getDefaultSharedPreferences(context);
            store = PanelDatabase.getInstance(context);

            partition1Status = 0;
            partition2Status = 0;
            partition3Status = 0;
            partition4Status = 0;
            if (isPrima64()) {
                // на Приме-64 приходят все 4 статуса, нужно просто выбрать, какой нам интересен
                this.deviceAddress = readBits(6);
                // This layout reads 43 bits: a 6-bit address, four 4-bit partitions, twelve flags,
                // a 5-bit zone count and four outputs. Output states from this layout are kept
                // only in this object.
                partition1Status = readBits(4);
                partition2Status = readBits(4);
                partition3Status = readBits(4);
                partition4Status = readBits(4);

                store.setCurrentState1(config.senderNumber, partition1Status);
                store.setCurrentState2(config.senderNumber, partition2Status);
                store.setCurrentState3(config.senderNumber, partition3Status);
                store.setCurrentState4(config.senderNumber, partition4Status);

                this.ready = readBit();
                this.armed = readBit();
                this.alarm = readBit();
                this.tamper = readBit();
                this.fault = readBit();
                this.trouble = readBit();
                this.bypass = readBit();
                this.memory = readBit();
                this.chime = readBit();
                this.powerLow = readBit();
                this.acFail = readBit();
                this.commFail = readBit();
                this.zoneCount = readBits(5);
                for (int i = 0; i < this.outputStates.length; i++) {
                    this.outputStates[i] = readBit();
                }
                return;
            }
            // Other devices use 64 bits, matching the 16 hex characters a 0x56 packet must carry:
            // a 6-bit address, one 4-bit partition, three flags, a 5-bit zone count, 10 skipped
            // bits, four outputs and two 16-bit event words. Partitions 2 to 4 stay 0.
            this.deviceAddress = readBits(6);
            partition1Status = readBits(4);

            store.setCurrentState1(config.senderNumber, partition1Status);

            this.fault = readBit();
            this.chime = readBit();
            this.ready = readBit();
            this.zoneCount = readBits(5);
            readBits(10);
            for (int i = 0; i < this.outputStates.length; i++) {
                this.outputStates[i] = readBit();

                // Each output state is also written to the database, converted with
                // MainActivity.boolToInt.
                if(i==0) {store.setOutputAState(config.senderNumber, MainActivity.boolToInt(this.outputStates[i]));}
                if(i==1) {store.setOutputBState(config.senderNumber, MainActivity.boolToInt(this.outputStates[i]));}
                if(i==2) {store.setOutputCState(config.senderNumber, MainActivity.boolToInt(this.outputStates[i]));}
                if(i==3) {store.setOutputDState(config.senderNumber, MainActivity.boolToInt(this.outputStates[i]));}

            }
            this.eventHigh = readBits(16);
            this.eventLow = readBits(16);
        }

        /**
         * Returns the raw status of the current partition. For PARTITION_ALL it is the first
         * non-zero status of partitions 1 to 4, or partition 4's value if all are zero, so
         * statuses (0,3,2,0) give 3.
         */
        public int getPartitionStatus() {
            int partitionStatus;
            switch (SmsProtocol.getCurrentPartition()) {
                case PARTITION_2:
                    partitionStatus = SmsProtocol.partition2Status;
                    break;
                case PARTITION_3:
                    partitionStatus = SmsProtocol.partition3Status;
                    break;
                case PARTITION_4:
                    partitionStatus = SmsProtocol.partition4Status;
                    break;
                case PARTITION_1:
                    partitionStatus = SmsProtocol.partition1Status;
                    break;
                default:
                    partitionStatus = SmsProtocol.partition1Status != 0 ? SmsProtocol.partition1Status 
                    : SmsProtocol.partition2Status != 0 ? SmsProtocol.partition2Status 
                    : SmsProtocol.partition3Status != 0 ? SmsProtocol.partition3Status 
                    : SmsProtocol.partition4Status;
                    break;
            }
            return partitionStatus;
        }

        int readBits(int bitcount) {
            // intValue keeps the low 32 bits and the mask keeps bitcount of them, which fits the
            // counts of 16 or fewer used here. For example, readBits(5) on a value ending in
            // binary 10110 returns 22 and shifts those bits away.
            int val = bitPayload.intValue() & ((1 << bitcount) - 1);
            bitPayload = bitPayload.shiftRight(bitcount);
            return val;
        }

        boolean readBit() {
            int readBit = bitPayload.intValue() & 1;
            bitPayload = bitPayload.shiftRight(1);
            return readBit != 0;
        }
    }

}
