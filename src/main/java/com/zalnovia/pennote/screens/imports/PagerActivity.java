package com.zalnovia.pennote.screens.imports;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zalnovia.pennote.R;

/**
 * Hosts the import and export pages in a ViewPager. The pager's title strip reads the page
 * titles from the adapter.
 * <p>
 * The fragments start the file picker with their own startActivityForResult, so FragmentActivity
 * already routes the picker's result back to the fragment that asked for it.
 */
public class PagerActivity extends FragmentActivity {

    /**
     * Import is the first page, export the second.
     */
    private static final int PAGE_IMPORT = 0;
    private static final int PAGE_COUNT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager_layout);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImportExportAdapter(getSupportFragmentManager()));
    }

    private class ImportExportAdapter extends FragmentPagerAdapter {

        public ImportExportAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == PAGE_IMPORT ? new ImportFragment() : new ExportFragment();
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == PAGE_IMPORT ? R.string.import_title : R.string.export_title);
        }
    }
}
