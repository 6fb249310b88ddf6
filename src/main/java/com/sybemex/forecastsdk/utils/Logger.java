/*
 * Each level method (d, e, i, v, w) writes to Logcat and then, if logToFile is set, wraps the tag
 * and message in a BaronLogEntry and passes it to writeEntryToFile. That method queues the file
 * write on a single-thread executor created on first use. The file name is chosen on the first
 * queued write and kept in a static field, so later entries in the same process append to that one
 * file. allowLogging gates both outputs, while logToFile gates only the file. A null context skips
 * the file write but still logs to Logcat.
 */
package com.sybemex.forecastsdk.utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class for logging messages to Logcat and optionally to a file.
 *
 * The file is written to the app's private files folder and is called
 * BaronForecastLog<date>.txt, named after the time of the first entry written.
 *
 * Note the files are not overwritten each time the application is started.
 * A new file is added each time, and entries are appended to it.
 */

public class Logger {
    /**
     * Read on every call, so changing it affects only later log calls, not entries already queued.
     */
    public static boolean logToFile = true;
    /**
     * Empty until the first queued write builds a name. It is read and set only inside executor
     * tasks, which run one at a time.
     */
    private static String kLoggingFileName = "";
    /**
     * Used only when the file name is first built, so changing it afterwards does not switch to a
     * new file.
     */
    public static String kLoggingFileNameRoot = "BaronForecastLog";
    public static boolean allowLogging = true;
    /**
     * A single worker thread runs writes in the order they were submitted, so two appends never
     * touch the file at once.
     */
    private static ExecutorService executorService;
    public static String kLogTag = "ForecastSDK";

    // =================================================
    // Console Logger
    // =================================================


    public static void dLog(String tag, String message, Context context) {
        // With allowLogging false, the entry goes to neither Logcat nor the file.
        if (allowLogging) {
            Log.d(tag, message);
            if (logToFile) {
                BaronLogEntry entry = new BaronLogEntry(tag, message);
                writeEntryToFile(entry, context);
            }
        }
    }

    /**
     * Short form that logs under kLogTag; the other single-message overloads work the same way.
     */
    public static void dLog(String message, Context context) {
        dLog(kLogTag, message, context);
    }

    /**
     * Logcat receives the exception and prints its stack trace, but the file entry keeps only its
     * localized message.
     */
    public static void eLog(String tag, String message, Exception e, Context context) {
        if (allowLogging) {
            Log.e(tag, message, e);
            if (logToFile) {
                BaronLogEntry entry = new BaronLogEntry(tag, message, e);
                writeEntryToFile(entry, context);
            }
        }
    }

    public static void eLog(String tag, String message, Context context) {
        if (allowLogging) {
            Log.e(tag, message);
            if (logToFile) {
                BaronLogEntry entry = new BaronLogEntry(tag, message);
                writeEntryToFile(entry, context);
            }
        }
    }

    public static void eLog(String message, Context context) {
        eLog(kLogTag, message, context);
    }

    public static void iLog(String tag, String message, Context context) {
        if (allowLogging) {
            Log.i(tag, message);
            if (logToFile) {
                BaronLogEntry entry = new BaronLogEntry(tag, message);
                writeEntryToFile(entry, context);
            }
        }
    }

    public static void iLog(String message, Context context) {
        iLog(kLogTag, message, context);
    }

    public static void vLog(String tag, String message, Context context) {
        if (allowLogging) {
            Log.v(tag, message);
            if (logToFile) {
                BaronLogEntry entry = new BaronLogEntry(tag, message);
                writeEntryToFile(entry, context);
            }
        }
    }

    public static void vLog(String message, Context context) {
        vLog(kLogTag, message, context);
    }

    public static void wLog(String tag, String message, Context context) {
        if (allowLogging) {
            Log.w(tag, message);
            if (logToFile) {
                BaronLogEntry entry = new BaronLogEntry(tag, message);
                writeEntryToFile(entry, context);
            }
        }
    }

    public static void wLog(String message, Context context) {
        wLog(kLogTag, message, context);
    }

    /**
     * Synchronized so that two threads logging for the first time cannot each create an executor.
     * The entry is built before queuing, so its timestamp is the call time, not the write time.
     */
    private static synchronized void writeEntryToFile(@NonNull final BaronLogEntry entry, Context context) {
        if(context == null)
            return;
        try {
            if (executorService == null)
                executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> {
                try {
                    // The name comes from Date.toString with every run of whitespace removed, then
                    // the root prefix and ".txt" are added around it.
                    if (kLoggingFileName.isEmpty()) {
                        Date date = new Date();
                        String outputString = date.toString();
                        outputString = outputString.replaceAll("\\s+", "");
                        kLoggingFileName = kLoggingFileNameRoot + outputString + ".txt";
                    }

                    FileOutputStream fileOutputStream = null;
                    OutputStreamWriter writer = null;
                    try {
                        // MODE_APPEND creates the file if it is absent and otherwise adds to its
                        // end, so entries from earlier calls are kept.
                        fileOutputStream = context.openFileOutput(kLoggingFileName, Context.MODE_APPEND);
                        writer = new OutputStreamWriter(fileOutputStream);
                        writer.write(entry.toString());
                        writer.flush();
                        writer.close();
                        fileOutputStream.close();
                    } catch (Exception e) {
                        Log.e(kLogTag, "Write Entry To File EXCEP", e);
                    } finally {
                        // These run even if opening or writing failed part way. Any exception they
                        // throw is caught by the outer handler below.
                        if (writer != null) writer.close();
                        if (fileOutputStream != null) fileOutputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }catch (OutOfMemoryError | Exception e){
            // Failures while creating the executor or queuing the task, including
            // OutOfMemoryError, are printed and that entry is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Holds one log line's data and its creation time. toString renders it into the text that is
     * written to the file.
     */
    private static class BaronLogEntry
    {
        private final String header;
        private final String message;
        private final Exception exception;
        private final Date entryDate;

        public BaronLogEntry(final String messageHeader, final String message) {
            this.header = messageHeader;
            this.message = message;
            this.exception = null;
            entryDate = new Date();
        }

        public BaronLogEntry(final String messageHeader, final String message, Exception exception) {
            this.header = messageHeader;
            this.message = message;
            this.exception = exception;
            entryDate = new Date();
        }

        /**
         * The header is set to an empty string, not null, so toString still uses the bracketed
         * form with empty brackets.
         */
        public BaronLogEntry(final String message) {
            this.header = "";
            this.message = message;
            this.exception = null;
            entryDate = new Date();
        }

        @Override
        @NonNull
        public String toString() {
            // The exception form is checked first, then a non-null header. For example, header
            // "ForecastSDK" and message "x" give "<date>:  [ForecastSDK] -  x" followed by a
            // newline.
            if (exception != null)
                return entryDate.toString() + ":  [" + header + "] -  " + message + "... EXCEPTION: " + exception.getLocalizedMessage() + "\n";
            else if (header != null)
                return entryDate.toString() + ":  [" + header + "] -  " + message + "\n";
            return entryDate.toString() + ": " + message + "\n";
        }
    }
}
