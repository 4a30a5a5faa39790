/*
 * Tests two rules that requests depend on, using AppTestBase's server. call() turns an Rx request
 * into its answer as the app's subscribers see it, waiting until BaseServiceResponse's onMyNext
 * delivers that answer. The signature test signs a news_list request, then alters one signed value
 * and drops the sign, and both are refused. The session test logs in by SMS and follows the token
 * through APIConsts across a known session and an unknown one.
 */
package com.zenmerex.gaf.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenmerex.home.api.domain.R_user_center;
import com.zenmerex.home.api.domain.R_user_login;
import com.zenmerex.home.model.APIClientHome;
import com.zenmerex.libnews.LibGlobal;
import com.zenmerex.libnews.model.APIClient;
import com.zenmerex.libnews.utils.BaseServiceResponse;
import com.zenmerex.newsapi.HTTP_API;
import com.zenmerex.newsapi.ResponseBase;
import com.zenmerex.newsapi.domain.news.R_news_list;
import com.zenmerex.qjxw.AppTestBase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The rules every request rests on: ApiRequestSign's signature, checked by the server, and the
 * session token the server echoes and BaseServiceResponse keeps (APIConsts' dc).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest extends AppTestBase {

    /** The answer as the app's subscribers get it (BaseServiceResponse: dc kept, errors toasted). */
    private static <T extends ResponseBase> T call(Observable<T> request) {
        // Holds the answer across threads. The request runs on the io scheduler and the subscriber
        // fires on the main looper, and the anonymous subscriber cannot assign a plain local.
        AtomicReference<T> answer = new AtomicReference<>();
        // Uses the same scheduler pair as the app's calls, so BaseServiceResponse's main-thread
        // work, such as showing an error toast, runs as it does in the app.
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseServiceResponse<T>() {
                    @Override
                    public void onMyNext(T data) {
                        answer.set(data);
                    }
                });
        // Only answers passed to onMyNext set the reference. The refused answers below return
        // through here too, so failure codes reach onMyNext as answers.
        waitUntil("answer", () -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void serverRefusesBadOrMissingSignature() {
        APIClient.getInstance(); // the app's client, which loads the app key and secret
        HTTP_API api = APIClient.getRestClient(HTTP_API.class, LibGlobal.getInstance().AppBaseURL());
        // Signs four parameters. getParams returns them together with the added "sign" entry,
        // which the later copies alter or remove.
        Map<String, String> signed = new ApiRequestSign().addParam("chnlid", "1").addParam("infoid", "0")
                .addParam("psize", 20).addParam("cmd", "nearer").getParams();
        // A correctly signed request succeeds and returns a full page: psize 20 yields exactly 20
        // items.
        R_news_list ok = call(api.news_list(signed));
        assertTrue(ok.isSucceed());
        assertEquals(20, ok.getData().getList().size());

        // Copies the signed map so that only one value differs. Changing chnlid from 1 to 2 after
        // signing breaks the signature while "sign" itself stays untouched.
        Map<String, String> changed = new HashMap<>(signed);
        changed.put("chnlid", "2");
        R_news_list refused = call(api.news_list(changed));
        // The server refuses with code 100, and the refusal still arrives as an answer rather than
        // an error.
        assertEquals(100, refused.getCode());
        // BaseServiceResponse shows the server's message as a toast, so the latest toast text
        // equals getMsg().
        assertEquals(refused.getMsg(), ShadowToast.getTextOfLatestToast());

        Map<String, String> unsigned = new HashMap<>(signed);
        // With no sign entry at all, the server gives the same refusal code 100.
        unsigned.remove("sign");
        assertEquals(100, call(api.news_list(unsigned)).getCode());
    }

    @Test
    public void sessionTokenIsEchoedAndKept() {
        String phone = "13900001111";
        // Asks for an SMS code first, so the server holds one for this phone that lastSmsCode can
        // read back for the login.
        call(APIClientHome.getInstance().user_vcode(phone));
        R_user_login login = call(APIClientHome.getInstance().user_login(phone, server.lastSmsCode(phone)));
        String token = login.getToken();
        // A successful login yields a non-empty token, and by now BaseServiceResponse has stored
        // it as APIConsts' dc.
        assertFalse(token.isEmpty());
        assertEquals(token, APIConsts.getDc());

        // the next request carries the token: the server knows the user and echoes it
        R_user_center center = call(APIClientHome.getInstance().user_center());
        // The server resolved the user from the token that was sent, and returns the phone that
        // logged in.
        assertEquals(phone, center.getData().getUserCenter().getPhone());
        // After an ordinary request the echoed token is kept unchanged.
        assertEquals(token, APIConsts.getDc());

        // a token the server does not know is answered with none, and dropped
        APIConsts.setDc("stale");
        // An unknown token makes the request fail.
        assertFalse(call(APIClientHome.getInstance().user_center()).isSucceed());
        // The failing answer carries no token, so the kept dc becomes the empty string in place of
        // the stale value.
        assertEquals("", APIConsts.getDc());
    }
}
