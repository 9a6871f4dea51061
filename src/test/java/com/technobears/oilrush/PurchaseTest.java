/*
 * Drives in-app purchases through the page's native commands, with IabHelper's SetPaid, SetOwned
 * and SetDetails and the server's payment acceptance. A buy must end with a result written into
 * Native._data, and a purchase is consumed only when the server accepts it. An owned purchase must
 * reach Game.onBoosterBuy at start, and a products-list check must log the details of the known
 * product only.
 */
package com.technobears.oilrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import external.inapp.IabHelper;
import external.inapp.PurchaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PurchaseTest extends AppTest {

    /**
     * Builds the expected line for one sku's result; for pt_unpaid and 0 the text is
     * Native._data['inapps_pt_unpaid'] = '{"result":0}'; before it goes through Js.
     */
    private static String Result(String sku, int result) {
        return Js("Native._data['inapps_" + sku + "'] = '{\"result\":" + result + "}';");
    }

    private static void Buy(String sku) {
        SendNative("{\"command\":\"inapps-buy\",\"productIdentifier\":\"" + sku + "\"}");
    }

    // a purchase ends in the page's result; only one the server accepts is consumed.
    @Test
    public void BuyReportsResultAndConsumesOnlyAccepted() {
        StartGame(null);
        // No SetPaid for this sku, so the buy must end with result 0.
        Buy("pt_unpaid");
        WaitFor(Result("pt_unpaid", 0));

        server.AcceptPayments(true);
        IabHelper.SetPaid("pt_accepted");
        Buy("pt_accepted");
        WaitFor(Result("pt_accepted", 1));
        // Idling after the result gives the consume time to happen before IsOwned is checked.
        Idle(100);
        assertFalse(IabHelper.IsOwned("pt_accepted"));

        server.AcceptPayments(false);
        IabHelper.SetPaid("pt_refused");
        Buy("pt_refused");
        WaitFor(Result("pt_refused", 0));
        Idle(100);
        assertTrue(IabHelper.IsOwned("pt_refused"));
        // Besides ending with 0, the refused sku must never have been answered with result 1.
        assertFalse(loaded.contains(Result("pt_refused", 1)));
    }

    // an owned purchase is restored to the page at start and consumed.
    @Test
    public void RestoresOwnedPurchaseAtStart() {
        IabHelper.SetOwned("pt_restored");
        server.AcceptPayments(true);
        StartGame(null);
        WaitFor(Js("Game.onBoosterBuy( 1, '', '', 'pt_restored' )"));
        Idle(100);
        assertFalse(IabHelper.IsOwned("pt_restored"));
    }

    // with billing ready the products list is verified: the listed product's details, not the unlisted one.
    @Test
    public void VerifiesProductsListWithBillingReady() throws Exception {
        IabHelper.SetDetails("pt_listed", "inapp", "1,99 €", "Gems", 1990000L, "EUR");
        StartGame(null);
        // Clearing the log first leaves only lines from this verification for the lookups below.
        ShadowLog.clear();
        PurchaseAdapter.GetInstance().verifyProductsList("{\"items\":[\"pt_listed\",\"pt_unlisted\"]}");
        Idle(100);
        assertTrue(Logged("Purchase.nativeOnVerifyProductsListCompleted"));
        String prefix = "Completed recieving products info: ";
        // The product info is read back from the JSON array in the log line; pt_unlisted has no
        // details set, so a single entry is expected.
        String logged = ShadowLog.getLogsForTag("AndroidLog").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(prefix)).findFirst().get();
        JSONArray list = new JSONArray(logged.substring(prefix.length()));
        assertEquals(1, list.length());
        JSONObject product = list.getJSONObject(0);
        assertEquals("pt_listed", product.getString("productId"));
        assertEquals("1,99 €", product.getString("price"));
        assertEquals("Gems", product.getString("title"));
        assertEquals(1990000L, product.getLong("priceMicro"));
        assertEquals("EUR", product.getString("currencyCode"));
    }
}
