/*
 * Follows ShowWebView from MainActivity into WebViewActivity. The intent's extras must give the
 * toolbar title and the url that gets loaded. A WebViewClient must be set so links stay in the
 * view, and the toolbar's back button must finish the page.
 */
package com.elnotro.bakecake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest
{
	@Test
	public void webViewShowsTitleLoadsUrlAndBackCloses()
	{
		MainActivity main = Game.start();
		main.ShowWebView("https://example.com/recipes", "Recipes");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("Recipes", ((TextView) page.findViewById(R.id.webview_toolbar_title)).getText().toString());
		WebView webView = page.findViewById(R.id.web_view);
		assertEquals("https://example.com/recipes", shadowOf(webView).getLastLoadedUrl());
		assertNotNull(shadowOf(webView).getWebViewClient());

		// performClick runs the listener set in onCreate, which calls finish.
		page.findViewById(R.id.webview_toolbar_backBtn).performClick();
		assertTrue(page.isFinishing());
	}
}
