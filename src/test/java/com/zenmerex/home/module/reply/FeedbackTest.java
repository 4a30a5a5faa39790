/*
 * Sends feedback from the settings page. Text of only spaces must show a prompt and keep the
 * screen open, while real text is stored trimmed on the server, after which the screen closes with
 * a success toast.
 */
package com.zenmerex.home.module.reply;

import static org.junit.Assert.*;

import com.zenmerex.home.MeTab;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 26: feedback from the settings page; blank text is refused before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTestBase {

    @Test
    public void feedbackIsStoredAndTheScreenCloses() {
        A_ReplyActivity screen = MeTab.tap(MeTab.open().get(), R.id.layout_reply, A_ReplyActivity.class);
        // The count before sending is also the index the new entry must take.
        int stored = server.feedback().size();
        MeTab.type(screen, R.id.et_reply, "   ");
        screen.findViewById(R.id.tv_reply_submit).performClick();
        assertEquals(screen.getString(R.string.write_reply_msg), ShadowToast.getTextOfLatestToast());
        // Lets queued work run, so the screen would have closed by now if the blank text had been
        // sent.
        runFor(100);
        assertFalse(screen.isFinishing());

        MeTab.type(screen, R.id.et_reply, "  希望增加夜间模式 ");
        screen.findViewById(R.id.tv_reply_submit).performClick();
        waitUntil("screen closes", screen::isFinishing);
        assertEquals(screen.getString(R.string.reply_success), ShadowToast.getTextOfLatestToast());
        // The spaces around the typed text are trimmed before sending.
        assertEquals("希望增加夜间模式", server.feedback().get(stored));
        assertEquals(stored + 1, server.feedback().size());
    }
}
