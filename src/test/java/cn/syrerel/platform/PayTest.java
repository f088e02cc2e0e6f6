/*
 * Checks the payment paths. Web pay pages should open only for a logged-in user, with the session
 * id and any extra query params added to numbered server page urls. Other cases check that a page
 * pay result reaches the listener once, the notify urls per channel, server orders and
 * verification, and failed purchases reported to Unity for channels 0 to 2.
 */
package cn.syrerel.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends PlatformTestBase {

	/**
	 * Takes the next started activity, requires it to be WebViewActivity and returns its url
	 * extra.
	 */
	private String nextPage() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("url");
	}

	@Test
	public void webPagesOpenOnlyWhenLoggedIn() throws Exception {
		platform.webMobilePay(activity, this);
		assertNull(shadowOf(activity).getNextStartedActivity());
		quiet();
		// While logged out, no page opens and a toast asks the user to log in.
		assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());

		login(newName(), "pw");
		String session = "?sessionid=" + platform.getSessionID();
		platform.webMobilePay(activity, this);
		// Pages are numbered paths on the test server, for example /100 for mobile pay, with
		// ?sessionid= appended and further params after &.
		assertEquals("http://127.0.0.1:18086/100" + session, nextPage());
		platform.webMobilePayWithPackageID("p1", activity, this);
		assertTrue(nextPage().endsWith("/103" + session + "&packageid=p1"));
		platform.webMobilePayBank(activity, "6", this);
		assertTrue(nextPage().endsWith("/102" + session + "&rdoAmount=6"));
		platform.webMobilePayHistory(activity);
		assertTrue(nextPage().endsWith("/101" + session));
		platform.feedback(activity);
		assertTrue(nextPage().endsWith("/18" + session));
	}

	@Test
	public void pagePayResultReachesTheListenerOnce() throws Exception {
		login(newName(), "pw");
		platform.webMobilePayWithPackageID("p1", activity, this);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// payFinish should close the page and report "pay 1 O1" to the listener.
		page.payFinish("success", "O1");
		assertTrue(page.isFinishing());
		assertEquals("pay 1 O1", await("pay "));
		// A second finish with no page pending is expected to produce nothing.
		platform.webviewPayFinish("success", "O2");
		assertTrue(quiet().isEmpty());
		for (String[] result : new String[][] { { "failure", "2" }, { null, "4" } }) {
			platform.webMobilePayBank(activity, "6", this);
			// After these calls, the result is expected to reach this test as listener, with
			// "failure" mapped to 2 and null to 4.
			platform.webMobilePayWithPackageID("", activity, null);
			platform.webviewPayFinish(result[0], "O3");
			assertEquals("pay " + result[1] + " O3", await("pay "));
		}
	}

	@Test
	public void payOrdersAndPurchasesGoThroughTheirChannels() throws Exception {
		assertEquals("http://127.0.0.1:18086/221", Platform.getPayOrderNotifyUrl(3));
		assertTrue(Platform.getPayOrderNotifyUrl(8).endsWith("/362"));
		assertTrue(Platform.getPayOrderNotifyUrl(9).endsWith("/342"));
		// Channel 1 has no notify url.
		assertNull(Platform.getPayOrderNotifyUrl(1));
		login(newName(), "pw");
		platform.getPayOrderId(Constants.SDK_OPPO, BackgroundTask.params("productid", "3"));
		assertTrue(await("data 7 1 ").contains("\"orderid\":\"O"));
		platform.verifyPayOrderNotify(Constants.SDK_GOOGLE, BackgroundTask.params("token", "t"));
		await("data 9 1 ");

		for (int channel = 0; channel < 3; channel++) {
			// Each channel's purchase of product 5 is expected to report failure to Unity as
			// "2@PKPK@5".
			platform.OnPurchasePackage(5, channel, "sku5");
			assertEquals("unity PurchaseResult, 2@PKPK@5", await("unity PurchaseResult"));
		}
	}
}
