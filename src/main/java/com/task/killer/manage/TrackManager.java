/*
 * Appends tracking records to text files in an OSMonitor folder on external storage and reads
 * auto-kill records back. Records are written only after enableTrack(true); while tracking is off
 * each record call only logs a debug line. Auto-kill records go to one file per package mark and
 * shake speeds all go to ShakeSpeed.txt, and each write reopens its file in append mode.
 * readAutoKillTrackItems turns each file in the auto-kill folder into one list with an entry per
 * line.
 */
package com.task.killer.manage;

import android.os.Environment;
import android.text.TextUtils;

import com.task.killer.model.AutoKillTackItem;
import com.task.killer.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TrackManager {
    /**
     * Static, so the setting applies to every instance getInstance hands out, including one
     * rebuilt after the weakly held instance is collected.
     */
    private static boolean enable = false;
    /**
     * Both paths are computed when the instance is built, from the external storage directory at
     * that moment.
     */
    private final String autoKillTrackDataPath = Environment.getExternalStorageDirectory() + File.separator + "OSMonitor"
            + File.separator + "autokill";
    private final String TAG = TrackManager.class.getSimpleName();
    private final String shakeSpeedTrackDataPath = Environment.getExternalStorageDirectory() + File.separator
            + "OSMonitor" + File.separator + "shakeSpeed";
    private static WeakReference<TrackManager> sInstanceReference;

    /**
     * Formats the timestamp in shake-speed lines as date and time separated by a comma.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");

    private TrackManager() {
    }

    public synchronized static TrackManager getInstance() {
        if (null == sInstanceReference || null == sInstanceReference.get()) {
            TrackManager manager = new TrackManager();
            sInstanceReference = new WeakReference<TrackManager>(manager);
            return manager;
        }

        return sInstanceReference.get();
    }

    public void enableTrack(boolean enable) {
        TrackManager.enable = enable;
    }

    /**
     * Creates any missing parent folders before a write; the result of mkdirs is not checked, so a
     * folder that cannot be made surfaces as an IOException in writeIntoFile.
     */
    private void ensureParent(File dst) {
        File dir = dst.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public void recordAutoKillTrackData(String packageNameMark, AutoKillTackItem item) {
        if (enable) {
            // The file name is the mark plus .txt, for example mark com.a gives
            // autokill/com.a.txt, so records for the same mark build up in one file.
            File dst = new File(new StringBuilder(autoKillTrackDataPath)
                    .append(File.separator).append(packageNameMark).append(".txt")
                    .toString());
            writeIntoFile(dst, item.toString());
        } else {
            Log.d(TAG, "== NOT enable autokill track, please enable it at first! ==");
        }
    }

    public void recordShakeSpeed(float speed) {
        if (enable) {
            File dst = new File(new StringBuilder(shakeSpeedTrackDataPath)
                    .append(File.separator).append("ShakeSpeed").append(".txt")
                    .toString());
            writeIntoFile(dst, formatShakeSpeedText(speed));
        } else {
            Log.d(TAG, "== NOT enable track shake speek, please enable it at first! ==");
        }
    }

    private String formatShakeSpeedText(float speed) {
        StringBuilder builder = new StringBuilder();
        // One line per call, for example "Speed=1.5," followed by the formatted current time and a
        // newline.
        builder.append("Speed=").append(speed).append(",").append(mSimpleDateFormat.format(new Date())).append("\n");
        return builder.toString();
    }

    private void writeIntoFile(File dst, String content) {
        // A null file, or content that is null or has length 0, writes nothing and creates no
        // folder.
        if (dst == null || TextUtils.isEmpty(content)) {
            return;
        }

        FileWriter fileWriter = null;
        ensureParent(dst);

        try {
            // The true argument opens the file in append mode, so earlier records are kept.
            fileWriter = new FileWriter(dst, true);
            fileWriter.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A garbage collection is requested after every write, whether or not the write
            // succeeded.
            System.gc();
        }
    }

    public List<LinkedList<AutoKillTackItem>> readAutoKillTrackItems() {
        List<LinkedList<AutoKillTackItem>> items = new ArrayList<LinkedList<AutoKillTackItem>>();
        File dst = new File(autoKillTrackDataPath);
        // listFiles returns null when the folder is missing or is not a directory, and the method
        // then returns an empty list.
        File[] files = dst.listFiles();
        if (files == null) {
            return items;
        }

        for (int i = 0; i < files.length; i++) {
            LinkedList<AutoKillTackItem> oneList = new LinkedList<AutoKillTackItem>();
            File singleFile = files[i];

            String allDataLines = readFile(singleFile);
            // String.split drops trailing empty strings, so the final newline adds no entry; an
            // empty file still gives one entry, because splitting "" yields [""].
            String[] dataSingleLine = allDataLines.split("\n");

            for (int j = 0; j < dataSingleLine.length; j++) {
                String oneLine = dataSingleLine[j];
                // Each line is passed to AutoKillTackItem.parseMemTrackItem and the list keeps
                // whatever it returns, null included.
                oneList.add(AutoKillTackItem.parseMemTrackItem(oneLine));
            }

            items.add(oneList);
        }

        return items;
    }

    /**
     * Reads the whole file, ending every line with a newline. On a missing file or a read error it
     * prints the trace and returns whatever was read so far, possibly an empty string, instead of
     * throwing.
     */
    private String readFile(File dst) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder linesBuilder = new StringBuilder();

        if (dst != null) {
            try {
                fileReader = new FileReader(dst);
                bufferedReader = new BufferedReader(fileReader);

                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    linesBuilder.append(new StringBuilder(line).append("\n").toString());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        // Closing the BufferedReader also closes the FileReader it wraps.
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                System.gc();
            }

        }

        return linesBuilder.toString();
    }

}
