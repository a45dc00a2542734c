package com.brivevo.securesurf.helper;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Kernel features that change how ss-local is started.
 */
public class FeatureFlags {

    private static final String TCP_FASTOPEN = "/proc/sys/net/ipv4/tcp_fastopen";

    /**
     * True when the kernel's tcp_fastopen value has its client bit (1) set; false when the value
     * cannot be read.
     */
    public static boolean isFastOpenEnabled() {
        try (BufferedReader r = new BufferedReader(new FileReader(TCP_FASTOPEN))) {
            String line = r.readLine();
            // An empty file counts as disabled.
            if (line == null) {
                return false;
            }
            // decode also takes 0x hex and leading-0 octal. For example, "3" gives true and "2"
            // gives false. Text that is not a number throws, which gives false.
            return (Integer.decode(line.trim()) & 1) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
