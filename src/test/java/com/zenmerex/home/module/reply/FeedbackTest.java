package com.zenmerex.home.module.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zenmerex.home.A_NewsHomeActivity;
import com.zenmerex.home.MeTab;
import com.zenmerex.qjxw.AppTestBase;
import com.zenmerex.qjxw.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 26: feedback from the settings page; blank text is refused before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AppTestBase {

    @Test
    public void feedbackIsStoredAndTheScreenCloses() {
        A_NewsHomeActivity home = MeTab.open().get();
        A_ReplyActivity screen = MeTab.tap(home, R.id.layout_reply, A_ReplyActivity.class);
        EditText text = (EditText) screen.findViewById(R.id.et_reply);

        int before = server.feedback().size();
        text.setText("   ");
        screen.findViewById(R.id.tv_reply_submit).performClick();
        assertEquals(screen.getString(R.string.write_reply_msg), ShadowToast.getTextOfLatestToast());
        runFor(100);
        assertEquals(before, server.feedback().size());
        assertFalse(screen.isFinishing());

        text.setText("  希望增加夜间模式 ");
        screen.findViewById(R.id.tv_reply_submit).performClick();
        waitUntil("screen closes", screen::isFinishing);
        assertEquals(screen.getString(R.string.reply_success), ShadowToast.getTextOfLatestToast());
        List<String> stored = server.feedback();
        assertEquals("希望增加夜间模式", stored.get(stored.size() - 1));
        assertTrue(stored.size() == before + 1);
    }
}
