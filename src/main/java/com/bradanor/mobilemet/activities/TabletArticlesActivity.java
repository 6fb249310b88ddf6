/*
 * Shows the articles of one feed, opened from a categories page: hosts the article pager with the
 * Bundle of the "fragmentArgs" extra (feed, item, page_id). Up closes it without a transition.
 */
package com.bradanor.mobilemet.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.views.tiles.TabletArticlesViewPager;

public class TabletArticlesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_articles_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After a restore the fragment manager brings the pager back itself.
        if (savedInstanceState == null) {
            Fragment pager = new TabletArticlesViewPager();
            pager.setArguments(getIntent().getBundleExtra("fragmentArgs"));
            getSupportFragmentManager().beginTransaction().add(R.id.articlesContainer, pager).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
