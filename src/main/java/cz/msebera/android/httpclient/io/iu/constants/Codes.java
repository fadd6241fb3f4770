/*
 * Holds nine int constants and nothing else; as compile-time constants, their values are copied
 * into any class that reads them.
 */
package cz.msebera.android.httpclient.io.iu.constants;

/**
 * Final, but Java still gives it a public no-argument constructor.
 */
public final class Codes {
    public static final int CODE_1 = -328887681;
    public static final int CODE_2 = -96267476;
    public static final int CODE_3 = 829286518;
    public static final int CODE_4 = -300750272;
    public static final int CODE_5 = 860233930;
    public static final int CODE_6 = -493408071;
    public static final int CODE_7 = -662289670;
    public static final int CODE_8 = 1248074614;
    public static final int CODE_9 = 650347576;
}
