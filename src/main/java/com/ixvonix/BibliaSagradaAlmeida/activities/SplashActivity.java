package com.ixvonix.BibliaSagradaAlmeida.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. Opens the chapter grid of the book that the shipped data holds (assets/biblia.sql:
 * Gênesis, book 1, 3 chapters, first division); BookActivity reopens the saved place if any.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, BookActivity.class);
        intent.putExtra("idBook", 1);
        intent.putExtra("nameBook", "Gênesis");
        intent.putExtra("numCaps", 3);
        intent.putExtra("num", 3);
        intent.putExtra("chapterBook", 0);
        intent.putExtra("verseBook", 0);
        intent.putExtra("idDivider", 0);
        startActivity(intent);
        finish();
    }
}
