package com.belronor.android.framework.log;

import android.util.Log;

/**
 * Levelled logger: {@code ALog.e.tagMsg(this, "text ", value, throwable)} joins the parts into
 * one message; a Throwable part is logged with its stack trace.
 */
public final class ALog {

    public static final Level e = new Level(Log.ERROR);
    public static final Level i = new Level(Log.INFO);
    public static final Level d = new Level(Log.DEBUG);

    private ALog() {
    }

    /** One log level. */
    public static final class Level {
        private final int mPriority;

        Level(int priority) {
            mPriority = priority;
        }

        /** Logs the parts under the tag: a String tag as is, any other object by its class name. */
        public void tagMsg(Object tag, Object... parts) {
            String tagStr = tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
            StringBuilder b = new StringBuilder();
            for (Object part : parts) {
                b.append(part instanceof Throwable ? "\n" + Log.getStackTraceString((Throwable) part) : part);
            }
            Log.println(mPriority, tagStr, b.toString());
        }

        /** Logs the parts under the tag "ALog". */
        public void msg(Object... parts) {
            tagMsg("ALog", parts);
        }
    }
}
