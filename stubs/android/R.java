/*
 * Compile-time stand-in for the platform's android.R: the class in android-all
 * lists none of its nested classes, so javac can't see android.R.attr and the
 * rest through it. Only the members the code uses, with the platform's values
 * (inlined by javac); pom.xml deletes these classes after compiling, so at run
 * time the platform's own android.R is the one loaded.
 */
package android;

public final class R {
    public static final class anim {
        public static final int fade_in = 0x010a0000;
        public static final int fade_out = 0x010a0001;
    }

    public static final class attr {
        public static final int background = 0x010100d4;
        public static final int src = 0x01010119;
        public static final int state_pressed = 0x010100a7;
    }

    public static final class drawable {
        public static final int stat_notify_error = 0x01080078;
        public static final int stat_sys_download_done = 0x01080082;
    }

    public static final class id {
        public static final int content = 0x01020002;
        public static final int list = 0x0102000a;
    }

    public static final class integer {
        public static final int config_shortAnimTime = 0x010e0000;
    }

    public static final class style {
        public static final int Theme = 0x01030005;
        public static final int Theme_DeviceDefault = 0x01030128;
        public static final int Theme_Holo = 0x0103006b;
        public static final int Theme_Light = 0x0103000c;
    }
}
