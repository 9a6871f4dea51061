package com.technobears.oilrush;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import external.inapp.IabHelper;
import external.inapp.PurchaseAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PurchaseTest extends AppTest {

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
        Buy("pt_unpaid");
        WaitFor(Result("pt_unpaid", 0));

        server.AcceptPayments(true);
        IabHelper.SetPaid("pt_accepted");
        Buy("pt_accepted");
        WaitFor(Result("pt_accepted", 1));
        Idle(100);
        assertFalse(IabHelper.IsOwned("pt_accepted"));

        server.AcceptPayments(false);
        IabHelper.SetPaid("pt_refused");
        Buy("pt_refused");
        WaitFor(Result("pt_refused", 0));
        Idle(100);
        assertTrue(IabHelper.IsOwned("pt_refused"));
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

    // with billing ready the products list is verified.
    @Test
    public void VerifiesProductsListWithBillingReady() {
        StartGame(null);
        ShadowLog.clear();
        PurchaseAdapter.GetInstance().verifyProductsList("{\"items\":[\"pt_a\",\"pt_b\"]}");
        Idle(100);
        assertTrue(Logged("Purchase.nativeOnVerifyProductsListCompleted"));
    }
}
