package com.nornelia.adcontainer;

import android.content.Context;

import com.nornelia.adcontainer.listener.PrerenderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The containers cache: oldest markup first, shown markups removed, container ids kept for refills. */
@RunWith(RobolectricTestRunner.class)
public class CacheStatusTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cachedMarkupsComeOldestFirstAndIdsStayAfterRemoval() {
        CacheDatabase db = CacheDatabase.getInstance(context);
        db.put("a", "<p>1</p>");
        db.put("a", "<p>2</p>");
        CacheStatus first = db.getCacheStatus("a");
        assertEquals("<p>1</p>", first.adm);
        db.remove(first);
        assertEquals("<p>2</p>", db.getCacheStatus("a").adm);
        db.remove(db.getCacheStatus("a"));
        assertSame(CacheStatus.MISSED, db.getCacheStatus("a"));
        assertEquals(0, db.getCachedCount());
        assertEquals(Arrays.asList("a"), db.getCachedContainerIds());
    }

    @Test
    public void emptyMarkupIsMissed() {
        final CacheStatus[] result = new CacheStatus[1];
        new AdCacheLoader(context, "a").preRender("", new PrerenderListener() {
            @Override public void onPrerendered(CacheStatus status) { result[0] = status; }
            @Override public void onSuccess() {}
            @Override public void onFailure(Exception exception) {}
        });
        assertSame(CacheStatus.MISSED, result[0]);
        assertEquals(0, CacheDatabase.getInstance(context).getCachedContainerIds().size());
    }
}
