/*
 * Checks the row store of an abstract list adapter, with getView stubbed out because no rows are
 * drawn. A second setItems replaces the first list, appendItems adds to the end, and reads outside
 * the range give null instead of throwing.
 */
package com.valbelix.shine.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {

    /** Guards paging of rows: setItems replaces, appendItems appends, positions outside the list give null. */
    @Test
    public void replacesAndAppendsRows() {
        ListAdapter adapter = new ListAdapter(RuntimeEnvironment.getApplication()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        // An adapter that has never had items reports no last item.
        assertNull(adapter.getLastItem());
        adapter.setItems(Arrays.asList("a", "b"));
        adapter.setItems(Arrays.asList("c", "d"));
        adapter.appendItems(Arrays.asList("e"));
        // After "c","d" replace "a","b" and "e" is appended, three rows remain. Index 3 is one
        // past the end and -1 is before the start.
        assertEquals(3, adapter.getCount());
        assertEquals("c", adapter.getItem(0));
        assertEquals("e", adapter.getLastItem());
        assertNull(adapter.getItem(3));
        assertNull(adapter.getItem(-1));
    }
}
