// Stand-in for Minecraft 1.21.1's Util (not served here): opening a file launches nothing, it is recorded.
package net.minecraft;

import java.io.File;

public class Util {
    private static volatile File lastOpened;

    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase();
        if (name.contains("win")) {
            return OS.WINDOWS;
        }
        if (name.contains("mac")) {
            return OS.OSX;
        }
        return name.contains("linux") || name.contains("unix") ? OS.LINUX : OS.UNKNOWN;
    }

    /** Stand-in: the file last passed to OS.openFile, or null. */
    public static File lastOpened() {
        return lastOpened;
    }

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        public void openFile(File file) {
            lastOpened = file;
        }
    }
}
