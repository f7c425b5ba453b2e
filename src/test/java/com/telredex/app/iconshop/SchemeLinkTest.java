/*
 * Robolectric tests of how iconplay links are followed, both from the exit dialog's banner and
 * from the push popup DialogActivity. follow() builds the popup's intent with a title, a
 * description and the link under "url", taps OK and returns the intent that was started, or null
 * when nothing was started. Theme and detail links start MainFragmentActivity, which is then run
 * to check which fragment it shows.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telredex.app.iconshop.commontabs.CommonThemeTabFragment;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.icon.IconThemeDetailFragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** JOBS.md 9: iconplay links, from the exit banner and the push popup. */
public class SchemeLinkTest extends AppTestCase {

	@Test
	public void theExitBannersDetailLinkOpensItsTheme() throws Exception {
		MainFragmentActivity a = launch();
		// Waiting until Home's popular grid has rows means Home's load is done before back raises
		// the exit dialog.
		waitFor(() -> ((GridView) a.findViewById(R.id.gridview_icon_pop)).getChildCount() > 0);
		a.onBackPressed();
		View banner = ShadowDialog.getLatestDialog().findViewById(R.id.image);
		// The banner image becomes visible only after it has loaded.
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		tap(banner);

		MainFragmentActivity opened = run(MainFragmentActivity.class, nextStarted());
		IconFragment detail = opened.getCurrentFragment();
		assertTrue(detail instanceof IconThemeDetailFragment);
		// The detail screen's title is read only after its loading dialog closes.
		waitFor(() -> !detail.mDialog.isShowing());
		assertEquals("Pastel  package", ((TextView) detail.getView().findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void aThemeLinkOpensTheListOnTheTabItNames() throws Exception {
		// A like on theme 1 makes it lead the liked tab that tabPosition=3 selects; the grid's
		// counts then read 40, then 22.
		send("sns", "req", "request_like", "theme_idx", "1", "sns_id", "jun@example.com");
		MainFragmentActivity opened = run(MainFragmentActivity.class, follow("iconplay://theme?serverType=icon&categoryId=1&tabPosition=3"));
		IconFragment list = opened.getCurrentFragment();
		assertTrue(list instanceof CommonThemeTabFragment);
		assertTrue(list.getView().findViewById(R.id.btn_like).isSelected());
		GridView grid = (GridView) list.getView().findViewById(R.id.gridView);
		waitFor(() -> ListHelper.counts(grid).equals(Arrays.asList("40", "22")));	// the liked Pastel call first, then Night call
	}

	@Test
	public void otherHostsAndWhatIsNoIconplayLink() throws Exception {
		// The browse host decodes the url parameter and opens the decoded address with
		// ACTION_VIEW.
		Intent i = follow("iconplay://browse?url=http%3A%2F%2Fmina.example%2Fabout%3Flang%3Den");
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse("http://mina.example/about?lang=en"), i.getData());
		// The activity host starts the class named by clsName.
		i = follow("iconplay://activity?clsName=" + SettingsActivity.class.getName());
		assertEquals(SettingsActivity.class.getName(), i.getComponent().getClassName());
		assertNull(follow("iconplay://package?themeId=6"));	// known, and left alone
		assertNull(follow("iconplay://detail?serverType=pack"));	// a detail link without its theme opens nothing

		// not iconplay, or no host: the browser gets the link as it is
		for (String link : new String[] { "http://mina.example/", "iconplay:detail" }) {
			i = follow(link);
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(Uri.parse(link), i.getData());
		}
	}

	/** Taps OK on the push popup that carries this link; returns what it started. */
	private Intent follow(String link) throws Exception {
		// The popup's intent needs a title, a description and the link under "url", as the push
		// alerts deliver them.
		Intent push = new Intent().putExtra("title", "New").putExtra("desc", "Look").putExtra("url", link);
		DialogActivity popup = run(DialogActivity.class, push);
		tap(popup.findViewById(R.id.btn_ok));
		return nextStarted();
	}
}
