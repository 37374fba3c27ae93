/*
 * Robolectric tests of BookActivity's chapter audio: downloading a chapter's mp3, the swap between
 * stop_btn (shown while the file is absent, and a click downloads) and play_btn, playback with its
 * bar and timer, seeking, mute, return to the start, and releasing the player on leaving.
 * Downloads go to a local server on a free port whose address is put in main_url before setup.
 * Playback uses an empty file that ShadowMediaPlayer is told lasts 10 s. Time is moved on through
 * the main looper so that the activity's posted ticks run.
 */
package com.ixvonix.BibliaSagradaAlmeida;

import static android.os.Environment.DIRECTORY_MUSIC;
import static com.ixvonix.BibliaSagradaAlmeida.ReadingTest.pagerMode;
import static com.ixvonix.BibliaSagradaAlmeida.ReadingTest.tap;
import static com.ixvonix.BibliaSagradaAlmeida.StartTest.fromStart;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixvonix.BibliaSagradaAlmeida.activities.BookActivity;
import com.ixvonix.BibliaSagradaAlmeida.utils.SongUtilities;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 7 to 13: each chapter's audio. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The path where a chapter of book 1 is expected: the external music folder, then
     * Biblia/1/<chapter>.mp3, the same book/chapter pair as the download path.
     */
    private File chapterFile(int chapter) {
        return new File(context.getExternalFilesDir(DIRECTORY_MUSIC), "Biblia/1/" + chapter + ".mp3");
    }

    /** Chapter 1's file on disk, known to the player as 10 s long. */
    private void downloaded() throws IOException {
        // mkdirs comes first because FileOutputStream creates no parent folders. The file stays
        // empty: its existence is what shows play_btn, and the shadow player takes its 10000 ms
        // duration and zero preparation delay from the MediaInfo, not from the bytes.
        chapterFile(1).getParentFile().mkdirs();
        new FileOutputStream(chapterFile(1)).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chapterFile(1).getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    private static void idleFor(long ms) {
        // Moves the paused main looper's clock on by ms, running each runnable that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the download task to end, told by its toast. */
    private static void awaitToast() throws InterruptedException {
        // The download runs off the main thread. This loop polls up to 100 times, 50 ms apart,
        // about 5 s in all, and idles the looper on each pass so that a result posted back can run
        // and show its toast. On timeout it just returns, and the asserts that follow fail.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static MediaPlayer player(BookActivity activity) {
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    private static int icon(BookActivity activity) {
        // Tells play from pause by the drawable resource the icon was created from.
        return shadowOf(((ImageView) activity.findViewById(R.id.play_btn)).getDrawable()).getCreatedFromResId();
    }

    private static String time(BookActivity activity) {
        return ((TextView) activity.findViewById(R.id.audio_time)).getText().toString();
    }

    @Test
    public void downloadFetchesTheShownChapterIntoItsFileAndSwapsTheButtons() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[]{7, 8, 9});
            exchange.close();
        });
        server.start();
        try {
            ActivityController<BookActivity> controller = fromStart();
            // main_url is set on the activity before setup() runs its creation, so it is in place
            // from the first screen on.
            controller.get().main_url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            BookActivity activity = controller.setup().get();
            // In the chapter grid, cell 1 is chapter 2. The next tap picks verse 1 and opens the
            // pager there, which the title confirms.
            tap(activity.findViewById(R.id.grid), 1);
            tap(activity.findViewById(R.id.grid), 0);
            assertEquals("Gênesis - capítulo - 2", ((TextView) activity.findViewById(R.id.book_title)).getText());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_btn).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.play_btn).getVisibility());

            activity.findViewById(R.id.stop_btn).performClick();
            awaitToast();
            // There must be exactly one request, for book 1 chapter 2, and its three bytes must be
            // written to that chapter's file unchanged.
            assertEquals(List.of("/1/2.mp3"), asked);
            assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(chapterFile(2).toPath()));
            assertEquals(View.GONE, activity.findViewById(R.id.stop_btn).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.play_btn).getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedDownloadKeepsNoFileAndTellsSo() throws Exception {
        // A raw socket is used instead of HttpServer so the reply can announce a 200 with a
        // chunked body and then break off.
        try (ServerSocket server = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.getInputStream().read(new byte[1024]);
                    // The connection drops 3 bytes into a 1024-byte chunk.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nabc".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            ActivityController<BookActivity> controller = fromStart();
            controller.get().main_url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            BookActivity activity = controller.setup().get();
            // Both taps pick the first cell: chapter 1, then verse 1.
            tap(activity.findViewById(R.id.grid), 0);
            tap(activity.findViewById(R.id.grid), 0);
            activity.findViewById(R.id.stop_btn).performClick();
            awaitToast();
            assertEquals("FALHA AO BAIXAR O ÁUDIO, TENTE NOVAMENTE.", ShadowToast.getTextOfLatestToast());
            // The partial body must leave no file, and the buttons must stay as they are while the
            // file is absent.
            assertFalse(chapterFile(1).exists());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_btn).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.play_btn).getVisibility());
        }

        // Second case, on a fresh pager screen: with the default network marked inactive, the
        // click gives a different toast and again creates no file.
        BookActivity activity = pagerMode(1, 0);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        activity.findViewById(R.id.stop_btn).performClick();
        assertEquals("PRIMEIRO, VOCÊ PRECISA BAIXAR O ÁUDIO ...", ShadowToast.getTextOfLatestToast());
        assertFalse(chapterFile(1).exists());
    }

    @Test
    public void playPausesResumesTicksAndResetsOnCompletion() throws IOException {
        downloaded();
        BookActivity activity = pagerMode(1, 0);
        View play = activity.findViewById(R.id.play_btn);
        SeekBar bar = activity.findViewById(R.id.audio_progress);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertTrue(player(activity).isPlaying());
        assertEquals(R.drawable.pause_btn, icon(activity));
        // At 2200 ms into the 10000 ms file, the timer reads 0:02.
        idleFor(2200);
        assertEquals("0:02", time(activity));
        // The delta of 1 allows for where the last tick fell: a tick at 2100 ms gives 2100 * 100 /
        // 10000 = 21, and one at 2200 ms gives 22.
        assertEquals(21, bar.getProgress(), 1);
        play.performClick();
        assertFalse(player(activity).isPlaying());
        assertEquals(R.drawable.play_btn, icon(activity));
        play.performClick();
        assertTrue(player(activity).isPlaying());
        // 2200 + 9000 ms runs past the 10000 ms end, so completion must reset the bar, the timer
        // and the icon.
        idleFor(9000);
        assertFalse(player(activity).isPlaying());
        assertEquals(0, bar.getProgress());
        assertEquals("0:00", time(activity));
        assertEquals(R.drawable.play_btn, icon(activity));
    }

    @Test
    public void releasingTheBarSeeksToItsShareOfTheDuration() throws IOException {
        downloaded();
        BookActivity activity = pagerMode(1, 0);
        activity.findViewById(R.id.play_btn).performClick();
        SeekBar bar = activity.findViewById(R.id.audio_progress);
        bar.setProgress(50);
        // setProgress alone is not a drag, so the release callback is called by hand. A progress
        // of 50 on 10000 ms gives progressToTimer(50, 10000) = 5000.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, player(activity).getCurrentPosition());
    }

    @Test
    public void aPageChangeResetsThePlayerAndShowsTheNewChaptersAudio() throws IOException {
        downloaded();
        BookActivity activity = pagerMode(1, 0);
        activity.findViewById(R.id.play_btn).performClick();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Chapter 2 has no file, so the new page shows stop_btn again, and the player is back in
        // IDLE instead of holding chapter 1's audio.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player(activity)).getState());
        assertEquals("0:00", time(activity));
        assertEquals("Gênesis - capítulo - 2", ((TextView) activity.findViewById(R.id.book_title)).getText());
        assertEquals(activity.main_url + "1/2.mp3", activity.audio_url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play_btn).getVisibility());
    }

    @Test
    public void muteSilencesAndRestoresReturnGoesBackToTheStart() throws IOException {
        downloaded();
        BookActivity activity = pagerMode(1, 0);
        activity.findViewById(R.id.play_btn).performClick();
        activity.findViewById(R.id.mute_btn).performClick();
        // The first mute click sets the volume to 0 and the second restores 1. After 3000 ms of
        // play, return_btn seeks to 0 and playback goes on.
        assertEquals(0f, shadowOf(player(activity)).getLeftVolume(), 0);
        activity.findViewById(R.id.mute_btn).performClick();
        assertEquals(1f, shadowOf(player(activity)).getLeftVolume(), 0);
        idleFor(3000);
        activity.findViewById(R.id.return_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player(activity).getCurrentPosition());
        assertTrue(player(activity).isPlaying());
    }

    @Test
    public void homeBackAndAThemeChangeReleaseThePlayerAndStopTheTicks() throws IOException {
        downloaded();
        BookActivity activity = pagerMode(1, 0);
        activity.findViewById(R.id.play_btn).performClick();
        MediaPlayer player = player(activity);
        // Home, back and a theme change are checked in turn. After each, idling runs any tick
        // still queued, and the player captured before leaving must have reached END, the state
        // that release sets.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idleFor(1000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(activity.isFinishing());

        activity = pagerMode(1, 0);
        activity.findViewById(R.id.play_btn).performClick();
        player = player(activity);
        activity.onBackPressed();
        idleFor(1000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(activity.isFinishing());

        ActivityController<BookActivity> controller = fromStart().setup();
        activity = controller.get();
        tap(activity.findViewById(R.id.grid), 0);
        tap(activity.findViewById(R.id.grid), 0);
        activity.findViewById(R.id.play_btn).performClick();
        player = player(activity);
        activity.findViewById(R.id.theme).performClick();
        // The positive button keeps the light theme but still finishes the activity. The player is
        // checked only after the controller has paused, stopped and destroyed it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        idleFor(1000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void playOnANewScreenAfterLeavingWhilePlayingStartsTheFile() throws IOException {
        downloaded();
        BookActivity activity = pagerMode(1, 0);
        activity.findViewById(R.id.play_btn).performClick();
        activity.onBackPressed();
        // Leaving while playing must not keep a new screen for the same chapter from playing its
        // file on the first click.
        activity = pagerMode(1, 0);
        activity.findViewById(R.id.play_btn).performClick();
        assertTrue(player(activity).isPlaying());
    }

    @Test
    public void theAudioUrlIsTheShownChaptersWhereNoPageChangeFires() {
        BookActivity activity = pagerMode(1, 0);
        // Opened from the intent on chapter 1, the URL is already chapter 1's, with no page change
        // fired.
        assertEquals(activity.main_url + "1/1.mp3", activity.audio_url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_btn).getVisibility());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Set to index 2 with no idle, then fab_chapter rebuilds the pager on the intent's
        // chapter, so the URL stays chapter 1's.
        activity.findViewById(R.id.fab_chapter).performClick();
        assertEquals(activity.main_url + "1/1.mp3", activity.audio_url);

        activity = fromStart().setup().get();
        GridView grid = activity.findViewById(R.id.grid);
        // Chapter 3 and verse 1, back to the grid, then chapter 1 and verse 1: the URL must follow
        // the last choice and not the chapter read before it.
        tap(grid, 2);
        tap(grid, 0);
        activity.findViewById(R.id.fab_chapter).performClick();
        tap(grid, 0);
        tap(grid, 0);
        assertEquals(activity.main_url + "1/1.mp3", activity.audio_url);
    }

    @Test
    public void songUtilitiesConvertTimesAndProgress() {
        SongUtilities songUtilities = new SongUtilities();
        assertEquals("0:00", songUtilities.milliSecondsToTimer(0));
        assertEquals("1:05", songUtilities.milliSecondsToTimer(65000));
        // 3661000 ms is 1 h 1 min 1 s. A total of 0 gives 0 instead of a division by zero.
        assertEquals("1:01:01", songUtilities.milliSecondsToTimer(3661000));
        assertEquals(25, songUtilities.getProgressPercentage(2500, 10000));
        assertEquals(0, songUtilities.getProgressPercentage(0, 0));
        assertEquals(60000, songUtilities.progressToTimer(50, 120000));
    }
}
