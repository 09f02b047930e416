/*
 * Shared helpers: test type codes with their Spanish display names, date formatting, an MD5 hex
 * digest, a confirm-or-cancel dialog and a check for an installed package. testName turns a code
 * into a label, with underscores instead of spaces when its flag is true.
 */
package com.alsara.aprenvidaapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class AprenvidaUtils {

    /**
     * Codes 10 to 15 identify single tests and 1 to 3 the session kinds; testName maps each of
     * them, and maps any other value to "-".
     */
    public static final int TEST_STROOP = 10;
    public static final int TEST_REACTIONTIME = 11;
    public static final int TEST_VISUALMEMORY = 12;
    public static final int TEST_ACUTEWELLBEING = 13;
    public static final int TEST_CHRONICWELLBEING = 14;
    public static final int TEST_FATIGUE = 15;
    public static final int PRETEST = 1;
    public static final int POSTTEST = 2;
    public static final int TESTCRONICO = 3;

    public static String getDate(long milliSeconds, String dateFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return DateFormat.format(dateFormat, calendar).toString();
    }

    public static String hashFromString(String aString) {
        try {

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The string's length is used as the byte count, which equals the encoded length for
            // ASCII text.
            messageDigest.update(aString.getBytes(Charset.forName("US-ASCII")), 0, aString.length());
            byte[] magnitude = messageDigest.digest();
            BigInteger bi = new BigInteger(1, magnitude);
            // BigInteger drops leading zeros, so a width of 32 digits (16 digest bytes doubled)
            // pads them back, e.g. a digest starting 0x0a prints "0a" rather than "a".
            return String.format("%0" + (magnitude.length << 1) + "x", bi);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when MD5 is unavailable, so callers get an empty string rather than an
        // exception.
        return "";
    }

    public static void doOrCancelDialog(Context context, String title, String message, String doString, String cancelString, DialogInterface.OnClickListener doListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A null or empty title or message is simply not set, so the dialog appears without it.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (message != null && message.length() > 0) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(doString, doListener);
        // A null listener on the cancel button just dismisses the dialog.
        builder.setNegativeButton(cancelString, null);

        AlertDialog alert = builder.create();
        alert.show();

    }

    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which is turned
            // into false.
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String testName(int testType, boolean conGuionBajo) {
        // E.g. testName(11, true) gives "TIEMPO_REACCION" and testName(11, false) gives "TIEMPO DE
        // REACCION"; STROOP and FATIGA are the same either way.
        return testType == AprenvidaUtils.PRETEST ? (conGuionBajo ? "PRE_TEST" : "PRE TEST") :
               testType == AprenvidaUtils.POSTTEST ? (conGuionBajo ? "POST_TEST" : "POST TEST") :
               testType == AprenvidaUtils.TESTCRONICO ? (conGuionBajo ? "TEST_CRONICO" : "TEST CRÓNICO") :
               testType == AprenvidaUtils.TEST_STROOP ? "STROOP" :
               testType == AprenvidaUtils.TEST_REACTIONTIME ? (conGuionBajo ? "TIEMPO_REACCION" : "TIEMPO DE REACCION") :
               testType == AprenvidaUtils.TEST_VISUALMEMORY ? (conGuionBajo ? "MEMORIA_VISUAL" : "MEMORIA VISUAL") :
               testType == AprenvidaUtils.TEST_ACUTEWELLBEING ? (conGuionBajo ? "BIENESTAR_AGUDO" : "BIENESTAR AGUDO") :
               testType == AprenvidaUtils.TEST_CHRONICWELLBEING ? (conGuionBajo ? "BIENESTAR_CRONICO" : "BIENESTAR CRONICO") :
               testType == AprenvidaUtils.TEST_FATIGUE ? "FATIGA" : "-";
    }
}
