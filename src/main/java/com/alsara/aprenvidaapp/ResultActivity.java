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
 * Result of the Stroop audio check: each word shown beside the word heard at the same place, and
 * the recording of the test.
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

        // "siguiente" turns the page when the page is changed by voice, so it is not an answer
        ArrayList<String> wordsHeard = new ArrayList<>();
        for (String word : wordsListened.trim().split("\\s+")) {
            if (word.length() > 0 && !(nextPageByVoice && word.equalsIgnoreCase("siguiente"))) {
                wordsHeard.add(word);
            }
        }

        ArrayList<AprenvidaStroopSpeakResult> results = new ArrayList<>();
        for (int i = 0; i < wordsDisplayed.size(); i++) {
            results.add(new AprenvidaStroopSpeakResult(wordsDisplayed.get(i), i < wordsHeard.size() ? wordsHeard.get(i) : ""));
        }

        ListView listView = findViewById(R.id.resultsListView);
        listView.setAdapter(new AprenvidaStroopGuessesAdapter(this, results));
    }

    public void playClicked(View view) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(getFilesDir(), audioFileName)));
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
