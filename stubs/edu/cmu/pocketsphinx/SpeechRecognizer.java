// Stand-in for PocketSphinx's SpeechRecognizer (the library is served by no registry here, and a
// recognizer would outgrow all its callers). It hears nothing by itself: a run or a test hands what
// was heard to the app's RecognitionListener as a Hypothesis. It keeps the searches it is given, and
// once it listens with a raw log dir, the raw log 000000000.raw is there (empty: no microphone).
package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpeechRecognizer {

    private final File rawLogDir;
    private final Set<String> searches = new HashSet<>();
    private final List<RecognitionListener> listeners = new ArrayList<>();
    private String activeSearch;

    SpeechRecognizer(File rawLogDir) {
        this.rawLogDir = rawLogDir;
    }

    /**
     * The grammar file is never read, unlike PocketSphinx, which loads it.
     */
    public void addGrammarSearch(String name, File file) {
        searches.add(name);
    }

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RecognitionListener listener) {
        listeners.remove(listener);
    }

    public boolean startListening(String searchName, int timeout) {
        if (!searches.contains(searchName)) {
            throw new IllegalArgumentException("No search named " + searchName);
        }
        activeSearch = searchName;
        if (rawLogDir != null) {
            try {
                // Only an empty file; PocketSphinx records microphone audio into it.
                new File(rawLogDir, "000000000.raw").createNewFile();
            } catch (IOException e) {
                for (RecognitionListener listener : new ArrayList<>(listeners)) {
                    listener.onError(e);
                }
            }
        }
        return true;
    }

    public boolean stop() {
        boolean wasListening = activeSearch != null;
        activeSearch = null;
        return wasListening;
    }

    public boolean cancel() {
        return stop();
    }

    public void shutdown() {
        activeSearch = null;
    }
}
