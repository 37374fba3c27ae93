/*
 * Shows one book of the Bible as swipeable chapter pages with tabs, and plays each chapter's audio
 * from an mp3 kept in the app's external music folder, downloading the file when it is missing.
 * When the intent carries a "num" extra, the reader first picks a chapter and then a verse from a
 * grid. That choice is saved in the "lastread" preferences and can be restored at startup; text
 * size and day/night mode are kept in the "app" preferences. Each time a page is shown,
 * isAudioAvailable rebuilds audio_url and shows either the play button or the download button. One
 * MediaPlayer is reused for every chapter, while a Handler task refreshes the time label and seek
 * bar every 100 ms. Home, back and onDestroy release that player.
 */
package com.ixvonix.BibliaSagradaAlmeida.activities;

import static android.os.Environment.DIRECTORY_MUSIC;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixvonix.BibliaSagradaAlmeida.ColorPalette;
import com.ixvonix.BibliaSagradaAlmeida.FragmentLifecycle;
import com.ixvonix.BibliaSagradaAlmeida.R;
import com.ixvonix.BibliaSagradaAlmeida.adapters.GridAdapter;
import com.ixvonix.BibliaSagradaAlmeida.adapters.PagerAdapter;
import com.ixvonix.BibliaSagradaAlmeida.dataset.DBAdapter;
import com.ixvonix.BibliaSagradaAlmeida.utils.SongUtilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implements OnCompletionListener so that the MediaPlayer created in onCreate reports the end of a
 * chapter back to this activity. The listener resets the screen to the same state that a page
 * change leaves it in.
 */
