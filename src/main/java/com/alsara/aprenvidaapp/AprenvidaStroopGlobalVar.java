/*
 * Holds one shared pocketsphinx SpeechRecognizer and one asset directory for the Stroop code,
 * reached through getInstance. Both stay null until set, so readers must handle null.
 */
package com.alsara.aprenvidaapp;

import edu.cmu.pocketsphinx.SpeechRecognizer;

import java.io.File;

public class AprenvidaStroopGlobalVar {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static AprenvidaStroopGlobalVar instance = new AprenvidaStroopGlobalVar();

    private SpeechRecognizer recognizer;
    private File assetDir;

    private AprenvidaStroopGlobalVar() {
        this.recognizer = null;
        this.assetDir = null;
    }

    public SpeechRecognizer getRecognizer() {
        return this.recognizer;
    }

    public void setRecognizer(SpeechRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    public File getAssetDir() {
        return this.assetDir;
    }

    public void setAssetDir(File assetDir) {
        this.assetDir = assetDir;
    }

    public static AprenvidaStroopGlobalVar getInstance() {
        return instance;
    }
}
