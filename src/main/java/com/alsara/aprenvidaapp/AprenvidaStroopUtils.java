/*
 * Names, builds and shares a zip of a Stroop session's files. createZipFile derives a name from
 * the given date and the saved surname and places the zip in the app's external documents folder.
 * It gets a content URI for the zip through the FileProvider, then packs seven fixed files read
 * from the app's internal storage. createZip streams each file into the archive in 2 KB chunks.
 */
package com.alsara.aprenvidaapp;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AprenvidaStroopUtils {

    /**
     * Formats a millisecond time with an Android date pattern in the default time zone;
     * createFileName uses the identical AprenvidaUtils.getDate instead.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return DateFormat.format(dateFormat, calendar).toString();
    }

    /**
     * The name is the timestamp plus the surname with spaces replaced by hyphens, e.g.
     * 20240101_133000_Garcia-Lopez, with the time on the 24-hour clock.
     */
    public static String createFileName(Context context, Date date) {
        String name = AprenvidaUtils.getDate(date.getTime(), "yyyyMMdd_HHmmss");
        name += "_" + AprenvidaPreferences.getUserSurname(context).replace(" ", "-");
        return name;
    }

    public static Uri createZipFile(Context context, Date date) throws IOException {

        String filename = AprenvidaStroopUtils.createFileName(context, date);

        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File file = new File(dir, filename + ".zip");
        // The URI is computed before the zip exists; getUriForFile throws if the authority or
        // folder is not one the app's provider declares.
        Uri fileUri = FileProvider.getUriForFile(context, "com.alsara.aprenvidaapp.fileprovider", file);

        final ArrayList<String> fileList = new ArrayList<>();
        // The three audio and three Stroop files have fixed names; the last entry shares the zip's
        // base name with a .csv extension.
        fileList.add("audio_00.wav");
        fileList.add("audio_01.wav");
        fileList.add("audio_02.wav");
        fileList.add("stroop_00.csv");
        fileList.add("stroop_01.csv");
        fileList.add("stroop_02.csv");
        fileList.add(filename + ".csv");

        createZip(context, fileList, file.getAbsolutePath());

        return fileUri;
    }

    /**
     * Any failure, such as one listed file not existing, is logged and passed on to the caller,
     * which then has no zip to share; the files are closed either way.
     */
    private static void createZip(Context context, ArrayList<String> fileList, String zipFile) throws IOException {

        final int BUFFER = 2048;

        try (FileOutputStream fos = new FileOutputStream(zipFile);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fos))) {

            byte data[] = new byte[BUFFER];

            for (int i = 0; i < fileList.size(); i++) {
                Log.v("STROOP_ZIP", "Adding: " + fileList.get(i));
                // openFileInput reads from the app's internal files directory, while the zip
                // itself is written to external app storage.
                try (FileInputStream fis = context.openFileInput(fileList.get(i));
                     BufferedInputStream origin = new BufferedInputStream(fis, BUFFER)) {
                    // The entry name is the text after the last slash; these names have none, so
                    // lastIndexOf gives -1 and the full name is kept.
                    ZipEntry entry = new ZipEntry(fileList.get(i).substring(fileList.get(i).lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
