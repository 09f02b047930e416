// Stand-in for PocketSphinx's RecognitionListener (the library is served by no registry here): the
// callbacks through which a recognizer reports what it hears.
package edu.cmu.pocketsphinx;

public interface RecognitionListener {

    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onPartialResult(Hypothesis hypothesis);

    void onResult(Hypothesis hypothesis);

    void onError(Exception e);

    void onTimeout();
}
