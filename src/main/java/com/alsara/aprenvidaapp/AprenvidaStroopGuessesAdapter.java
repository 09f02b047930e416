/*
 * Shows a list of Stroop guesses, one row per result, each with the written word, the spoken word
 * and a correctness label. Rows are recycled: a new row is inflated, and its text views cached in
 * a ViewHolder tag, only when no old view is passed in.
 */
package com.alsara.aprenvidaapp;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AprenvidaStroopGuessesAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Held by reference, so changes to the caller's list appear once the list view is notified
     * that the data changed.
     */
    ArrayList<AprenvidaStroopSpeakResult> results;

    public AprenvidaStroopGuessesAdapter(Activity activity, ArrayList<AprenvidaStroopSpeakResult> results) {
        this.activity = activity;
        this.results = results;
    }

    @Override
    public int getCount() {
        return this.results.size();
    }

    @Override
    public Object getItem(int i) {
        return this.results.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.item_test, null);
            ViewHolder holder = new ViewHolder();
            holder.writtenTV = view.findViewById(R.id.written);
            holder.spokenTV = view.findViewById(R.id.spoken);
            holder.correctTV = view.findViewById(R.id.correct);
            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        AprenvidaStroopSpeakResult result = this.results.get(i);
        holder.writtenTV.setText(result.getWritten());
        holder.spokenTV.setText(result.getSpoken());

        // A guess is right when the two words match ignoring case, e.g. "Rojo" and "rojo" show a
        // green OK.
        boolean correct = result.getWritten().equalsIgnoreCase(result.getSpoken());
        holder.correctTV.setText(correct ? "OK" : "error");
        holder.correctTV.setTextColor(correct ? Color.GREEN : Color.RED);
        // An empty spoken word blanks the label, replacing the error text set just above.
        if (result.getSpoken().length() == 0) {
            holder.correctTV.setText("");
        }

        return view;
    }

    static class ViewHolder {
        public TextView writtenTV;
        public TextView spokenTV;
        public TextView correctTV;
    }
}
