/*
 * Tests the start path and the tab's controls, each with the one-item feed from setUp served by
 * Host. The first test follows the splash intent into HomeActivity and checks that the tab is
 * shown. The second checks that the collapse arrow toggles the feed list and its icon, and that
 * scrolling the tab's NestedScrollView shows and hides the static player bar.
 */
package com.app.radioislam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.app.radioislam.activities.HomeActivity;
import com.app.radioislam.activities.SplashScreenActivity;
import com.app.radioislam.fragments.ViewPagerPodcastTab;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final Host host = new Host();

    @Before
    public void setUp() {
        Host.feed("Ep 1");
    }

    @Test
    public void splashOpensHomeShowingTheTab() {
        // Clears the static view and calls setUserVisibleHint on an instance with no view, so the
        // test also fails if that call throws.
        ViewPagerPodcastTab.seeklayout = null;
        ViewPagerPodcastTab.newInstance("podcast").setUserVisibleHint(true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash finishes once its delayed post has run.
        Host.waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        // Registered after the splash run and before HomeActivity is built, which is when
        // bindService needs it.
        Host.services();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        Host.waitFor(() -> home.viewPagerPodcastTab.podlister1.getChildCount() == 1);
        // isShown is true only if the fragment's view and every ancestor are visible and attached.
        assertEquals(true, home.viewPagerPodcastTab.getView().isShown());
    }

    @Test
    public void arrowTogglesFeedAndScrollingTogglesPlayerBar() {
        ViewPagerPodcastTab tab = Host.home().viewPagerPodcastTab;
        View arrow = tab.getView().findViewById(R.id.collaps);
        arrow.performClick();
        assertEquals(View.GONE, tab.podlister1.getVisibility());
        assertEquals(R.drawable.ic_arrow_down, shadowOf(((android.widget.ImageView) arrow).getDrawable()).getCreatedFromResId());
        arrow.performClick();
        assertEquals(View.VISIBLE, tab.podlister1.getVisibility());
        assertEquals(R.drawable.ic_arrow_up_, shadowOf(((android.widget.ImageView) arrow).getDrawable()).getCreatedFromResId());

        // A minimum height of 5000 px gives the view room to scroll; the wait lets a layout pass
        // apply it.
        NestedScrollView scroll = tab.getView().findViewById(R.id.nested_scroll);
        ((LinearLayout) scroll.getChildAt(0)).setMinimumHeight(5000);
        Host.waitFor(() -> scroll.getChildAt(0).getHeight() == 5000);
        // Scrolling up from 300 to 100 must show the player bar and scrolling down from 100 to 200
        // must hide it, so the listener goes by direction, not position.
        scroll.scrollTo(0, 300);
        scroll.scrollTo(0, 100);
        assertEquals(View.VISIBLE, ViewPagerPodcastTab.seeklayout.getVisibility());
        scroll.scrollTo(0, 200);
        assertEquals(View.GONE, ViewPagerPodcastTab.seeklayout.getVisibility());
    }
}
