/*
 * Drives RebateSearchDetailActivity against the server's search results. It covers the first page,
 * paging at the end of the list behind a footer, retrying a page after a network failure,
 * pull-to-refresh, and opening a tapped row's link either in a browser or in an installed app.
 * Each test starts a fresh screen with its own search key.
 */
package com.pellatro.moa.millionsofallies;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lzy.okgo.OkGo;
import com.pellatro.moa.millionsofallies.activity.RebateSearchDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class RebateSearchTest extends AppTest {
    private RebateSearchDetailActivity activity;
    private ListView list;

    /**
     * Starts a search for key and waits until the adapter holds the expected number of rows, for
     * example 10 for a full first page.
     */
    private void search(String key, int rows) throws Exception {
        activity = start(RebateSearchDetailActivity.class, new Intent().putExtra("searchKey", key));
        list = activity.findViewById(R.id.lv_addata);
        await(() -> list.getAdapter().getCount() == rows);
    }

    private void scrollToEnd() {
        // Selecting the last row scrolls the list to its end, and idling runs whatever that scroll
        // posted.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent tap() throws Exception {
        // Clicks row 0 without a view; a link is fetched before anything starts, so the test waits
        // for the started intent.
        list.performItemClick(null, 0, 0);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void searchShowsFirstPage() throws Exception {
        search("手机", 10);
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_goods_title);
        assertTrue(title.getText().toString().contains("手机"));
    }

    @Test
    public void scrollingToEndPagesUntilAPageIsEmpty() throws Exception {
        search("手机", 10);
        scrollToEnd();
        // At the end of a full first page, exactly one footer must be shown while more rows may
        // follow.
        assertEquals(1, list.getFooterViewsCount());
        // Position 10 is just past the ten rows, where the footer sits; afterwards the list must
        // grow to 13 rows, a short second page.
        list.performItemClick(null, 10, 0);
        await(() -> list.getAdapter().getCount() == 13);
        scrollToEnd();
        // An empty page removes the footer, and further scrolling must not bring it back.
        await(() -> list.getFooterViewsCount() == 0);
        scrollToEnd();
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void failedPageLoadsOnceOnline() throws Exception {
        search("手机", 10);
        String port = System.getProperty("http.proxyPort");
        // Port 1 makes page loads fail on a closed port, and evictAll drops pooled connections
        // that would otherwise still reach the server.
        System.setProperty("http.proxyPort", "1");
        OkGo.client.connectionPool().evictAll();
        scrollToEnd();
        // Keeps the failing state for two seconds before the proxy is restored.
        long online = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > online);
        System.setProperty("http.proxyPort", port);
        // Once back online, another scroll to the end must load the 3-row page, so one failed load
        // must not stop paging.
        scrollToEnd();
        await(() -> list.getAdapter().getCount() == 13);
    }

    @Test
    public void refreshReloadsFirstPageInPlace() throws Exception {
        search("手机", 10);
        // SwipeRefreshLayout keeps its refresh listener private, so it is read by reflection and
        // called the way a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.al_refresh);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await(() -> !refresh.isRefreshing());
        // Refresh replaces the rows instead of adding to them: still 10, not 20.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void tappingRowOpensItsLink() throws Exception {
        // This key returns a single row whose link is a web address.
        search("小米", 1);
        Intent browser = tap();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Without the app installed, the link must open as a plain VIEW intent on its https
        // address.
        assertEquals("https://s.example/1001", browser.getDataString());
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(taobao);
        Intent app = tap();
        // With the package installed, the same link must open with the app's scheme and NEW_TASK
        // as its only flag.
        assertEquals("taobao://s.example/1001", app.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, app.getFlags());
    }

    @Test
    public void nonWebLinkIsIgnored() throws Exception {
        // This key returns a single row whose link is neither opened in a browser nor passed to an
        // app.
        search("数据线", 1);
        list.performItemClick(null, 0, 0);
        // There is no started activity to wait for, so a fixed wait lets the link request finish
        // before checking that nothing started.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
