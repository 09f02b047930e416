/*
 * Stores the user's profile, one app setting, and the progress and results of a test session in
 * two private SharedPreferences files: one for the profile and the setting, one for the session.
 * Every save opens an editor on its file, writes one key and commits it. Every getter reads that
 * key back with a fixed default when it is absent. Lists of integer results are kept as JSON text,
 * converted by two private Gson helpers, so a result key holds a string like "[3,5]". Keys are
 * literal strings repeated in each save/get pair and in clearAllTestResults, so a renamed key must
 * change in every place.
 */
package com.alsara.aprenvidaapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AprenvidaPreferences {

    /**
     * Gender values meant for saveUserGender, which stores whatever string it receives without
     * checking it against these.
     */
    public static final String GENDER_MAN = "hombre";
    public static final String GENDER_WOMAN = "mujer";

    /**
     * The first file holds the profile and settings, the second the test progress, results and
     * word set. Methods writing to the second file never change the first, so clearing results
     * leaves the profile intact.
     */
    private static final String MAIN_PREF_FILE = "aprenvidaapp";
    private static final String TEST_PREF_FILE = "aprenvidatest";


    //region Personal user data

    public static void saveUserName(Context context, String userName) {
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.MAIN_PREF_FILE);
        // commit() writes to disk before returning, blocking the calling thread; its success flag
        // is ignored here and in every other save.
        editor.putString("userName", userName).commit();
    }

    public static String getUserName(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.MAIN_PREF_FILE);
        // An empty string means no name has been saved; the surname and gender getters use the
        // same default.
        return preferences.getString("userName", "");
    }

    public static void saveUserSurname(Context context, String userSurname) {
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.MAIN_PREF_FILE);
        editor.putString("userSurname", userSurname).commit();
    }

    public static String getUserSurname(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.MAIN_PREF_FILE);
        return preferences.getString("userSurname", "");
    }

    public static void saveUserBirthDate(Context context, long birthDate) {
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.MAIN_PREF_FILE);
        editor.putLong("userBirthDate", birthDate).commit();
    }

    public static long getUserBirthDate(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.MAIN_PREF_FILE);
        // -1 stands for "no birth date saved", so a stored value of -1 cannot be told apart from
        // an unset one.
        return preferences.getLong("userBirthDate", -1);
    }

    public static void saveUserGender(Context context, String userGender) {
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.MAIN_PREF_FILE);
        editor.putString("userGender", userGender).commit();
    }

    public static String getUserGender(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.MAIN_PREF_FILE);
        return preferences.getString("userGender", "");
    }

    //endregion


    //region App settings

    public static void saveFastTest(Context context, boolean fastTest) {
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.MAIN_PREF_FILE);
        editor.putBoolean("fastTest", fastTest).commit();
    }

    public static boolean getFastTest(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.MAIN_PREF_FILE);
        // Reads false until saveFastTest has stored a value.
        return preferences.getBoolean("fastTest", false);
    }

    //endregion


    //region Current test data

    public static void saveCurrentTest(Context context, int testType) {
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.TEST_PREF_FILE);
        editor.putInt("currentTest", testType).commit();
    }

    public static int getCurrentTest(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.TEST_PREF_FILE);
        // -1, the default when nothing is stored, matches none of the test codes defined in
        // AprenvidaUtils.
        return preferences.getInt("currentTest", -1);
    }

    public static void saveTotalSteps(Context context, int totalSteps) {
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.TEST_PREF_FILE);
        editor.putInt("totalSteps", totalSteps).commit();
    }

    public static int getTotalSteps(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.TEST_PREF_FILE);
        // -1 marks an unset count; getStepCompleted uses the same default, so on a fresh install
        // both read -1 and compare equal.
        return preferences.getInt("totalSteps", -1);
    }

    public static void saveStepCompleted(Context context, int stepCompleted) {
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.TEST_PREF_FILE);
        editor.putInt("stepCompleted", stepCompleted).commit();
    }

    public static int getStepCompleted(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.TEST_PREF_FILE);
        return preferences.getInt("stepCompleted", -1);
    }

    //endregion


    //region Test results

    public static void saveStroopResults(Context context, ArrayList<Integer> stroopResults) {
        // The list becomes JSON text, e.g. [120, 95] is stored as "[120,95]". A null list is
        // stored as "null", which reads back as an empty list.
        String json = AprenvidaPreferences.jsonFromArrayListInt(stroopResults);
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.TEST_PREF_FILE);
        editor.putString("stroopResults", json).commit();
    }

    public static ArrayList<Integer> getStroopResults(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.TEST_PREF_FILE);
        // An absent key yields "", which arrayListIntFromJson turns into an empty list, so callers
        // get a list rather than null.
        String json = preferences.getString("stroopResults", "");
        return AprenvidaPreferences.arrayListIntFromJson(json);
    }

    /**
     * Same pattern as the Stroop pair with its own key; every result pair below differs only in
     * the key name.
     */
    public static void saveReactionTimeResults(Context context, ArrayList<Integer> reactionTimeResults) {
        String json = AprenvidaPreferences.jsonFromArrayListInt(reactionTimeResults);
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.TEST_PREF_FILE);
        editor.putString("reactionTimeResults", json).commit();
    }

    public static ArrayList<Integer> getReactionTimeResults(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.TEST_PREF_FILE);
        String json = preferences.getString("reactionTimeResults", "");
        return AprenvidaPreferences.arrayListIntFromJson(json);
    }

    public static void saveReactionOkResults(Context context, ArrayList<Integer> reactionOkResults) {
        String json = AprenvidaPreferences.jsonFromArrayListInt(reactionOkResults);
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.TEST_PREF_FILE);
        editor.putString("reactionOkResults", json).commit();
    }

    public static ArrayList<Integer> getReactionOkResults(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.TEST_PREF_FILE);
        String json = preferences.getString("reactionOkResults", "");
        return AprenvidaPreferences.arrayListIntFromJson(json);
    }

    public static void saveVerbalMemoryResults(Context context, ArrayList<Integer> verbalMemoryResults) {
        String json = AprenvidaPreferences.jsonFromArrayListInt(verbalMemoryResults);
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.TEST_PREF_FILE);
        editor.putString("verbalMemoryResults", json).commit();
    }

    public static ArrayList<Integer> getVerbalMemoryResults(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.TEST_PREF_FILE);
        String json = preferences.getString("verbalMemoryResults", "");
        return AprenvidaPreferences.arrayListIntFromJson(json);
    }

    public static void saveVisualMemoryResults(Context context, ArrayList<Integer> visualMemoryResults) {
        String json = AprenvidaPreferences.jsonFromArrayListInt(visualMemoryResults);
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.TEST_PREF_FILE);
        editor.putString("visualMemoryResults", json).commit();
    }

    public static ArrayList<Integer> getVisualMemoryResults(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.TEST_PREF_FILE);
        String json = preferences.getString("visualMemoryResults", "");
        return AprenvidaPreferences.arrayListIntFromJson(json);
    }
    public static void saveVisualMemoryLevelResults(Context context, ArrayList<Integer> visualMemoryLevelResults) {
        String json = AprenvidaPreferences.jsonFromArrayListInt(visualMemoryLevelResults);
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.TEST_PREF_FILE);
        editor.putString("visualMemoryLevelResults", json).commit();
    }

    public static ArrayList<Integer> getVisualMemoryLevelResults(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.TEST_PREF_FILE);
        String json = preferences.getString("visualMemoryLevelResults", "");
        return AprenvidaPreferences.arrayListIntFromJson(json);
    }

    public static void saveAcuteWellBeingResults(Context context, ArrayList<Integer> testResults) {
        String json = AprenvidaPreferences.jsonFromArrayListInt(testResults);
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.TEST_PREF_FILE);
        editor.putString("acuteWellBeingResults", json).commit();
    }

    public static ArrayList<Integer> getAcuteWellBeingResults(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.TEST_PREF_FILE);
        String json = preferences.getString("acuteWellBeingResults", "");
        return AprenvidaPreferences.arrayListIntFromJson(json);
    }

    public static void saveChronicWellBeingResults(Context context, ArrayList<Integer> testResults) {
        String json = AprenvidaPreferences.jsonFromArrayListInt(testResults);
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.TEST_PREF_FILE);
        editor.putString("chronicWellBeingResults", json).commit();
    }

    public static ArrayList<Integer> getChronicWellBeingResults(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.TEST_PREF_FILE);
        String json = preferences.getString("chronicWellBeingResults", "");
        return AprenvidaPreferences.arrayListIntFromJson(json);
    }

    public static void saveFatigueResults(Context context, ArrayList<Integer> testResults) {
        String json = AprenvidaPreferences.jsonFromArrayListInt(testResults);
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.TEST_PREF_FILE);
        editor.putString("fatigueResults", json).commit();
    }

    public static ArrayList<Integer> getFatigueResults(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.TEST_PREF_FILE);
        String json = preferences.getString("fatigueResults", "");
        return AprenvidaPreferences.arrayListIntFromJson(json);
    }

    /**
     * Kept as a plain int rather than a JSON list; the getter returns -1 when none is saved.
     */
    public static void saveVerbalMemoryWordSet(Context context, int wordSet) {
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.TEST_PREF_FILE);
        editor.putInt("verbalMemoryWordSet", wordSet).commit();
    }

    public static int getVerbalMemoryWordSet(Context context) {
        SharedPreferences preferences = AprenvidaPreferences.getPreferences(context, AprenvidaPreferences.TEST_PREF_FILE);
        return preferences.getInt("verbalMemoryWordSet", -1);
    }

    /**
     * Removes only the listed result keys; verbalMemoryWordSet and the progress keys remain, so
     * new keys must be added here to be cleared.
     */
    public static void clearAllTestResults(Context context) {
        SharedPreferences.Editor editor = AprenvidaPreferences.getEditor(context, AprenvidaPreferences.TEST_PREF_FILE);
        // All removals go into one editor and are written by a single commit.
        editor.remove("stroopResults")
                .remove("reactionTimeResults")
                .remove("reactionOkResults")
                .remove("verbalMemoryResults")
                .remove("visualMemoryResults")
                .remove("visualMemoryLevelResults")
                .remove("acuteWellBeingResults")
                .remove("chronicWellBeingResults")
                .remove("fatigueResults")
                .commit();
    }

    //endregion


    private static String jsonFromArrayListInt(ArrayList<Integer> results) {
        // A new Gson with default settings per call, so integers are written as plain JSON
        // numbers.
        Gson gson = new Gson();
        return gson.toJson(results);
    }

    private static ArrayList<Integer> arrayListIntFromJson(String string) {
        Gson gson = new Gson();
        // The list type is passed through a TypeToken because generic types are erased at runtime.
        // Gson builds an ArrayList for a List target, which is what lets the result be held as an
        // ArrayList.
        ArrayList<Integer> gsonResult = gson.fromJson(string, new TypeToken<List<Integer>>(){}.getType());
        // Gson returns null for empty input or the text "null", so both cases become an empty
        // list; malformed JSON makes Gson throw instead.
        return gsonResult == null ? new ArrayList<>() : gsonResult;
    }

    public static SharedPreferences.Editor getEditor(Context context, String prefs) {
        // MODE_PRIVATE limits the file to this app; the returned editor writes nothing until
        // commit or apply is called on it.
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        return sharedPreferences.edit();
    }

    public static SharedPreferences getPreferences(Context context, String prefs) {
        return context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
    }

}
