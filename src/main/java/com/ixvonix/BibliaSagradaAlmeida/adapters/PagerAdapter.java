package com.ixvonix.BibliaSagradaAlmeida.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixvonix.BibliaSagradaAlmeida.fragments.ChapterFragment;

/**
 * One page a chapter, titled by its number. The verse to show and mark is posi on page position
 * when they come from the grid, else intVerse (1-based, 0 for none) on each page.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    private final int idBook;
    private final int numCap;
    private final int intVerse;
    private final int color;
    private final int position;
    private final int posi;

    public PagerAdapter(FragmentManager fm, int idBook, int numCap, int intVerse, int color, int position, int posi) {
        super(fm);
        this.idBook = idBook;
        this.numCap = numCap;
        this.intVerse = intVerse;
        this.color = color;
        this.position = position;
        this.posi = posi;
    }

    @Override
    public Fragment getItem(int i) {
        int verse = position == -1 ? intVerse - 1 : (i == position ? posi : -1);
        return ChapterFragment.newInstance(idBook, i + 1, verse, color);
    }

    @Override
    public int getCount() {
        return numCap;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return String.valueOf(i + 1);
    }
}
