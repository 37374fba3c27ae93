/*
 * Robolectric tests of reading in BookActivity: the chapter pager built from an intent, the
 * chapter-then-verse grid, the place saved under "lastread" and reopened from the start intent,
 * the reading-mode dialog that restarts through SplashActivity, and the text-size dialog. The
 * tests read the pages the activity built through StartTest.page and drive the grid through tap, a
 * helper AudioTest also uses.
 */
package com.ixvonix.BibliaSagradaAlmeida;

import static com.ixvonix.BibliaSagradaAlmeida.StartTest.fromStart;
import static com.ixvonix.BibliaSagradaAlmeida.StartTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.ixvonix.BibliaSagradaAlmeida.activities.BookActivity;
import com.ixvonix.BibliaSagradaAlmeida.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 to 6: the pages, the chapter and verse grid, the saved place, reading mode, text size. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens BookActivity straight from an intent, without SplashActivity or the grid: book 1 with
     * 3 chapters and idDivider 2, with chapterBook and verseBook 1-based. For example,
     * pagerMode(2, 3) shows page index 1 with row index 2 marked.
     */
    static BookActivity pagerMode(int chapterBook, int verseBook) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookActivity.class)
                .putExtra("idBook", 1).putExtra("numCaps", 3).putExtra("chapterBook", chapterBook)
                .putExtra("verseBook", verseBook).putExtra("idDivider", 2).putExtra("nameBook", "Gênesis");
        return Robolectric.buildActivity(BookActivity.class, intent).setup().get();
    }

    static void tap(GridView grid, int position) {
        // The click passes no view and uses the position as the id. Idling afterwards runs
        // whatever the click posts.
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int background(View view) {
        // Works only on views whose background is a plain ColorDrawable; unmarked rows are checked
        // with getBackground() == null instead.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void pagerModeOpensOnTheChapterWithItsNumberedVersesInTheDivisionColour() {
        BookActivity activity = pagerMode(2, 3);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Chapter 2 opens as index 1, and each page title is its index + 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("2", pager.getAdapter().getPageTitle(1));
        TextView first = (TextView) page(activity, 1).getChildAt(0);
        assertEquals(3, page(activity, 1).getChildCount());
        assertTrue(first.getText().toString().startsWith("1 Texto de exemplo"));
        // The text colour is the darker palette entry for idDivider 2. getTextSize is in pixels,
        // so dividing by scaledDensity gives back 19 sp.
        assertEquals(Color.parseColor(ColorPalette.getColorsDark(context)[2]), first.getCurrentTextColor());
        assertEquals(19, first.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity, 0.01);
        // verseBook 3 marks row index 2 and no other row.
        assertEquals(context.getColor(R.color.verso_marcado), background(page(activity, 1).getChildAt(2)));
        assertEquals(null, page(activity, 1).getChildAt(1).getBackground());
    }

    @Test
    public void gridPicksAChapterThenAVerseOpensThatPlaceAndSavesIt() {
        BookActivity activity = fromStart().setup().get();
        GridView grid = activity.findViewById(R.id.grid);
        // Tapping chapter 3 turns the grid into its 6 verse cells, and cell 2 then opens verse 3.
        tap(grid, 2);
        assertEquals(6, grid.getAdapter().getCount());
        tap(grid, 2);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(context.getColor(R.color.verso_marcado), background(page(activity, 2).getChildAt(2)));
        // The mark goes only on the chosen page: the same row on page 1 stays plain.
        assertEquals(null, page(activity, 1).getChildAt(2).getBackground());
        // Saved place: position 2 is the 0-based page, posi 2 the 0-based row, and num 3 the
        // chapter count.
        assertEquals(2, context.getSharedPreferences("lastread", Context.MODE_PRIVATE).getInt("position", -1));
        assertEquals(2, context.getSharedPreferences("lastread", Context.MODE_PRIVATE).getInt("posi", -1));
        assertEquals(3, context.getSharedPreferences("lastread", Context.MODE_PRIVATE).getInt("num", -1));
    }

    @Test
    public void theStartReopensTheSavedPlaceUnlessClickIsOne() {
        context.getSharedPreferences("lastread", Context.MODE_PRIVATE).edit()
                .putInt("position", 1).putInt("posi", 2).putInt("num", 3).commit();
        // With a place saved, the start skips the grid and opens page 1 with row 2 marked.
        BookActivity activity = fromStart().setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.grid).getVisibility());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(context.getColor(R.color.verso_marcado), background(page(activity, 1).getChildAt(2)));

        // The extra click = 1 on the same start intent brings the chapter grid back in spite of
        // the saved place.
        Intent fresh = fromStart().getIntent().putExtra("click", 1);
        activity = Robolectric.buildActivity(BookActivity.class, fresh).setup().get();
        GridView grid = activity.findViewById(R.id.grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void theChapterButtonBringsTheChapterGridBackOrRebuildsThePager() {
        BookActivity activity = fromStart().setup().get();
        GridView grid = activity.findViewById(R.id.grid);
        tap(grid, 1);
        tap(grid, 0);
        // After reading, fab_chapter shows the 3-cell chapter grid again. Chapter 1 then has 5
        // verse cells, and picking verse 2 opens page 0.
        activity.findViewById(R.id.fab_chapter).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        tap(grid, 0);
        assertEquals(5, grid.getAdapter().getCount());
        tap(grid, 1);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        // Opened on chapter 3 by intent, the same button instead rebuilds the pager on that
        // chapter, index 2, even after a move to index 0.
        activity = pagerMode(3, 0);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        activity.findViewById(R.id.fab_chapter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void readingModeSavesTheThemeRestartsAndNightDarkensGridAndPages() {
        BookActivity activity = fromStart().setup().get();
        activity.findViewById(R.id.theme).performClick();
        // The negative button stores theme 1, finishes the activity and starts SplashActivity so
        // the screen is built again with the new theme.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, context.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("theme", -1));
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // At night the back view and every grid cell turn dark, and each page's ScrollView gets
        // #2e2e2e.
        activity = fromStart().setup().get();
        GridView grid = activity.findViewById(R.id.grid);
        assertEquals(Color.parseColor("#2e2e2e"), background(activity.findViewById(R.id.back)));
        assertEquals(context.getColor(R.color.celda_noche),
                background(grid.getAdapter().getView(0, null, grid)));
        tap(grid, 0);
        tap(grid, 0);
        assertEquals(Color.parseColor("#2e2e2e"), background((View) page(activity, 0).getParent()));

        activity.findViewById(R.id.theme).performClick();
        // The positive button stores theme 0 again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, context.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("theme", -1));
    }

    @Test
    public void textSizeStartsAt19AndReRendersThePagesOnTheSameTab() {
        BookActivity activity = pagerMode(2, 0);
        activity.findViewById(R.id.size).performClick();
        SeekBar seekBar = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekbar);
        // With no size saved, the dialog's seekbar starts at 19.
        assertEquals(19, seekBar.getProgress());
        seekBar.setProgress(30);
        // Releasing the bar saves its value. The pages are re-rendered at 30 sp while the pager
        // stays on index 1.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, context.getSharedPreferences("app", Context.MODE_PRIVATE).getInt("size", -1));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        TextView verse = (TextView) page(activity, 1).getChildAt(0);
        assertEquals(30, verse.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity, 0.01);
    }
}
