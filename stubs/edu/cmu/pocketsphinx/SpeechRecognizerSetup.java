// Stand-in for PocketSphinx's SpeechRecognizerSetup (the library is served by no registry here):
// builds the stand-in SpeechRecognizer; the acoustic model and dictionary are taken and not read.
package edu.cmu.pocketsphinx;

import java.io.File;

public class SpeechRecognizerSetup {

    private File rawLogDir;

    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    /**
     * Model and dictionary ignored, unlike PocketSphinx.
     */
    public SpeechRecognizerSetup setAcousticModel(File model) {
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File dictionary) {
        return this;
    }

    public SpeechRecognizerSetup setRawLogDir(File dir) {
        rawLogDir = dir;
        return this;
    }

    public SpeechRecognizer getRecognizer() {
        return new SpeechRecognizer(rawLogDir);
    }
}
