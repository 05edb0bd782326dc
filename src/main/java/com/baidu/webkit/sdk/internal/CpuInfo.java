/*
 * Scans the kernel's cpuinfo text once, splitting each line at its first colon into key and value,
 * to build a one-line processor description.
 */
package com.baidu.webkit.sdk.internal;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Describes the processor from the kernel's cpuinfo file.
 */
public class CpuInfo {
    private static final String CPUINFO_PATH = "/proc/cpuinfo";

    /**
     * The processor's name ("Processor" or "model name" line), followed by "neon" when the
     * processor lists that feature. null when the file cannot be read or names no processor.
     */
    public static String getCpuInfoString() {
        String name = null;
        boolean neon = false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(CPUINFO_PATH));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                // The first name line wins; later per-core name lines are ignored.
                if (name == null && (key.equals("Processor") || key.equals("model name"))) {
                    name = value;
                } else if (key.equals("Features") && value.contains("neon")) {
                    neon = true;
                }
            }
        } catch (Throwable t) {
            // A read error discards everything, including a name already found.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable t) {
                }
            }
        }
        // neon alone, with no name line, still gives null.
        if (name != null && neon) {
            name = name + " neon";
        }
        return name;
    }
}
