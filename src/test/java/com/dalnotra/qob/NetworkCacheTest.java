/*
 * Tests the HTTP client's cache policies by building doctor-list requests by hand and sending them
 * through NetController's header client, wrapped as NetController wraps its own calls. A timed
 * cache must answer a repeated page without the network but ask again when the page changes, for
 * both GET and POST. With no active network, a request set to use the cache offline, for a page
 * never fetched, must fail. Server call counts show which answers came from the network.
 */
package com.dalnotra.qob;

import static com.dalnotra.qob.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dalnotra.qob.network.BaseController;
import com.dalnotra.qob.network.BaseRequest;
import com.dalnotra.qob.network.NetController;
import com.dalnotra.qob.network.model.DoctorListProtocol;
import com.dalnotra.qob.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BaseClient's cache policies: a cached answer belongs to its parameters, and an offline miss fails. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCacheTest {

    /** A doctor-list page, as NetController asks for it, with the given cache policy; its first doctor's id, or "fail". */
    private static String firstDoctor(String page, boolean post, boolean whenNoNet) {
        BaseRequest request = new BaseRequest("api/apiURI");
        request.putPostParams("method", "api.doctor.doctorList");
        request.putPostParams("page", page);
        request.putPostParams("pageSize", "2");
        // whenNoNet picks the offline-only cache; otherwise answers are kept for an hour.
        if (whenNoNet) {
            request.setCacheWhenNoNet();
        } else {
            request.setCacheSecond(BaseRequest.TIME_HOUR);
        }
        // null means no answer yet; onFail writes "fail", so the wait below ends either way.
        String[] got = {null};
        BaseController.AsyncHttpResponseHandlerWrapper wrapper = NetController.getInstance().new AsyncHttpResponseHandlerWrapper(
                new BaseController.BaseCallBack<DoctorListProtocol>() {
                    @Override
                    public void onSuccess(DoctorListProtocol protocol) {
                        // The first doctor's id tells pages apart.
                        got[0] = protocol.list.get(0).id;
                    }

                    @Override
                    public void onFail(DoctorListProtocol protocol, int errCode) {
                        got[0] = "fail";
                    }
                }, new DoctorListProtocol());
        if (post) {
            NetController.getInstance().getBaseClientWithHeader().post(request, wrapper);
        } else {
            NetController.getInstance().getBaseClientWithHeader().get(request, wrapper);
        }
        waitUntil(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void aTimedCacheAnswersOnlyTheSameParametersAndAnOfflineMissFails() {
        ApiServer server = AppDriver.startServer();
        // Each method in turn: GET uses pages 1 and 2, POST pages 3 and 4, so POST never meets a
        // page that GET already cached.
        for (boolean post : new boolean[] {false, true}) {
            int calls = server.calls("api.doctor.doctorList");
            int page = post ? 3 : 1;
            String first = firstDoctor("" + page, post, false);
            String second = firstDoctor("" + (page + 1), post, false);
            // Different ids show that page 2 was not served from page 1's cache entry.
            assertNotEquals(first, second);
            assertEquals(second, firstDoctor("" + (page + 1), post, false));
            // Page 1 is fetched, page 2 is fetched, and page 2 again comes from the cache, so the
            // server saw exactly two more calls.
            assertEquals(calls + 2, server.calls("api.doctor.doctorList"));
        }

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the offline policy applies; the page never asked for has nothing
        // cached, so both methods must fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("fail", firstDoctor("never asked", false, true));
        assertEquals("fail", firstDoctor("never asked", true, true));
    }
}
