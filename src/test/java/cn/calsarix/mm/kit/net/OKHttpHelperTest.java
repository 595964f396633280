/*
 * Checks that OKHttpHelper reports both a refused connection and an HTTP error status through
 * onUiFailure, with -1 for the first and the status code for the second.
 */
package cn.calsarix.mm.kit.net;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import cn.calsarix.mm.kit.net.base.StatusResult;
import stubserver.StubServer;

import static cn.calsarix.mm.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OKHttpHelperTest {

    /** Records the failure code that a call ends with. */
    private static class Failure extends SimpleCallback<StatusResult> {
        /**
         * Stays null until a callback runs, which is what waitFor polls; success writes 0 so a
         * wrong branch still ends the wait and fails the assertion.
         */
        Integer code;

        @Override
        public void onUiSuccess(StatusResult result) {
            code = 0;
        }

        @Override
        public void onUiFailure(int code, String msg) {
            this.code = code;
        }
    }

    @Test
    public void unreachableServersAndErrorStatusesReachOnUiFailure() {
        StubServer.start();
        Failure refused = new Failure();
        // Port 1 has no listener, so the call fails before any response and the helper reports -1.
        OKHttpHelper.post("http://app.example:1/send_code", new HashMap<>(), refused);
        waitFor(() -> refused.code != null);
        assertEquals(-1, (int) refused.code);

        Failure missing = new Failure();
        OKHttpHelper.get("https://app.example:8888/no_such_path", null, missing);
        waitFor(() -> missing.code != null);
        assertEquals(404, (int) missing.code);
    }
}
