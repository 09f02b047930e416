// Stand-in for PocketSphinx's Hypothesis (the library is served by no registry here): the text that
// the recognizer heard, handed to the app's RecognitionListener.
package edu.cmu.pocketsphinx;

public class Hypothesis {

    private final String hypstr;

    public Hypothesis(String hypstr) {
        this.hypstr = hypstr;
    }

    public String getHypstr() {
        return hypstr;
    }
}
