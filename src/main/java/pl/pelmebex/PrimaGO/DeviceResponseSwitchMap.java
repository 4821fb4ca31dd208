/*
 * Maps each protocol event type's ordinal to a case number from 1 to 6, for switching over enum
 * values from another class. Each entry is set in its own try block, so a constant missing at run
 * time throws NoSuchFieldError that is swallowed, and that slot stays 0.
 */
package pl.pelmebex.PrimaGO;

class DeviceResponseSwitchMap {
    static final int[] eventTypeMap;

    static {
        // Sized to the number of event types, so any ordinal is a valid index; event types that
        // are not listed keep the default 0.
        eventTypeMap = new int[SmsProtocol.EventType.values().length];
        try {
            DeviceResponseSwitchMap.eventTypeMap[SmsProtocol.EventType.FW_TOO_OLD.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try {
            DeviceResponseSwitchMap.eventTypeMap[SmsProtocol.EventType.UNSUPPORTED_DEVICE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex2) {}
        try {
            DeviceResponseSwitchMap.eventTypeMap[SmsProtocol.EventType.IDN_CAME.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex3) {}
        try {
            DeviceResponseSwitchMap.eventTypeMap[SmsProtocol.EventType.VALID_AUTH_CAME.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex4) {}
        try {
            DeviceResponseSwitchMap.eventTypeMap[SmsProtocol.EventType.STATUS_PACKET_CAME.ordinal()] = 5;
        }
        catch (NoSuchFieldError ex5) {}
        try {
            DeviceResponseSwitchMap.eventTypeMap[SmsProtocol.EventType.BUSY_PACKET_CAME.ordinal()] = 6;
        }
        catch (NoSuchFieldError ex6) {}
    }
}
