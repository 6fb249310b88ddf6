/*
 * Checks that TabController holds tab and popup requests made while no handler is set, and
 * delivers them in order, mapped to page types, once a handler is set. The test uses the
 * application's own tabController, so it shares that controller's state with the app.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.application.controllers.TabController.TabType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabControllerTest {
    @BeforeClass
    public static void startServer() {
        assertNotNull(AppServer.server);
    }

    @Test
    public void requestsWaitForTheHandlerAndArriveAsPageTypes() {
        TabController tabs = ((SybeMexApplication) RuntimeEnvironment.getApplication()).tabController;
        List<Object> got = new ArrayList<>();
        TabController.OnTabRequestHandler handler = new TabController.OnTabRequestHandler() {
            public void onTabRequested(TabType tab) {
                got.add(tab);
            }

            public void onPopupMessageRequested(int messageId) {
                got.add(messageId);
            }
        };
        // Without a handler, requestTab returns false, and both this request and the popup id are
        // held.
        assertFalse(tabs.requestTab(TabType.STD_MAP));
        tabs.requestPopupMessage(R.string.app_name);
        assertTrue(got.isEmpty());

        tabs.setTabRequestHandler(handler);
        // Setting the handler delivers both held requests in order, with STD_MAP arriving as Map.
        assertEquals(Arrays.asList(TabType.Map, R.string.app_name), got);
        // With a handler set, the request is delivered at once and returns true. STD_UGC arrives
        // as Submit.
        assertTrue(tabs.requestTab(TabType.STD_UGC));
        assertEquals(TabType.Submit, got.get(2));

        // Removing the handler makes requests wait again. STD_TILES reaches the next handler as
        // FeedHome.
        tabs.setTabRequestHandler(null);
        assertFalse(tabs.requestTab(TabType.STD_TILES));
        tabs.setTabRequestHandler(handler);
        assertEquals(Arrays.asList(TabType.Map, R.string.app_name, TabType.Submit, TabType.FeedHome), got);
    }
}