public class BookActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "BookActivity";
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private SongUtilities songUtilities;
    private TabLayout tabLayout;
    private GridView gridView;
    /**
     * Index into the array from ColorPalette.getColorsDark. The colour at this index is parsed and
     * passed to every PagerAdapter built here, so the value must fall inside that array.
     */
    private int idDivider;
    /**
     * Book id from the intent. It selects rows in DBAdapter.getCapitulo, goes to every
     * PagerAdapter, and names both the local audio folder and the URL segment used by
     * isAudioAvailable.
     */
    private int idBook;
    private FloatingActionButton fabChapter;
    /**
     * Chapter from the intent. The plain (non-grid) path opens page intChapter - 1, so a value of
     * 1 shows page 0. onCreate's first audio_url uses intChapter + 1.
     */
    private int intChapter;
    /**
     * Passed unchanged into each PagerAdapter built in this class.
     */
    private int intVerse;
    /**
     * Read from the "numCaps" extra and passed unchanged into each PagerAdapter.
     */
    private int numCap;
    /**
     * Editor on the "lastread" preferences. It is written only by the verse tap in the grid built
     * in onCreate, which stores "position" (0-based chapter), "posi" (0-based verse cell) and
     * "num" (the intent's chapter count). The grid opened from the chapter button saves nothing.
     */
    SharedPreferences.Editor editor;


    private AdView adView;

    private String filePath;

    /**
     * Once isAudioAvailable has checked for the chapter file, exactly one of play_btn and
     * download_btn is visible: play when the file exists, download when it does not.
     */
    ImageView play_btn, download_btn, mute_btn, return_btn;
    /**
     * size_btn opens the text-size dialog, and msg shows the "choose chapter"/"choose verse"
     * prompt while a grid is on screen.
     */
    TextView audio_title, size_btn, audio_time, msg;

    /**
     * Shows playback as a percentage: playSong sets its max to 100, and a drag is turned back into
     * milliseconds by songUtilities.progressToTimer.
     */
    SeekBar audio_progress;


    /**
     * Holds the display name only until onCreate replaces it with the folder segment from
     * convertBookNametoURl, such as "1/" for "Gênesis".
     */
    String book_name;
    /**
     * Keeps the unconverted display name for the "<name> - capítulo - N" audio title.
     */
    String audio_titletext;


    /**
     * True only after playSong has prepared and started a file in this screen's player. Page
     * changes and completion reset it to false, so the next play tap prepares the player again
     * instead of resuming it.
     */
    boolean isPlayed;
    /**
     * Flipped by mute_btn, which sets both channels to volume 0 when true and 1 when false.
     */
    boolean isMuted;

    //-------------for audio----------
    public String audio_url = "https://media.example/br_brasil/1/1.mp3";
    /**
     * Base of every chapter URL. It ends in "/" so the book segment can follow directly.
     */
    public String main_url = "https://media.example/br_brasil/";


    /**
     * Single player reused for every chapter through reset(). Home and back release it and set the
     * field to null, which is why later code checks for null before using it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created during construction on the main thread, so mUpdateTimeTask runs on the UI thread and
     * may touch views directly.
     */
    private Handler mHandler = new Handler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        // The same "lastread" file is read below to restore the saved chapter, and it is written
        // through editor when a verse is picked.
        SharedPreferences saved = getSharedPreferences("lastread", MODE_PRIVATE);
        editor = saved.edit();

        // Dark palette of colour strings. colors[idDivider] is parsed with Color.parseColor for
        // every pager built in this method and in the chapter button's listener.
        String[] colors = ColorPalette.getColorsDark(this);

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.sliding_tabs);
        fabChapter = findViewById(R.id.fab_chapter);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Created once, with the completion listener attached before any file can be played.
        mediaPlayer = new MediaPlayer();
        songUtilities = new SongUtilities();
        mediaPlayer.setOnCompletionListener(this);


        play_btn = findViewById(R.id.play_btn);
        download_btn = findViewById(R.id.stop_btn);
        mute_btn = findViewById(R.id.mute_btn);
        return_btn = findViewById(R.id.return_btn);

       audio_time = findViewById(R.id.audio_time);
        audio_title = findViewById(R.id.book_title);
        audio_progress = findViewById(R.id.audio_progress);
        size_btn = findViewById(R.id.size);
        msg = findViewById(R.id.msg);

        // Expected to carry idBook, numCaps, chapterBook, verseBook, idDivider and nameBook.
        // Bundle.getInt returns 0 for a missing key.
        final Bundle extras = getIntent().getExtras();

        idBook = extras.getInt("idBook");
        numCap = extras.getInt("numCaps");
        intChapter = extras.getInt("chapterBook");
        intVerse = extras.getInt("verseBook");
        idDivider = extras.getInt("idDivider");
        book_name = extras.getString("nameBook");
        audio_titletext = book_name;

        // "Gênesis" becomes "1/", "Apocalipse" becomes "66/", and a name matching none of the
        // table comes back unchanged.
        book_name = convertBookNametoURl(book_name);

        // For "Gênesis" with intChapter 2 this gives main_url + "1/" + "3" + ".mp3".
        audio_url = main_url + book_name + PostionToString(intChapter + 1) + ".mp3";

        final ImageView theme = findViewById(R.id.theme);
        gridView = findViewById(R.id.grid);
        // Grid mode. The "num" extra is the number of chapter cells in the first grid.
        if (getIntent().hasExtra("num")) {
            gridView.setVisibility(View.VISIBLE);
            fabChapter.hide();
            // Theme 1 is night mode, which darkens the background; the value is also handed to
            // every GridAdapter so the cells can match.
            final int cor = getSharedPreferences("app", MODE_PRIVATE).getInt("theme", 0);
            if (cor == 1) {
                findViewById(R.id.back).setBackgroundColor(Color.parseColor("#2e2e2e"));
            }
            GridAdapter gridAdapter = new GridAdapter(this, getIntent().getIntExtra("num", 0), cor);
            gridView.setAdapter(gridAdapter);

            // Unless the intent's "click" extra is exactly 1, the activity tries to jump straight
            // back to the chapter saved in "lastread".
            if (getIntent().getIntExtra("click", -1) != 1) {
                // A saved "num" of -1 (the default) means no verse has been picked in grid mode
                // yet, so the grid stays on screen.
                if (getSharedPreferences("lastread", MODE_PRIVATE).getInt("num", -1) != -1) {
                    DBAdapter dbAdapter = new DBAdapter(BookActivity.this);
                    dbAdapter.open();
                    // The saved position is 0-based and the chapter argument is 1-based, so
                    // position 4 queries chapter 5. The row count becomes the number of verse
                    // cells.
                    Cursor cursor = dbAdapter.getCapitulo(idBook,
                            getSharedPreferences("lastread", MODE_PRIVATE).getInt("position", 0) + 1);
                    int capitulo = cursor.getCount();
                    cursor.close();
                    dbAdapter.close();
                    // Builds a verse grid for the saved chapter, then hides it straight away in
                    // favour of the pager, which opens on that chapter.
                    gridView.setAdapter(new GridAdapter(BookActivity.this, capitulo, cor));

                    size_btn.setVisibility(View.VISIBLE);
                    theme.setVisibility(View.VISIBLE);
                    msg.setText(R.string.seleccionar_versiculo);
                    msg.setTextColor(getResources().getColor(R.color.boton_capitulo_texto));
                    gridView.setVisibility(View.GONE);
                    msg.setVisibility(View.GONE);
                    fabChapter.show();
                    // The last two arguments are the saved chapter and verse cell, in place of the
                    // -1, -1 used when nothing is restored.
                    adapter = new PagerAdapter(getSupportFragmentManager(),
                            idBook, numCap, intVerse, Color.parseColor(colors[idDivider]),
                            getSharedPreferences("lastread", MODE_PRIVATE).getInt("position", 0),
                            getSharedPreferences("lastread", MODE_PRIVATE).getInt("posi", 0));
                    if (tabLayout != null && viewPager != null) {
                        viewPager.setAdapter(adapter);
                        viewPager.setOnPageChangeListener(pageChangeListener);
                        tabLayout.setupWithViewPager(viewPager);
                        viewPager.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                        // Moves to the saved page, then moves the tab indicator to the same index
                        // with setScrollPosition.
                        viewPager.setCurrentItem(getSharedPreferences("lastread", MODE_PRIVATE).getInt("position", 0));
                        tabLayout.getTabAt(getSharedPreferences("lastread", MODE_PRIVATE).getInt("position", 0));
                        tabLayout.setScrollPosition(getSharedPreferences("lastread", MODE_PRIVATE).getInt("position", 0), 0, true);

                    }

                    // Runs after setCurrentItem, so the file check, audio_url and title use the
                    // restored chapter rather than page 0.
                    isAudioAvailable();

                }
            }
            // Two-step picker. The first tap gives a 0-based chapter, loads that chapter's verse
            // count and swaps in a verse grid with a new listener. The second tap builds the
            // pager.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    DBAdapter dbAdapter = new DBAdapter(BookActivity.this);
                    dbAdapter.open();
                    // Cell 0 is chapter 1 in the database.
                    Cursor cursor = dbAdapter.getCapitulo(idBook, position + 1);
                    int capitulo = cursor.getCount();
                    cursor.close();
                    dbAdapter.close();
                    gridView.setAdapter(new GridAdapter(BookActivity.this, capitulo, cor));
                    gridView.setOnItemClickListener(null);
                    // The replacement listener captures the chapter tap's final position, so the
                    // verse tap knows both indices.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int p, long id) {
                            // Saved before the pager is built, so reopening in grid mode can
                            // restore this chapter and verse.
                            editor.putInt("position", position);
                            editor.putInt("posi", p);
                            // This branch only runs when the intent has "num", so the stored value
                            // is the intent's own chapter count and never the -1 default.
                            editor.putInt("num", getIntent().getIntExtra("num", -1));
                            editor.apply();
                            gridView.setVisibility(View.GONE);

                            msg.setVisibility(View.GONE);
                            fabChapter.show();

                            adapter = new PagerAdapter(getSupportFragmentManager(),
                                    idBook, numCap, intVerse, Color.parseColor(colors[idDivider]),position,p);
                            viewPager.setAdapter(adapter);
                            viewPager.setOnPageChangeListener(pageChangeListener);
                            tabLayout.setupWithViewPager(viewPager);
                            viewPager.setVisibility(View.VISIBLE);
                            tabLayout.setVisibility(View.VISIBLE);
                            // The page index equals the 0-based chapter index picked in the grid.
                            viewPager.setCurrentItem(position);
                            tabLayout.getTabAt(position);
                            tabLayout.setScrollPosition(position, 0, true);

                            Log.d(TAG, "" + p + position+"2");
                            isAudioAvailable();

                        }
                    });


                    // These run right after the chapter tap, while the verse grid is on screen.
                    size_btn.setVisibility(View.VISIBLE);
                    theme.setVisibility(View.VISIBLE);
                    msg.setText(R.string.seleccionar_versiculo);
                    msg.setTextColor(getResources().getColor(R.color.boton_capitulo_texto));
                }
            });
        } else {
            // Plain mode: no grid. The pager is shown at once and gets -1, -1 because there is no
            // saved chapter or verse.
            gridView.setVisibility(View.GONE);
            fabChapter.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            msg.setVisibility(View.GONE);

            adapter = new PagerAdapter(getSupportFragmentManager(),
                    idBook, numCap, intVerse, Color.parseColor(colors[idDivider]),-1,-1);

            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(pageChangeListener);
            // Set before setupWithViewPager, so the tabs start with this page already selected.
            viewPager.setCurrentItem(intChapter - 1);
            tabLayout.setupWithViewPager(viewPager);
            isAudioAvailable();
        }

        // Stores the reading mode (0 day, 1 night) in the "app" preferences, then finishes and
        // restarts through SplashActivity. onDestroy releases the player on the way out.
        theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show() returns the dialog, and the buttons are recoloured only after that call,
                // because AlertDialog.getButton gives null before the dialog is shown.
                AlertDialog dialog = new AlertDialog.Builder(BookActivity.this)
                        .setTitle(R.string.modo_lectura)
                        .setPositiveButton(R.string.leer_dia, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                dialog.dismiss();
                                final SharedPreferences preferences = getSharedPreferences("app", MODE_PRIVATE);
                                preferences.edit().putInt("theme", 0).apply();
                                finish();
                                startActivity(new Intent(BookActivity.this, SplashActivity.class));
                            }
                        })
                        .setNegativeButton(R.string.leer_noche, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final SharedPreferences preferences = getSharedPreferences("app", MODE_PRIVATE);
                                preferences.edit().putInt("theme", 1).apply();
                                finish();
                                startActivity(new Intent(BookActivity.this, SplashActivity.class));
                            }
                        }).show();


                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.degradado2));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.degradado2));


            }
        });
        ColorPalette.getColors(this);
        // Opens a seek bar for the text size kept as "size" in the "app" preferences.
        size_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(BookActivity.this);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog, null);
                dialog.setView(dialogView);
                SeekBar seekBar = dialogView.findViewById(R.id.seekbar);

               // 19 is the default when no size has been saved yet.
               seekBar.setProgress(getSharedPreferences("app", MODE_PRIVATE).getInt("size", 19));
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {



                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Saved only when the thumb is released, not on every progress step.
                        getSharedPreferences("app", MODE_PRIVATE).edit().putInt("size", seekBar.getProgress()).apply();
                        // The selected tab is read first because ViewPager.setAdapter moves the
                        // pager back to item 0.
                        int pos = tabLayout.getSelectedTabPosition();
                        // Re-attaching the same adapter makes the pager rebuild its pages, after
                        // which the previous tab is selected again.
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(pos);

                    }
                });
                dialog.create().show();
            }
        });


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title uses the original extra and not book_name, which onCreate has already turned
        // into a folder segment.
        getSupportActionBar().setTitle(extras.getString("nameBook"));

        TextView name = findViewById(R.id.name);
        name.setText(extras.getString("nameBook"));

        setStatusBarColor(getResources().getColor(R.color.degradado2));

        adView = findViewById(R.id.adViewVerse);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The ad view is made visible only once an ad has actually loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                adView.setVisibility(View.VISIBLE);
            }
        });

        // Hides the pager and reopens chapter selection. In grid mode it builds a fresh chapter
        // grid from the "num" extra; otherwise it rebuilds the plain pager at intChapter - 1.
        fabChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                msg.setVisibility(View.VISIBLE);
                msg.setText(R.string.seleccionar_capitulo);
                if (getIntent().hasExtra("num")) {
                    gridView.setVisibility(View.VISIBLE);
                    fabChapter.setVisibility(View.GONE);
                    final int cor = getSharedPreferences("app", MODE_PRIVATE).getInt("theme",0);
                    if (cor==1) {
                        findViewById(R.id.back).setBackgroundColor(Color.parseColor("#2e2e2e"));
                    }
                    gridView.setAdapter(new GridAdapter(BookActivity.this,getIntent().getIntExtra("num",0),cor));
                    // Same two-step chapter/verse picker as in onCreate, except that the choice is
                    // not written to "lastread".
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            DBAdapter dbAdapter = new DBAdapter(BookActivity.this);
                            dbAdapter.open();
                            Cursor cursor = dbAdapter.getCapitulo(idBook, position + 1);
                            int capitulo = cursor.getCount();
                            cursor.close();
                            dbAdapter.close();
                                gridView.setAdapter(new GridAdapter(BookActivity.this,capitulo,cor));
                            gridView.setOnItemClickListener(null);
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                                    gridView.setVisibility(View.GONE);
                                    msg.setVisibility(View.GONE);
                                    fabChapter.setVisibility(View.VISIBLE);
                                    // Passes the chapter and verse just tapped, so the new pager
                                    // opens there.
                                    adapter = new PagerAdapter(getSupportFragmentManager(),
                                            idBook, numCap, intVerse, Color.parseColor(colors[idDivider]),position,p);
                                    viewPager.setAdapter(adapter);
                                    viewPager.setOnPageChangeListener(pageChangeListener);
                                    tabLayout.setupWithViewPager(viewPager);
                                    viewPager.setVisibility(View.VISIBLE);
                                    tabLayout.setVisibility(View.VISIBLE);
                                    viewPager.setCurrentItem(position);
                                    tabLayout.getTabAt(position);
                                    tabLayout.setScrollPosition(position,0,true);

                                 // Runs after setCurrentItem, so the audio check and title follow
                                 // the chosen chapter.
                                 isAudioAvailable();

                                    Log.d(TAG, "" + p + position+"2");
                                }
                            });

                            size_btn.setVisibility(View.VISIBLE);
                            theme.setVisibility(View.VISIBLE);
                            msg.setText(R.string.seleccionar_versiculo);
                            msg.setTextColor(getResources().getColor(R.color.boton_capitulo_texto));
                        }
                    });
                }
                else{
                    gridView.setVisibility(View.GONE);
                    fabChapter.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                    msg.setVisibility(View.GONE);
                    adapter = new PagerAdapter(getSupportFragmentManager(),
                            idBook, numCap, intVerse, Color.parseColor(colors[idDivider]),-1,-1

                    );
                    viewPager.setAdapter(adapter);
                    viewPager.setOnPageChangeListener(pageChangeListener);
                    viewPager.setCurrentItem(intChapter - 1);
                    tabLayout.setupWithViewPager(viewPager);
                    isAudioAvailable();
                }
            }
        });


        audio_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Stops the ticks while the thumb is dragged so the task does not pull it back to
                // the playing position.
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Removing the task again before updateProgressBar re-posts it keeps only one copy
                // of the tick loop queued.
                mHandler.removeCallbacks(mUpdateTimeTask);

                int totalDuration = mediaPlayer.getDuration();
                // Turns the 0–100 bar position back into milliseconds using the player's total
                // duration.
                int currentPosition = songUtilities.progressToTimer(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                mediaPlayer.seekTo(currentPosition);
                // update timer progress again
                updateProgressBar();
            }
        });

        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isPlayed is true only after playSong has prepared the current chapter. In that
                // case the tap toggles pause and resume and swaps the icon; otherwise it loads the
                // file through playSong.
                if (isPlayed) {
                    if (mediaPlayer.isPlaying()) {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                            play_btn.setImageResource(R.drawable.play_btn);
                        }
                    } else {

                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                            play_btn.setImageResource(R.drawable.pause_btn);
                        }
                    }
                } else {
                    playSong();
                }

            }
        });

        download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks for any network reporting CONNECTED before starting a download.
                if (isNetworkAvailable(BookActivity.this)) {
                    // isAudioAvailable shows download_btn (layout id stop_btn) only when the current
                    // chapter's file is missing. The second argument is the file name saved under
                    // the book folder.
                    new DownloadFileAsync().execute(audio_url, ((viewPager.getCurrentItem() + 1) + ".mp3"));
                } else {
                    Toast.makeText(BookActivity.this, "PRIMEIRO, VOCÊ PRECISA BAIXAR O ÁUDIO ...", Toast.LENGTH_LONG).show();
                }

            }
        });

        mute_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag survives chapter changes, and each tap flips it and sets the volume to
                // match.
                isMuted = !isMuted;
                mediaPlayer.setVolume(isMuted ? 0 : 1, isMuted ? 0 : 1);
            }
        });


        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rewinds to the start only once a file has been prepared; before that the tap
                // does nothing.
                if (isPlayed) {
                    mediaPlayer.seekTo(0);
                }
            }
        });

    }


    /**************************
     * Listener do ViewPager
     **************************/

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Previous page index. It lives in this single listener instance, so building a new
        // adapter does not reset it.
        int currentPosition = 0;

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int newPosition) {


            // ViewPager has already updated its current item when this fires, so audio_url and the
            // buttons follow the new page.
            isAudioAvailable();
            if (mediaPlayer != null) {
                // reset() returns the player to idle and isPlayed goes false, so the next play tap
                // prepares the new chapter's file instead of resuming the old one.
                mediaPlayer.reset();
                mHandler.removeCallbacks(mUpdateTimeTask);
                audio_progress.setProgress(0);
                play_btn.setImageResource(R.drawable.play_btn);
                audio_time.setText("0:00");
                isPlayed = false;
            }

            // Every page fragment must implement FragmentLifecycle, or these casts throw
            // ClassCastException.
            FragmentLifecycle fragmentToShow = (FragmentLifecycle) adapter.getItem(newPosition);
            fragmentToShow.onResumeFragment();

            FragmentLifecycle fragmentToHide = (FragmentLifecycle) adapter.getItem(currentPosition);
            fragmentToHide.onPauseFragment();

            currentPosition = newPosition;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mHandler.removeCallbacks(mUpdateTimeTask);

                }
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {

        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            mHandler.removeCallbacks(mUpdateTimeTask);

        }
        finish();

    }

    /**
     * Has an effect only on API 21 and later; older versions keep their status bar colour.
     */
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * A chain of independent ifs that maps an exact display name to "N/", where N is the book's
     * position from 1 to 66. No result such as "1/" equals any later name, so at most one
     * replacement happens. Numbered books are matched in lowercase without a space, for example
     * "1samuel". A name with no match is returned as it came in.
     */
    public String convertBookNametoURl(String book_name) {

        if (book_name.equals("Gênesis")) {
            book_name = "1/";

        }
        if (book_name.equals("Êxodo")) {
            book_name = "2/";

        }
        if (book_name.equals("Levítico")) {
            book_name = "3/";

        }
        if (book_name.equals("Números")) {
            book_name = "4/";

        }
        if (book_name.equals("Deuteronômio")) {
            book_name = "5/";

        }
        if (book_name.equals("Josué")) {
            book_name = "6/";

        }
        if (book_name.equals("Juízes")) {
            book_name = "7/";
        }
        if (book_name.equals("Rute")) {
            book_name = "8/";

        }
        if (book_name.equals("1samuel")) {
            book_name = "9/";

        }
        if (book_name.equals("2samuel")) {
            book_name = "10/";

        }
        if (book_name.equals("1reis")) {
            book_name = "11/";

        }
        if (book_name.equals("2reis")) {
            book_name = "12/";

        }
        if (book_name.equals("1crônicas")) {
            book_name = "13/";

        }
        if (book_name.equals("2crônicas")) {
            book_name = "14/";

        }
        if (book_name.equals("Esdras")) {
            book_name = "15/";

        }
        if (book_name.equals("Neemias")) {
            book_name = "16/";

        }
        if (book_name.equals("Ester")) {
            book_name = "17/";

        }
        if (book_name.equals("Jó")) {
            book_name = "18/";

        }
        if (book_name.equals("Salmos")) {
            book_name = "19/";

        }
        if (book_name.equals("Provérbios")) {
            book_name = "20/";

        }
        if (book_name.equals("Eclesiastes")) {
            book_name = "21/";

        }
        if (book_name.equals("Cântico")) {
            book_name = "22/";

        }
        if (book_name.equals("Isaías")) {
            book_name = "23/";

        }
        if (book_name.equals("Jeremias")) {
            book_name = "24/";

        }
        if (book_name.equals("Lamentações")) {
            book_name = "25/";
        }
        if (book_name.equals("Ezequiel")) {
            book_name = "26/";
        }
        if (book_name.equals("Daniel")) {
            book_name = "27/";

        }
        if (book_name.equals("Oseias")) {
            book_name = "28/";

        }
        if (book_name.equals("Joel")) {
            book_name = "29/";

        }
        if (book_name.equals("Amós")) {
            book_name = "30/";
        }
        if (book_name.equals("Obadias")) {
            book_name = "31/";

        }
        if (book_name.equals("Jonas")) {
            book_name = "32/";

        }
        if (book_name.equals("Miqueias")) {
            book_name = "33/";

        }
        if (book_name.equals("Naum")) {
            book_name = "34/";

        }
        if (book_name.equals("Habacuque")) {
            book_name = "35/";

        }
        if (book_name.equals("Sofonias")) {
            book_name = "36/";

        }
        if (book_name.equals("Ageu")) {
            book_name = "37/";

        }
        if (book_name.equals("Zacarias")) {
            book_name = "38/";

        }
        if (book_name.equals("Malaquias")) {
            book_name = "39/";

        }
        if (book_name.equals("Mateus")) {
            book_name = "40/";

        }
        if (book_name.equals("Marcos")) {
            book_name = "41/";

        }
        if (book_name.equals("Lucas")) {
            book_name = "42/";

        }
        if (book_name.equals("João")) {
            book_name = "43/";

        }
        if (book_name.equals("Atos")) {
            book_name = "44/";

        }
        if (book_name.equals("Romanos")) {
            book_name = "45/";

        }
        if (book_name.equals("1coríntios")) {
            book_name = "46/";

        }
        if (book_name.equals("2coríntios")) {
            book_name = "47/";

        }
        if (book_name.equals("Gálatas")) {
            book_name = "48/";

        }
        if (book_name.equals("Efésios")) {
            book_name = "49/";

        }
        if (book_name.equals("Filipenses")) {
            book_name = "50/";

        }
        if (book_name.equals("Colossenses")) {
            book_name = "51/";

        }
        if (book_name.equals("1tessalonicenses")) {
            book_name = "52/";

        }
        if (book_name.equals("2tessalonicenses")) {
            book_name = "53/";

        }
        if (book_name.equals("1timóteo")) {
            book_name = "54/";

        }
        if (book_name.equals("2timóteo")) {
            book_name = "55/";

        }
        if (book_name.equals("Tito")) {
            book_name = "56/";

        }
        if (book_name.equals("Filemom")) {
            book_name = "57/";

        }
        if (book_name.equals("Hebreus")) {
            book_name = "58/";

        }
        if (book_name.equals("Tiago")) {
            book_name = "59/";

        }
        if (book_name.equals("1pedro")) {
            book_name = "60/";

        }
        if (book_name.equals("2pedro")) {
            book_name = "61/";

        }
        if (book_name.equals("1joão")) {
            book_name = "62/";

        }
        if (book_name.equals("2joão")) {
            book_name = "63/";

        }
        if (book_name.equals("3joão")) {
            book_name = "64/";

        }
        if (book_name.equals("Judas")) {
            book_name = "65/";

        }
        if (book_name.equals("Apocalipse")) {
            book_name = "66/";

        }
        return book_name;
    }

    /**
     * Returns the plain decimal form of a with no padding: 3 gives "3" and 12 gives "12".
     */
    public String PostionToString(int a) {

        String result;

        if (a < 10) {
            result = String.valueOf(a);
        } else {
            result = String.valueOf(a);
        }

        return result;

    }

    public boolean isOnline() {

        ConnectivityManager cm =

                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null ) {

            return true;

        } else {

            return false;

        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Leaving through the reading-mode dialog (or any other way than home and back) releases
        // the player and stops the ticks here.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Home and back have already released the player and set it to null, hence the check
        // before releasing it here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    //----------------------audio methods

    private void isAudioAvailable() {

        // From here on the audio path uses idBook and the 1-based page shown, also where no page
        // change fired (a new adapter starts on page 0). For example, idBook 3 on page 0 gives
        // main_url + "3/1.mp3". The file name must match the one the download handler saves.
        audio_url = main_url + idBook + "/" + (viewPager.getCurrentItem() + 1) + ".mp3";

        // The shown chapter number is the 0-based page plus one.
        audio_title.setText(audio_titletext + " - capítulo - " + (viewPager.getCurrentItem() + 1));


        // Below API 26 the runtime permissions are checked first. Without them the method only
        // requests them and leaves the play and download buttons unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!checkIfAlreadyhavePermission()) {
                requestForSpecificPermission();
            } else {
                // The folder is <external music dir>/<app_name>/<idBook>, the same path playSong
                // and DownloadFileAsync build, and it is created if missing.
                File musicDir = getExternalFilesDir(DIRECTORY_MUSIC);
                File all_book_dir = new File(musicDir.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + idBook);
                if (!all_book_dir.exists()) {
                    all_book_dir.mkdirs();
                }

                // Page 0 looks for "1.mp3", page 4 for "5.mp3".
                File file = new File(all_book_dir, (viewPager.getCurrentItem() + 1) + ".mp3");
                if (file.exists()) {
                    filePath = file.getAbsolutePath();
                    download_btn.setVisibility(View.GONE);
                    play_btn.setVisibility(View.VISIBLE);

                } else {
                    play_btn.setVisibility(View.GONE);
                    download_btn.setVisibility(View.VISIBLE);
                }

            }
        } else {
            // From API 26 on the check runs without the permission request. getExternalFilesDir is
            // the app's own directory, which needs no storage permission on these versions.
            File musicDir = getExternalFilesDir(DIRECTORY_MUSIC);
            File all_book_dir = new File(musicDir.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + idBook);
            if (!all_book_dir.exists()) {
                all_book_dir.mkdirs();
            }

            File file = new File(all_book_dir, (viewPager.getCurrentItem() + 1) + ".mp3");
            if (file.exists()) {
                filePath = file.getAbsolutePath();
                download_btn.setVisibility(View.GONE);
                play_btn.setVisibility(View.VISIBLE);

            } else {
                download_btn.setVisibility(View.VISIBLE);
                play_btn.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Returns true only when all three permissions are granted. INTERNET is a normal permission
     * that the system grants at install.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {

            return false;
        }
    }

    private void requestForSpecificPermission() {
        // Request code 101 identifies this request in any permission result callback.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when there is no
     * ConnectivityManager or no network is connected.
     */
    public boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != null) {
            mp.reset();
            mHandler.removeCallbacks(mUpdateTimeTask);
            audio_progress.setProgress(0);
            play_btn.setImageResource(R.drawable.play_btn);
            audio_time.setText("0:00");
            isPlayed = false;
        }
    }

    /**
     * Rebuilds the current page's file path, then runs reset, setDataSource, a synchronous prepare
     * and start. A missing file does nothing. On an exception the trace is printed and isPlayed
     * stays false, so the next tap tries again.
     */
    public void playSong() {


        File musicDir = getExternalFilesDir(DIRECTORY_MUSIC);
        File all_book_dir = new File(musicDir.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + idBook);
        if (!all_book_dir.exists()) {
            all_book_dir.mkdirs();
        }

        File file = new File(all_book_dir, (viewPager.getCurrentItem() + 1) + ".mp3");
        if (file.exists()) {

            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(file.getAbsolutePath());
                // prepare() blocks the UI thread until the local file is ready to play.
                mediaPlayer.prepare();
                mediaPlayer.start();
                audio_title.setText(audio_titletext + " - capítulo - " + (viewPager.getCurrentItem() + 1));
                play_btn.setImageResource(R.drawable.pause_btn);


                audio_progress.setProgress(0);
                // The bar runs from 0 to 100 as a percentage of the duration, to match the tick
                // task and progressToTimer.
                audio_progress.setMax(100);

                updateProgressBar();
                // Set last, so a failure in any earlier step leaves the play button in "load"
                // mode.
                isPlayed = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //------------update ui------------

    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Reads the player's position and duration on every tick, so it must not run after the player
     * has been released. The paths here that reset or release the player remove it from the
     * handler.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long  duration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            // Displaying current playback position
            audio_time.setText(songUtilities.milliSecondsToTimer(currentDuration));
            // Updating progress bar
            int progress = songUtilities.getProgressPercentage(currentDuration, duration);
            audio_progress.setProgress(progress);

            // Running this task again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }


    };

    /**
     * aurl[0] is the source URL and aurl[1] is the file name inside the book folder, returned once
     * the file is whole. On an error the partial file is deleted, null is returned and
     * onPostExecute tells of the failure before it re-checks the file.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        /**
         * Each download tap creates a new task, each with its own dialog.
         */
        ProgressDialog progressDialog = new ProgressDialog(BookActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("⌛ CARREGANDO...");
            progressDialog.setTitle("⌛ CARREGANDO...");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.dialog);
            progressDialog.show();
            // The window size is in pixels, 700 wide by 300 high, and it is applied after show().
            progressDialog.getWindow().setLayout(700, 300);
            progressDialog.getWindow().setGravity(Gravity.CENTER);

        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;

            File musicDir = getExternalFilesDir(DIRECTORY_MUSIC);
            // Same folder as isAudioAvailable uses, so the re-check after the download finds the
            // saved file.
            File all_book_dir = new File(musicDir.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + idBook);
            if (!all_book_dir.exists()) {
                all_book_dir.mkdirs();
            }

            File file = new File(all_book_dir, aurl[1]);
            try {

                URL url = new URL(aurl[0]);
                Log.e("encode url", aurl[0]);
                Log.e("encode path", aurl[1]);
                // Copies the stream in 1 KB chunks. total counts reads, not bytes.
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];
                long total = 0;


                while ((count = input.read(data)) != -1) {
                    total++;

                    Log.e("while", "A" + total);
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();
                // The name is returned only after the output has been flushed and closed, so a
                // non-null result means the whole file was written.
                return aurl[1];
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A partial file would be offered as playable audio.
            file.delete();
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);

            progressDialog.setMessage("Audio listo " + Integer.parseInt(progress[0]) + "%");

        }

        @Override
        protected void onPostExecute(String savedName) {
            Toast.makeText(BookActivity.this, savedName != null ? "PLAY, \uD83D\uDC4D AUDIO PRONTO PARA USAR SEM INTERNET.."
                    : "FALHA AO BAIXAR O ÁUDIO, TENTE NOVAMENTE.", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            isAudioAvailable();

        }
    }
}
