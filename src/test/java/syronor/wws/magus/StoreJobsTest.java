/*
 * Tests the store side of wwsStartKMC and wwsStartA under Robolectric, calling the billing and
 * price-list callbacks directly in place of a store. On launch, payInfo reports an unpaid state
 * with an empty response, and the price list reports an error on the UI thread. Launch therefore
 * already sets flags that each test then changes. start_Billing always ends in notBilling. Each
 * test reads the game view as the first child of the content frame.
 */
package syronor.wws.magus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import syronor.sample.pac.BillingV3Main;

/** The start activities' store jobs, with the test playing the store through the callbacks. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	/**
	 * A store response that is saved under DLDATA and read back as dl_res on the next launch.
	 */
	private static final String RESPONSE = "OK,kemcoit00580000,2";

	/**
	 * Assumes the start activity put a wwsMainA as the first child of the content frame; otherwise
	 * the cast fails.
	 */
	private static wwsMainA view(Activity activity) {
		return (wwsMainA) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static <T extends Activity> T launch(Class<T> start) {
		return Robolectric.buildActivity(start).setup().get();
	}

	/**
	 * Runs start on a new thread and joins it. The test then sees what the call did off the UI
	 * thread before the main looper runs anything the call posted.
	 */
	private static void startOffTheUiThread(Runnable start) throws InterruptedException {
		Thread thread = new Thread(start);
		thread.start();
		thread.join();
	}

	@Test
	public void launchAsksTheStoreAndThePriceList() {
		wwsStartKMC kmc = launch(wwsStartKMC.class);
		assertNotNull(kmc.billingmain);
		assertNotNull(kmc.item);
		assertNotNull(view(kmc).adv);
		// resume asked payInfo: unpaid, and the empty response saved
		assertEquals(1, kmc.syronor_billing_flag);
		assertEquals(0, kmc.syronor_billing_point);
		assertEquals("", kmc.pref.getString("DLDATA", null));
		// the price list answered with an error
		assertEquals(1, view(kmc).getPayPointList);

		wwsStartA a = launch(wwsStartA.class);
		assertTrue(a.billingmain instanceof BillingV3Main);
		assertNotNull(a.item);
		assertNotNull(view(a).adv);
		assertEquals(0, a.syronor_billing_flag);
		assertEquals(1, view(a).getPayPointList);
	}

	@Test
	public void startBillingRunsOnTheUiThread() throws InterruptedException {
		wwsStartKMC kmc = launch(wwsStartKMC.class);
		// Index 2 gives item id kemcoit00580003, and the flag is 0 at once. It becomes -2 only
		// after the looper runs the posted work, which ends in notBilling.
		startOffTheUiThread(() -> kmc.startSyronorMarketBilling(2));
		assertEquals(0, kmc.syronor_billing_flag);
		assertEquals("kemcoit00580003", kmc.item_id_str);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-2, kmc.syronor_billing_flag);
		// On the UI thread, an index of -1 gives an empty item id.
		kmc.startSyronorMarketBilling(-1);
		assertEquals("", kmc.item_id_str);
		assertEquals(-2, kmc.syronor_billing_flag);

		wwsStartA a = launch(wwsStartA.class);
		// The flag is set to 1 first, so the drop to 0 shows that the call itself resets it even
		// off the UI thread.
		a.syronor_billing_flag = 1;
		startOffTheUiThread(() -> a.startSyronorMarketBilling(-1));
		assertEquals(0, a.syronor_billing_flag);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-2, a.syronor_billing_flag);
	}

	@Test
	public void billingResultGoesToPayInfoOrItsError() {
		wwsStartKMC kmc = launch(wwsStartKMC.class);
		// With RESULT_OK, a RESPONS extra other than RESULT is taken as an error code: the flag
		// becomes -1 and the pattern is kept. RESULT sets the flag to 1 and clears the pattern. A
		// canceled result sets -1 and also clears the pattern.
		kmc.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("RESPONS", "E12"));
		assertEquals(-1, kmc.syronor_billing_flag);
		assertEquals("E12", kmc.syronor_billing_pattern);
		kmc.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("RESPONS", "RESULT"));
		assertEquals(1, kmc.syronor_billing_flag);
		assertNull(kmc.syronor_billing_pattern);
		kmc.onActivityResult(0, Activity.RESULT_CANCELED, null);
		assertEquals(-1, kmc.syronor_billing_flag);
		assertNull(kmc.syronor_billing_pattern);

		wwsStartA a = launch(wwsStartA.class);
		a.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("RESPONS", "RESULT"));
		assertEquals(1, a.syronor_billing_flag);
		a.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("RESPONS", "E12"));
		assertEquals(-1, a.syronor_billing_flag);
		assertEquals("E12", a.syronor_billing_pattern);
		a.onActivityResult(0, Activity.RESULT_CANCELED, null);
		assertNull(a.syronor_billing_pattern);
	}

	@Test
	public void itemGetMarksItemsAndSavesTheResponseForTheNextLaunch() {
		String[] bought = { "kemcoit00580003", "other" };
		wwsStartKMC kmc = launch(wwsStartKMC.class);
		kmc.billingmain.item_Get(300, bought, RESPONSE, new String[0]);
		assertEquals(1, kmc.syronor_billing_flag);
		assertEquals(0x04, kmc.syronor_billing_item);
		assertEquals(0x20, kmc.syronor_billing_res);
		assertEquals(300, kmc.syronor_billing_point);
		assertEquals(RESPONSE, kmc.pref.getString("DLDATA", null));
		// A new launch builds its billing object from the saved DLDATA, so dl_res shows the
		// response outlived the activity.
		assertEquals(RESPONSE, launch(wwsStartKMC.class).dl_res);

		wwsStartA a = launch(wwsStartA.class);
		// The bought ids are the same, but the response has kemcoit00580001 appended. The item
		// mask stays 0x04 while res rises from 0x20 to 0x21, so res follows the response text and
		// the mask follows the bought ids.
		a.billingmain.item_Get(300, bought, RESPONSE + "kemcoit00580001", new String[0]);
		assertEquals(0x04, a.syronor_billing_item);
		assertEquals(0x21, a.syronor_billing_res);
		assertEquals(300, a.syronor_billing_point);
		assertEquals(RESPONSE + "kemcoit00580001", launch(wwsStartA.class).dl_res);
	}

	@Test
	public void itemListFillsPointAndPricePairs() {
		String[] codes = { "kemcoit00580000", "kemcoit00580003" };
		int[] pay = { 120, 360 };
		int[] point = { 10, 30 };
		// Pairs are point then price. kemcoit00580003 fills pair 2 (slots 4 and 5), the same index
		// that startSyronorMarketBilling(2) maps to it. kemcoit00580000 matches none of the five
		// ids and is dropped.
		int[] expected = { 0, 0, 0, 0, 30, 360, 0, 0, 0, 0 };
		for (Activity start : new Activity[] { launch(wwsStartKMC.class), launch(wwsStartA.class) }) {
			wwsMainA main = view(start);
			// Reset to 0 because the price-list error at launch already set it to 1. The final
			// check then proves that itemList sets it itself.
			main.getPayPointList = 0;
			if (start instanceof wwsStartKMC)
				((wwsStartKMC) start).item.itemList(2, codes, pay, point);
			else
				((wwsStartA) start).item.itemList(2, codes, pay, point);
			assertArrayEquals(expected, main.PayPointList);
			assertEquals(1, main.getPayPointList);
		}
	}

	@Test
	public void preferenceDialogAndToast() {
		wwsStartKMC kmc = launch(wwsStartKMC.class);
		// Dialog id 0 is expected to produce the preferences dialog titled 環境設定.
		kmc.showDialog(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("環境設定", shadowOf(dialog).getTitle().toString());
		kmc.Toast_messegDraw("購入しました");
		assertEquals("購入しました", ShadowToast.getTextOfLatestToast());
	}
}
