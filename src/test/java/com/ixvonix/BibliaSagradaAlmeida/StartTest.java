/*
 * Robolectric tests of the app's launch: SplashActivity is built, the intent it starts is read,
 * and BookActivity is built from that intent; the two helpers are shared with other tests.
 */
package com.ixvonix.BibliaSagradaAlmeida;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixvonix.BibliaSagradaAlmeida.activities.BookActivity;
import com.ixvonix.BibliaSagradaAlmeida.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's start: SplashActivity opens the shipped book's chapter grid. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** What the launcher starts, not yet created, so that a test may set main_url first. */
    public static ActivityController<BookActivity> fromStart() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The shadow records started intents instead of launching them; this takes the one the
        // splash started.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Returned before creation, so the caller runs setup() itself.
        return Robolectric.buildActivity(BookActivity.class, next);
    }

    /** The verse views of the pager's page (0-based), as FragmentPagerAdapter tags it. */
    public static LinearLayout page(BookActivity activity, int position) {
        // A page not yet created has no fragment under this tag, so getView() then throws
        // NullPointerException.
        View view = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
        // Expects each page's root to be a ScrollView wrapping the LinearLayout of verses.
        return (LinearLayout) ((ScrollView) view).getChildAt(0);
    }

    @Test
    public void startLandsOnTheShippedBooksChapterGrid() {
        BookActivity activity = fromStart().setup().get();
        GridView grid = activity.findViewById(R.id.grid);
        // Printed before the asserts, so it shows even when one fails.
        System.out.println("Landed on " + activity.getClass().getSimpleName() + ", book \""
                + activity.getSupportActionBar().getTitle() + "\", grid of "
                + grid.getAdapter().getCount() + " chapters");
        assertEquals("Gênesis", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        // While the chapter grid shows, the verse pager stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.viewpager).getVisibility());
    }
}
