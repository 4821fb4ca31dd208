/*
 * Maps each SmsProtocol.Partition constant to a fixed number from 1 to 5, with the table indexed
 * by ordinal. The table is built once in a static initializer, and the numbers stay the same even
 * if the order of the enum's constants changes. Each assignment is guarded on its own, so one
 * constant that cannot be found does not stop the rest from being filled.
 */
package pl.pelmebex.PrimaGO;

class PartitionSwitchMap {
    /**
     * Indexed by SmsProtocol.Partition ordinal; each entry holds a case number 1 to 5. Any entry
     * left at 0 matches no case.
     */
    static final int[] partitionMap;

    static {
        // The length equals the enum's constant count, so every ordinal is a valid index.
        partitionMap = new int[SmsProtocol.Partition.values().length];
        // A constant absent from the enum at runtime throws NoSuchFieldError. It is skipped here,
        // so its slot stays 0 and class setup still succeeds.
        try {
            // For example, PARTITION_1 maps to 1 whatever its ordinal, and PARTITION_ALL maps to
            // 5.
            PartitionSwitchMap.partitionMap[SmsProtocol.Partition.PARTITION_1.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try {
            PartitionSwitchMap.partitionMap[SmsProtocol.Partition.PARTITION_2.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex2) {}
        try {
            PartitionSwitchMap.partitionMap[SmsProtocol.Partition.PARTITION_3.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex3) {}
        try {
            PartitionSwitchMap.partitionMap[SmsProtocol.Partition.PARTITION_4.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex4) {}
        try {
            PartitionSwitchMap.partitionMap[SmsProtocol.Partition.PARTITION_ALL.ordinal()] = 5;
        }
        catch (NoSuchFieldError ex5) {}
    }
}
