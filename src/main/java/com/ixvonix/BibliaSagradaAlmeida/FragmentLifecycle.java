package com.ixvonix.BibliaSagradaAlmeida;

/**
 * Told by the pager when its page is shown or left. The pager may call these on a page that has
 * no view (FragmentPagerAdapter.getItem makes a new fragment each call).
 */
public interface FragmentLifecycle {

    void onResumeFragment();

    void onPauseFragment();
}
