/*
 * Gives every Robolectric test one news server for the whole JVM, reached through the HTTP proxy
 * properties. It also supplies helpers that run the main looper until network answers are in.
 * newStart resets the app's static state and wraps each Retrofit OnSubscribe, so that calls counts
 * the requests on their way. settle waits for that count to reach zero, and answersArrived calls
 * it after each test. waitUntil polls a condition while idling the looper, and runFor advances the
 * looper's clock.
 */
package com.zenmerex.qjxw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenmerex.gaf.sdk.api.APIConsts;
import com.zenmerex.libnews.utils.BizUtils;
import com.zenmerex.stubserver.NewsServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * Base of the app's tests: the stand-in news server runs in this JVM and the app reaches it
 * through the JVM's HTTP proxy settings, as the README's start does.
 */
public abstract class AppTestBase {

    /**
     * Shared by all test classes and started once.
     */
    protected static NewsServer server;

    /** API calls on their way: subscribed, not yet answered onto the main looper. */
    private static final AtomicInteger calls = new AtomicInteger();

    @BeforeClass
    public static void startServer() {
        // @BeforeClass runs once per class, so the null check keeps a single server and port for
        // the whole run.
        if (server == null) {
            // Port 0 lets the server pick a free port; the proxy properties are then set from
            // server.port().
            server = NewsServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /**
     * Each test is a new start of the app, but the JVM keeps the statics of the one before: the
     * lists' update times, the session token, the last click. Retrofit calls are counted; as
     * Retrofit runs them on its own threads, the app's subscribeOn(io) may subscribe at once, so a
     * call counts from the moment it is made.
     */
    @Before
    public void newStart() throws Exception {
        BizUtils.clearSendUpdateKey();
        BizUtils.clearIsUpdateKey();
        APIConsts.setDc("");
        // lastClickTime is private, so reflection resets it to 0 between tests.
        Field click = BizUtils.class.getDeclaredField("lastClickTime");
        click.setAccessible(true);
        click.setLong(null, 0);
        // Only OnSubscribe classes from the retrofit package are wrapped, so the app's own Rx
        // operators are never counted.
        RxJavaHooks.setOnObservableStart((observable, onSubscribe) ->
                onSubscribe.getClass().getName().startsWith("retrofit.") ? counted(onSubscribe) : onSubscribe);
        // Work put on Schedulers.io() runs on the subscribing thread. A call is therefore
        // subscribed, and counted, during the click or lifecycle step that made it, before the
        // test moves on.
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
    }

    /** No answer of this test may arrive in the next one. */
    @After
    public void answersArrived() {
        settle();
    }

    /** Runs the main looper until the condition holds; network answers come from other threads. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        try {
            // 750 rounds with 20 ms sleeps give roughly 15 seconds before failing. Each round
            // idles the looper first, so posted answers are handled before the condition is read.
            for (int i = 0; i < 750; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // A condition that throws fails at once, with the wait's name as message.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper until every API call made has been answered and the answer handled. */
    protected static void settle() {
        waitUntil("answers", () -> {
            // A counted call is still waiting for its answer from a Retrofit thread, so this round
            // only sleeps.
            if (calls.get() > 0) {
                return false;
            }
            // At zero, idle once more to handle answers just posted, then check again, since
            // handling them may start new calls.
            shadowOf(Looper.getMainLooper()).idle();
            return calls.get() == 0;
        });
    }

    /** Lets the main looper's clock run on, for delayed messages. */
    protected static void runFor(long millis) {
        // Advances the looper's clock, running messages delayed up to that time, without sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A Retrofit call counts until its end has been passed on (to observeOn's queue) or it is dropped. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Observable.OnSubscribe counted(Observable.OnSubscribe call) {
        // Counts up on subscribe. end is added to s, so an unsubscribe by the app, such as leaving
        // a page, also counts the call down.
        return (Observable.OnSubscribe<Object>) s -> {
            calls.incrementAndGet();
            // Subscriptions.create runs its action only once, so end may be unsubscribed both here
            // and through s without counting down twice.
            Subscription end = Subscriptions.create(calls::decrementAndGet);
            s.add(end);
            // Built on s, this subscriber shares s's subscription list, so unsubscribing either
            // one unsubscribes both.
            call.call(new Subscriber<Object>(s) {
                @Override
                public void onNext(Object o) {
                    s.onNext(o);
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        // The count drops only after s.onError has passed the end on; finally
                        // makes sure a throwing downstream still counts down.
                        s.onError(e);
                    } finally {
                        end.unsubscribe();
                    }
                }

                @Override
                public void onCompleted() {
                    try {
                        s.onCompleted();
                    } finally {
                        end.unsubscribe();
                    }
                }
            });
        };
    }
}
