package com.alsara.aprenvidaapp;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Result of the Stroop audio check: each word shown beside the word heard at its place on the
 * page, and the recording of the test.
 */
public class ResultActivity extends Activity {

    private String audioFileName;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        ArrayList<String> wordsDisplayed = getIntent().getStringArrayListExtra("wordlist");
        String wordsListened = getIntent().getStringExtra("wordslistened");
        boolean nextPageByVoice = getIntent().getBooleanExtra("nextbyvoice", true);
        audioFileName = getIntent().getStringExtra("audioFileName");

        // By voice, "siguiente" closes the page of five as in addResults: its unanswered words stay
        // blank, and words beyond five on a page are not paired.
        ArrayList<String> wordsHeard = new ArrayList<>();
        int pageWordCount = 0;
        // By voice, "rojo verde siguiente azul" gives rojo, verde, "", "", "", azul. Blank input
        // splits into one empty word, which is skipped.
        for (String word : wordsListened.trim().split("\\s+")) {
            if (nextPageByVoice && word.equalsIgnoreCase("siguiente")) {
                for (; pageWordCount < 5; pageWordCount++) {
                    wordsHeard.add("");
                }
                pageWordCount = 0;
            } else if (word.length() > 0 && (!nextPageByVoice || pageWordCount < 5)) {
                // Without voice paging every non-empty word is kept in order.
                wordsHeard.add(word);
                pageWordCount++;
            }
        }

        ArrayList<AprenvidaStroopSpeakResult> results = new ArrayList<>();
        for (int i = 0; i < wordsDisplayed.size(); i++) {
            // Displayed words with no heard word pair with ""; heard words past the displayed list
            // are dropped.
            results.add(new AprenvidaStroopSpeakResult(wordsDisplayed.get(i), i < wordsHeard.size() ? wordsHeard.get(i) : ""));
        }

        ListView listView = findViewById(R.id.resultsListView);
        listView.setAdapter(new AprenvidaStroopGuessesAdapter(this, results));
    }

    public void playClicked(View view) {
        // Each tap releases the previous player so playback restarts from the beginning.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(getFilesDir(), audioFileName)));
        // MediaPlayer.create returns null when the file cannot be opened; then nothing plays.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
