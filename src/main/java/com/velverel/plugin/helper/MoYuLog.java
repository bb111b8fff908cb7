/*
 * Wraps Android logging, prefixing each message with the calling method name and line and tagging
 * it with the caller's source file name, both read from a freshly built stack trace.
 */
package com.velverel.plugin.helper;

import android.util.Log;

public class MoYuLog {

    /**
     * Gates only i and e, while w and d always log with the tag they are given.
     */
    private static final boolean debug = true;

    public static void i(String msg){
        if(debug){
            msg = getExtraMessage() + "-" +msg;
            Log.i(getClassName(), msg);
        }
    }

    public static void e(String msg, Exception e){
        if(debug){
            msg = getExtraMessage() + "-" +msg;
            Log.e(getClassName(), msg,e);
            e.printStackTrace();
        }
    }

    public static void w(String tag, String msg, String msg2) {
        Log.w(tag,msg + "-" + msg2);
    }

    public static void d(String tag, String msg, String msg2) {
        Log.d(tag,msg + "-" + msg2);
    }

    // frame 3 is the code that called the public logging method
    public static StackTraceElement getCaller() {
        Throwable t = new Throwable();
        StackTraceElement[] elements = t.getStackTrace();
        if(elements.length > 3){
            return elements[3];
        }
        return null;
    }

    /**
     * Frames 0 to 2 are getCaller, this method and i or e, which is why frame 3 is used; the tag
     * is the file name cut at ".java", so Foo.java yields Foo.
     */
    public static String getClassName(){
        StackTraceElement element = getCaller();
        if(element != null){
            String[] names = element.getFileName().split(".java");
            return names[0];
        }
        return null;
    }

    public static String getExtraMessage(){
        StackTraceElement element = getCaller();
        if(element != null){
            return element.getMethodName() +"-"+ element.getLineNumber();
        }
        return null;
    }
}
