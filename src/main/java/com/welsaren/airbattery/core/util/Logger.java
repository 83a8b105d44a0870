/*
 * Debug-only console logging for the app: a static mode set through setMode decides whether log
 * prints anything, and each printed line is prefixed with the simple class name and method name of
 * whoever called log.
 */
package com.welsaren.airbattery.core.util;

public class Logger {
    /**
     * Starts as None, so nothing prints until setMode(Debug) is called.
     */
    private static LoggerMode mode = LoggerMode.None;

    public static void setMode(LoggerMode mode) {
        Logger.mode = mode;
    }

    public enum LoggerMode { None, Debug }

    /*Обёртка над System.out.println,
    *чтобы он срабатывал только когда LoggerMode = Debug*/
    public static void log(String message) {
        if (mode.equals(LoggerMode.Debug)) {
            System.out.println(getMetaInfoByClassCaller("log") + ": " + message);
        }
    }

    /**
     * Assumes it is called directly from log, because the caller is read two frames up; any other
     * call path would report the wrong frame.
     */
    private static String getMetaInfoByClassCaller(String methodName) {
        // [0] is this method and [1] is log, so [2] is the real caller.
        StackTraceElement[] callStack = new Throwable().getStackTrace();

        if (!callStack[0].getClassName().equals(Logger.class.getName()) && callStack.length <= 0) {
            return "Class 'UNKNOWN', method 'UNKNOWN'";
        }
        if (!callStack[0].getMethodName().equals(methodName) && callStack.length <= 0) {
            return "Class 'UNKNOWN', method 'UNKNOWN'";
        }

        String callerClassName = callStack[2].getClassName();
        String callerSimpleClassName = null;
        try {
            // If the class cannot be loaded, the trace is printed and the name stays null, so the
            // prefix reads Class 'null'.
            callerSimpleClassName = Class.forName(callerClassName).getSimpleName();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        StackTraceElement callerMethod = callStack[2];
        String callerMethodName = callerMethod.getMethodName();

        return "Class " + "'" + callerSimpleClassName + "', method '" + callerMethodName + "'";
    }

}
