/*
 * Builds one CSV export of the user's stored test results and hands it to an email app.
 * fillExcelWithStoredData copies the saved result lists from AprenvidaPreferences into the fields.
 * fillCsvText turns those fields into a header line plus one data row. prepareEmail or
 * prepareGmailEmail then writes that text either to a plain CSV or, when zipWithAudio is set, to a
 * local CSV that is zipped, and puts the resulting content URI into a send Intent. Fields that
 * were never filled export as blank columns.
 */
package com.alsara.aprenvidaapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AprenvidaExcel
{
    private Context context;
    /**
     * Six Stroop counts; null or any other size leaves their six columns blank in fillCsvText.
     */
    private ArrayList<Integer> stroopResults;
    /**
     * Thirty reaction times, paired by index with reactionResults; both lists must hold exactly 30
     * entries to be written.
     */
    private ArrayList<Integer> reactionTimes;
    private ArrayList<Integer> reactionResults;
    /**
     * Written last, with no size check and no padding, so its length sets how many trailing fields
     * the row has.
     */
    private ArrayList<Integer> verbalMemoryResults;
    /**
     * Two visual memory values, and in the next field two level values; each pair is written only
     * when its list has size 2.
     */
    private ArrayList<Integer> visualMemoryResults;
    private ArrayList<Integer> visualMemoryLevelResults;
    /**
     * Sixteen items in each well-being list, matching the sixteen named header columns after each
     * block label.
     */
    private ArrayList<Integer> wellBeingAcuteResults;
    private ArrayList<Integer> wellBeingChronicResults;
    /**
     * A single value for the RPE_FATIGA column.
     */
    private ArrayList<Integer> fatigueResults;
    /**
     * Chooses between a zip built by AprenvidaStroopUtils from a private CSV and a plain CSV in
     * external app storage.
     */
    private boolean zipWithAudio;

    /**
     * Both writers use UTF-16LE; Java's encoder for this charset writes no byte-order mark, so the
     * file itself does not record its encoding.
     */
    private static final Charset charset = StandardCharsets.UTF_16LE;

    /**
     * The result lists stay null until set, and fillCsvText turns null into blank columns.
     */
    public AprenvidaExcel(Context theContext, boolean theZipWithAudio) {
        context = theContext;
        zipWithAudio = theZipWithAudio;
    }
    public ArrayList<Integer> getStroopResults() {
        return stroopResults;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list appear in
     * the next export.
     */
    public void setStroopResults(ArrayList<Integer> theStroopResults) {
        stroopResults = theStroopResults;
    }

    public ArrayList<Integer> getReactionTimes() {
        return reactionTimes;
    }

    public void setReactionTimes(ArrayList<Integer> theReactionTimes) {
        reactionTimes = theReactionTimes;
    }

    public ArrayList<Integer> getReactionResults() {
        return reactionResults;
    }

    public void setReactionResults(ArrayList<Integer> theReactionResults) {
        reactionResults = theReactionResults;
    }

    public ArrayList<Integer> getVerbalMemoryResults() {
        return verbalMemoryResults;
    }

    public void setVerbalMemoryResults(ArrayList<Integer> theVerbalMemoryResults) {
        verbalMemoryResults = theVerbalMemoryResults;
    }

    public ArrayList<Integer> getVisualMemoryResults() {
        return visualMemoryResults;
    }

    public void setVisualMemoryResults(ArrayList<Integer> theVisualMemoryResults) {
        visualMemoryResults = theVisualMemoryResults;
    }

    public ArrayList<Integer> getVisualMemoryLevelResults() {
        return visualMemoryLevelResults;
    }

    public void setVisualMemoryLevelResults(ArrayList<Integer> theVisualMemoryLevelResults) {
        visualMemoryLevelResults = theVisualMemoryLevelResults;
    }

    public ArrayList<Integer> getWellBeingAcuteResults() {
        return wellBeingAcuteResults;
    }

    public void setWellBeingAcuteResults(ArrayList<Integer> theWellBeingAcuteResults) {
        wellBeingAcuteResults = theWellBeingAcuteResults;
    }

    public ArrayList<Integer> getWellBeingChronicResults() {
        return wellBeingChronicResults;
    }

    public void setWellBeingChronicResults(ArrayList<Integer> theWellBeingChronicResults) {
        wellBeingChronicResults = theWellBeingChronicResults;
    }

    public ArrayList<Integer> getFatigueResults() {
        return fatigueResults;
    }

    public void setFatigueResults(ArrayList<Integer> theFatigueResults) {
        fatigueResults = theFatigueResults;
    }

    /**
     * Writes the CSV under a new timestamp into the app's external documents directory and returns
     * a FileProvider content URI for it.
     */
    private Uri writeToFile(String theStroopText) {
        Uri uri = null;
        Date date = new Date();

        String outputCsvString = fillCsvText(date, theStroopText);
        // The file name comes from the same Date as the row's date and time columns.
        String fileName = AprenvidaStroopUtils.createFileName(context, date);

        File contextExternalDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        try {
            File f = new File(contextExternalDirectory, fileName + ".csv");
            // The URI is obtained before writing, so it is still returned when a later write step
            // throws; it stays null only if this call or an earlier step fails.
            uri = FileProvider.getUriForFile(context, "com.alsara.aprenvidaapp.fileprovider", f);

            FileOutputStream fileOutputStream = new FileOutputStream(f);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, charset);
            outputStreamWriter.write(outputCsvString);
            outputStreamWriter.flush();
            // Forces the bytes to storage before the URI goes to another app; the writer is
            // flushed first so its buffered text reaches the stream.
            fileOutputStream.getFD().sync();
            outputStreamWriter.close();
        }
        catch (Exception e) {
            Log.e("WRITE_CSV", "Error guardando CSV: " + e.getMessage());
        }
        return uri;
    }

    /**
     * Writes the same CSV text into private internal storage, replacing any file of that name;
     * prepareEmail passes the Date it later gives createZipFile, so both work from one timestamp.
     */
    private void createLocalCsvFile(Date theDate, String theStroopText) {
        String outputCsvString = fillCsvText(theDate, theStroopText);
        String fileName = AprenvidaStroopUtils.createFileName(context, theDate);
        fileName = fileName + ".csv";

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE),
                                                                           charset);
            outputStreamWriter.write(outputCsvString);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }
    /**
     * Returns the header from initCsvText followed by one data row. Each result block writes
     * either its values or, when the list is null or the wrong size, the same number of empty
     * fields, so later columns never shift. For example, a Stroop list of 5 values gives six blank
     * fields, and the reaction pairs still start at column 13.
     */
    private String fillCsvText(Date theDate, String theStroopText) {
        String dateString = AprenvidaUtils.getDate(theDate.getTime(), "dd:MM:yyyy");
        String timeString = AprenvidaUtils.getDate(theDate.getTime(), "HH:mm:ss");
        // Spaces in the surname are replaced by hyphens before it fills the Usuario column.
        String username = AprenvidaPreferences.getUserSurname(context).replace(" ","-");
        String gender = AprenvidaPreferences.getUserGender(context);

        // The birth date uses dd/MM/yyyy, while the session date above uses colons, dd:MM:yyyy.
        String birthDateString = AprenvidaUtils.getDate(AprenvidaPreferences.getUserBirthDate(context), "dd/MM/yyyy");
        String outputCsvString = initCsvText();
        outputCsvString += String.format("%s; %s; %s; %s; %s; %s",
                username,
                dateString,
                timeString,
                birthDateString,
                gender,
                theStroopText
                );

        if (stroopResults != null && stroopResults.size() == 6) {
            for (int stroopResult : stroopResults )
                outputCsvString += String.format("; %d", stroopResult);
        } else {
            for (int index = 0; index < 6; index++) {
                outputCsvString += "; ";
            }
        }

        // Results and times are interleaved per trial, so index 0 fills TRSimple_1_Acierto and
        // TRSimple_1_ms; if either list is not exactly 30 long, all 60 fields are left blank.
        if (reactionResults != null && reactionResults.size() == 30 && reactionTimes != null && reactionTimes.size() == 30) {
            for(int index = 0; index < 30; index++) {
                outputCsvString += String.format("; %d; %d",
                        reactionResults.get(index),
                        reactionTimes.get(index)
                );
            }
        } else {
            for (int index = 0; index < 60; index++) {
                outputCsvString += "; ";
            }
        }

        if (visualMemoryResults != null && visualMemoryResults.size() == 2) {
            for (int result : visualMemoryResults)
                outputCsvString += String.format("; %d", result);
        } else {
            for (int index = 0; index < 2; index++) {
                outputCsvString += "; ";
            }
        }

        if (visualMemoryLevelResults != null && visualMemoryLevelResults.size() == 2) {
            for (int result : visualMemoryLevelResults)
                outputCsvString += String.format("; %d", result);
        } else {
            for (int index = 0; index < 2; index++) {
                outputCsvString += "; ";
            }
        }

        // This extra empty field fills the BIENESTAR_AGUDO label column that comes before the
        // sixteen items.
        outputCsvString += "; ";
        if (wellBeingAcuteResults != null && wellBeingAcuteResults.size() == 16) {
            for (int result : wellBeingAcuteResults)
                outputCsvString += String.format("; %d", result);
        } else {
            for (int index = 0; index < 16; index++) {
                outputCsvString += "; ";
            }
        }

        // Likewise fills the BIENESTAR_CRONICO label column.
        outputCsvString += "; ";
        if (wellBeingChronicResults != null && wellBeingChronicResults.size() == 16) {
            for (int result : wellBeingChronicResults)
                outputCsvString += String.format("; %d", result);
        } else {
            for (int index = 0; index < 16; index++) {
                outputCsvString += "; ";
            }
        }

        if (fatigueResults != null && fatigueResults.size() == 1) {
            for (int result : fatigueResults)
                outputCsvString += String.format("; %d", result);
        } else {
            for (int index = 0; index < 1; index++) {
                outputCsvString += "; ";
            }
        }

        // Verbal memory goes last and is written at whatever size it has; the header names 16
        // columns, and a null list adds nothing.
        if (verbalMemoryResults != null ) {
            for (int result : verbalMemoryResults)
                outputCsvString += String.format("; %d", result);
        }

        return outputCsvString;
    }

    /**
     * Loads every result list from AprenvidaPreferences; call this before prepareEmail or
     * prepareGmailEmail so the row carries the saved data.
     */
    public void fillExcelWithStoredData() {
        setStroopResults(AprenvidaPreferences.getStroopResults(context));
        setFatigueResults(AprenvidaPreferences.getFatigueResults(context));
        setReactionResults(AprenvidaPreferences.getReactionOkResults(context));
        setReactionTimes(AprenvidaPreferences.getReactionTimeResults(context));
        setVerbalMemoryResults(AprenvidaPreferences.getVerbalMemoryResults(context));
        setVisualMemoryResults(AprenvidaPreferences.getVisualMemoryResults(context));
        setVisualMemoryLevelResults(AprenvidaPreferences.getVisualMemoryLevelResults(context));
        setWellBeingAcuteResults(AprenvidaPreferences.getAcuteWellBeingResults(context));
        setWellBeingChronicResults(AprenvidaPreferences.getChronicWellBeingResults(context));
    }

    /**
     * Creates the export file, then builds a chooser limited to apps that both handle mailto links
     * and accept an ACTION_SEND of any type, each given the recipients, subject and attachment
     * URI.
     */
    public Intent prepareEmail(String theStroopText) {
        Date date = new Date();
        String subject = "APRENVIDA_APP: " + AprenvidaStroopUtils.createFileName(context, date);
        Uri uri = null;

        // The CSV is written to internal storage first, then createZipFile is called with the same
        // Date; if the zip step throws, the error is logged and uri stays null.
        if (zipWithAudio) {
            createLocalCsvFile(date, theStroopText);
            try {
                uri = AprenvidaStroopUtils.createZipFile(context, date);
            } catch (Exception e) {
                Log.e("STROOP_ZIP", "Error creating zip file: " + e.getMessage());
            }
        } else
            uri = writeToFile(theStroopText);

        String [] recipients = new String[]{"results@mail.example"};

        // Need to present options for email clients first
        Intent pickIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        PackageManager pm = context.getPackageManager();
        // Apps that resolve a mailto SENDTO count as email clients; this list filters the
        // ACTION_SEND results below.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(pickIntent, PackageManager.MATCH_DEFAULT_ONLY);

        List<Intent> emailIntents = new ArrayList<Intent>();
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
            emailIntent.setPackage(packageName);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, "test");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "test");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "test");
            emailIntents.add(emailIntent);
        }

        // send intent, use initial intents to extend choosers before
        List<Intent> allIntents = new ArrayList<Intent>();
        boolean first = true;
        Intent mainIntent = null;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("*/*");
        // MATCH_ALL returns every activity that accepts a generic send, including ones not marked
        // as default.
        List<ResolveInfo> availableMailApps = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_ALL);

        for (ResolveInfo resInfo2 : availableMailApps) {

           // Only send targets whose package is also an email client are kept.
           if (existsInList(resInfo2.activityInfo.packageName, resInfo)) {
               // Now we identify the correct mail application here with the necessary parameters
               Intent emailIntent = new Intent(Intent.ACTION_SEND)
                       .setType("*/*")
                       .setPackage(resInfo2.activityInfo.packageName)
                       .putExtra(Intent.EXTRA_EMAIL, recipients)
                       .putExtra(Intent.EXTRA_SUBJECT, subject)
                       .putExtra(Intent.EXTRA_STREAM, uri);

               // The first match becomes the chooser's main intent and the rest go into
               // EXTRA_INITIAL_INTENTS; with three matches, the chooser gets one main entry and
               // two extra entries.
               if(first) {
                   mainIntent = emailIntent;
                   first = false;
               } else {
                   allIntents.add(emailIntent);
               }
           }
        }
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Enviar email");
        chooserIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[]{}));
        return chooserIntent;
    }

    /**
     * Sends straight to one fixed package when isPackageInstalled finds it, with no chooser;
     * otherwise it returns prepareEmail, which takes its own Date and writes its own file.
     */
    public Intent prepareGmailEmail(String theStroopText) {
        Date date = new Date();
        String subject = "APRENVIDA_APP: " + AprenvidaStroopUtils.createFileName(context, date);
        Uri uri = null;

        if (zipWithAudio) {
            createLocalCsvFile(date, theStroopText);
            try {
                uri = AprenvidaStroopUtils.createZipFile(context, date);
            } catch (Exception e) {
                Log.e("STROOP_ZIP", "Error creating zip file: " + e.getMessage());
            }
        } else
            uri = writeToFile(theStroopText);

        String [] recipients = new String[]{"results@mail.example"};

        if (AprenvidaUtils.isPackageInstalled("com.google.android.gm", context.getPackageManager())) {
            // Now we identify the correct mail application here with the necessary parameters
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("*/*")
                    .setPackage("com.google.android.gm")
                    .putExtra(Intent.EXTRA_EMAIL, recipients)
                    .putExtra(Intent.EXTRA_SUBJECT, subject)
                    .putExtra(Intent.EXTRA_STREAM, uri);

            return intent;
        } else
            return prepareEmail(theStroopText);
    }

    /**
     * Linear, case-insensitive package-name match; an empty list gives false.
     */
    private boolean existsInList(String thePackage, List<ResolveInfo> theList) {
        for(ResolveInfo resolveInfo: theList) {
            if (thePackage.equalsIgnoreCase(resolveInfo.activityInfo.packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Column headers, one per field written by fillCsvText and in the same order; changing a block
     * here needs the matching change there.
     */
    private String initCsvText() {
        String initText = "Usuario; Dia; Hora; Edad; Sexo; EXPERIMENTO; ";
        initText += "Stroop_P_aciertos; Stroop_P_fallos; Stroop_C_aciertos; Stroop_C_fallos; Stroop_PC_aciertos; Stroop_PC_fallos; ";
        initText += "TRSimple_1_Acierto; TRSimple_1_ms;  TRSimple_2_Acierto; TRSimple_2_ms; TRSimple_3_Acierto; TRSimple_3_ms; TRSimple_4_Acierto; TRSimple_4_ms; TRSimple_5_Acierto; TRSimple_5_ms; TRSimple_6_Acierto; TRSimple_6_ms; TRSimple_7_Acierto; TRSimple_7_ms; TRSimple_8_Acierto; TRSimple_8_ms; TRSimple_9_Acierto; TRSimple_9_ms; TRSimple_10_Acierto; TRSimple_10_ms;  ";
        initText += "TRComp_1_Acierto; TRComp_1_ms;  TRComp_2_Acierto; TRComp_2_ms; TRComp_3_Acierto; TRComp_3_ms; TRComp_4_Acierto; TRComp_4_ms; TRComp_5_Acierto; TRComp_5_ms; TRComp_6_Acierto; TRComp_6_ms; TRComp_7_Acierto; TRComp_7_ms; TRComp_8_Acierto; TRComp_8_ms; TRComp_9_Acierto; TRComp_9_ms; TRComp_10_Acierto; TRComp_10_ms;  ";
        initText += "TRInt_1_Acierto; TRInt_1_ms;  TRInt_2_Acierto; TRInt_2_ms; TRInt_3_Acierto; TRInt_3_ms; TRInt_4_Acierto; TRInt_4_ms; TRInt_5_Acierto; TRInt_5_ms; TRInt_6_Acierto; TRInt_6_ms; TRInt_7_Acierto; TRInt_7_ms; TRInt_8_Acierto; TRInt_8_ms; TRInt_9_Acierto; TRInt_9_ms; TRInt_10_Acierto; TRInt_10_ms; ";
        initText += "Mem_Vis_DIRECTO; Mem_Vis_INVERSO; Mem_Vis_DIRECTO_NIVEL; Mem_Vis_INVERSO_NIVEL; ";
        initText += "BIENESTAR_AGUDO; Alegre; Feliz; Contento; Divertido; Deprimido; Preocupado/Ansioso; Frustrado; Enojado/Disgustado; Infeliz; Vivo_y_vital; No_con_mucha_energia; Una_bomba; Energia_y_animo; Con_energia_cada_dia; Casi_siempre_alerta_y_despierto; A_tope_de_energia; "+
                "BIENESTAR_CRONICO; Alegre; Feliz; Contento; Divertido; Deprimido; Preocupado/Ansioso; Frustrado; Enojado/Disgustado; Infeliz; Vivo_y_vital; No_con_mucha_energia; Una_bomba; Energia_y_animo; Con_energia_cada_dia; Casi_siempre_alerta_y_despierto; A_tope_de_energia; ";
        initText += "RPE_FATIGA; ";
        initText += "Mem_Verb_Trial_1_ok; Mem_Verb_Trial_1_error; Mem_Verb_Trial_2_ok; Mem_Verb_Trial_2_error; Mem_Verb_Trial_3_ok; Mem_Verb_Trial_3_error; Mem_Verb_Trial_4_ok; Mem_Verb_Trial_4_error; Mem_Verb_Trial_5_ok; Mem_Verb_Trial_5_error; Mem_Verb_Trial_6_ok; Mem_Verb_Trial_6_error; Mem_Verb_Trial_7_ok; Mem_Verb_Trial_7_error; Mem_Verb_Trial_8_ok; Mem_Verb_Trial_8_error";
        initText += "\n";
        return initText;
    }


}
