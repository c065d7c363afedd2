/*
 * Tests AppActivity's IPPO payment calls: each order reports to its Lua callback and then releases
 * it, and only a checkout that IppoPay.payNextCheckout makes pay reports true; init needs a
 * non-empty key.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ippo.pay.IppoPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThirdPayTest {

    @Test
    public void orderAnswersFalseUnlessPaid() {
        Lua.start();
        AppActivity.pay_sendOrder("{\"order_id\":\"A1\"}", "key", "true", 1);
        // Arms only the next checkout, order A2, so A1 before it reports false.
        IppoPay.payNextCheckout();
        AppActivity.pay_sendOrder("{\"order_id\":\"A2\"}", "key", "false", 2);
        // Invalid JSON and JSON without order_id both report false, and their callbacks are still
        // released.
        AppActivity.pay_sendOrder("not json", "key", "false", 3);
        AppActivity.pay_sendOrder("{\"amount\":5}", "key", "false", 4);
        assertEquals(List.of("function 1: false", "release 1", "function 2: true", "release 2",
                "function 3: false", "release 3", "function 4: false", "release 4"), Lua.received());
    }

    @Test
    public void initNeedsAKeyAndVersionComesFromTheSdk() {
        Lua.start();
        assertTrue(AppActivity.pay_initIppo("key", "true"));
        // An empty key makes init fail.
        assertFalse(AppActivity.pay_initIppo("", "false"));
        assertEquals(IppoPay.getVersion(), AppActivity.pay_getThirdPayVersion());
    }
}
