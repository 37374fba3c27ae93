/*
 * Builds each chapter page in code: a ScrollView around a vertical list holding one TextView per
 * row that DBAdapter.getCapitulo returns, using the book, chapter, row index and colour that
 * newInstance stores in the arguments. Size and theme are read again on every view creation, so a
 * change shows on pages built after it. The FragmentLifecycle callbacks only log, and they read
 * the arguments alone, so they also work on an instance that never made a view.
 */
package com.ixvonix.BibliaSagradaAlmeida.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixvonix.BibliaSagradaAlmeida.FragmentLifecycle;
import com.ixvonix.BibliaSagradaAlmeida.R;
import com.ixvonix.BibliaSagradaAlmeida.dataset.DBAdapter;

/**
 * A chapter's verses, numbered, in the division colour and at the saved text size ("app"/"size",
 * 19 when unset), on a dark page when "app"/"theme" is 1. The verse at index "verse" is marked
 * and scrolled to.
 */
public class ChapterFragment extends Fragment implements FragmentLifecycle {
    private static final String TAG = "ChapterFragment";

    /**
     * capitulo is 1-based, as getCapitulo takes it. verse is a 0-based row index, so -1 marks
     * nothing. color is a colour value, not a resource id. For example, PagerAdapter given
     * intVerse 3 passes 2, and the third row is marked.
     */
    public static ChapterFragment newInstance(int idBook, int capitulo, int verse, int color) {
        Bundle args = new Bundle();
        args.putInt("idBook", idBook);
        args.putInt("capitulo", capitulo);
        args.putInt("verse", verse);
        args.putInt("color", color);
        ChapterFragment fragment = new ChapterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        SharedPreferences app = requireContext().getSharedPreferences("app", Context.MODE_PRIVATE);
        // setTextSize(int) takes sp, so the default means 19 sp.
        int size = app.getInt("size", 19);
        final ScrollView scroll = new ScrollView(getContext());
        // The light theme sets no background and keeps the default.
        if (app.getInt("theme", 0) == 1) {
            scroll.setBackgroundColor(Color.parseColor("#2e2e2e"));
        }
        LinearLayout verses = new LinearLayout(getContext());
        verses.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(verses);

        DBAdapter dbAdapter = new DBAdapter(getContext());
        // open must come before getCapitulo, since the query runs on the database that open sets.
        dbAdapter.open();
        Cursor cursor = dbAdapter.getCapitulo(args.getInt("idBook"), args.getInt("capitulo"));
        while (cursor.moveToNext()) {
            final TextView verse = new TextView(getContext());
            verse.setText(cursor.getInt(0) + " " + cursor.getString(1));
            verse.setTextColor(args.getInt("color"));
            verse.setTextSize(size);
            verse.setPadding(24, 8, 24, 8);
            // Compares the row's cursor position, not the verse number from column 0.
            if (cursor.getPosition() == args.getInt("verse")) {
                verse.setBackgroundColor(getResources().getColor(R.color.verso_marcado));
                // getTop is only known once layout has placed the verse, so the scroll is posted
                // to run later.
                scroll.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll.scrollTo(0, verse.getTop());
                    }
                });
            }
            verses.addView(verse);
        }
        // The rows are already copied into TextViews, so the cursor and then the database are
        // closed before the view is returned.
        cursor.close();
        dbAdapter.close();
        return scroll;
    }

    @Override
    public void onResumeFragment() {
        Log.d(TAG, "shown: chapter " + getArguments().getInt("capitulo"));
    }

    @Override
    public void onPauseFragment() {
        Log.d(TAG, "left: chapter " + getArguments().getInt("capitulo"));
    }
}
