package com.raltatia.datacollection.measurements.cellinfo;

import com.raltatia.datacollection.fields.FileUtils;

/**
 * Usage counters before Android N, summed per interface from the kernel's
 * /proc/net/xt_qtaguid/iface_stat_fmt (columns: ifname, rx_bytes, rx_packets, tx_bytes,
 * tx_packets). Wi-Fi is the wlan interfaces, cellular the others except loopback. Dropped packets
 * are not counted there, and a missing file gives null.
 */
final class QtaguidUsageReader implements UsageReader {
    static final String STATS_FILE = "/proc/net/xt_qtaguid/iface_stat_fmt";

    @Override
    public final Long readUsage(int networkType, DataUsageSnapshot.Direction dir, DataUsageSnapshot.UsageCounter counter) {
        if (counter == DataUsageSnapshot.UsageCounter.DROPPED) {
            return null;
        }
        String stats = FileUtils.readFile(new java.io.File(STATS_FILE));
        if (stats == null || stats.isEmpty()) {
            return null;
        }
        // Column 0 is the interface name, so RX bytes is column 1, RX packets 2, TX bytes 3 and TX
        // packets 4.
        int column = (dir == DataUsageSnapshot.Direction.RX ? 1 : 3)
                + (counter == DataUsageSnapshot.UsageCounter.PACKETS ? 1 : 0);
        long total = 0;
        String[] lines = stats.split("\n");
        // Starts at 1 to skip the header line.
        for (int i = 1; i < lines.length; i++) {
            String[] parts = lines[i].trim().split("\\s+");
            // Lines too short to hold the column are skipped, and so is loopback.
            if (parts.length <= column || parts[0].equals("lo")) {
                continue;
            }
            boolean wifi = parts[0].startsWith("wlan");
            // A Wi-Fi request sums only wlan rows, and any other network type sums all the other
            // rows.
            if (wifi == (networkType == DataUsageSnapshot.NetworkType.WIFI)) {
                try {
                    total += Long.parseLong(parts[column]);
                } catch (NumberFormatException ignore) {
                    // A line that isn't a counter row is skipped.
                }
            }
        }
        // With no matching interface the sum stays 0, not null.
        return total;
    }
}
