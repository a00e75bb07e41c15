/*
 * Tests SearchActivity against the ApiServerRule server. A query typed in the search field is run
 * by the IME search action; results fill the RecyclerView, and a separate empty view shows when
 * nothing matches. The lower-case query bob must match Bob, while Nobody matches no one.
 */
package com.evmevik.messenger.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.Hala.Messenger.R;
import com.evmevik.messenger.testing.Waiting;
import com.evmevik.messenger.testing.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final ApiServerRule api = new ApiServerRule();

    @Test
    public void findsAUserTheServerKnowsAndNoneForAnUnknownName() throws Exception {
        api.signIn("33", "612345678", "Ana");
        api.registerUser("33", "698765432", "Bob");
        // as MainActivity's search bar opens it
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.search_results);
        final View empty = search.findViewById(R.id.search_empty);
        EditText query = (EditText) search.findViewById(R.id.search_text);

        query.setText("bob");
        // onEditorAction with IME_ACTION_SEARCH plays the keyboard's search key, which is what
        // runs the query here.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Waiting.until(() -> results.getChildCount() == 1);
        assertEquals("Bob Test", ((TextView) results.getChildAt(0).findViewById(R.id.contact_list_item_contacter_name)).getText().toString());
        assertEquals(View.GONE, empty.getVisibility());

        query.setText("Nobody");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The second search must also empty the adapter, not just show the empty view, so rows
        // left from bob cannot remain.
        Waiting.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());
    }
}
