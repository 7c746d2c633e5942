/*
 * Checks two local stores the app's jobs depend on: the login user that Constants writes to a
 * private file and reads back, and the per-user text draft cache in DBManager. Both tests run
 * under Robolectric, so the file and the database sit in the test application's own storage.
 */
package com.pelrenia.originalitytreasure;

import com.google.gson.Gson;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.TextOriginalityCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of the foundation that the jobs rest on: the saved login user and the text draft cache. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void loginUserIsSavedEncryptedAndReadBackUntilLogout() throws Exception {
        // Parsing this JSON with Gson gives a LoginUser with only these four fields set, the shape
        // a server login answer has.
        LoginUser user = new Gson().fromJson(
                "{\"id\":\"42\",\"userName\":\"13800000009\",\"passwd\":\"abc\",\"registtype\":\"0\"}", LoginUser.class);
        Constants.saveUserInfo(user);

        File file = RuntimeEnvironment.getApplication().getFileStreamPath(Constants.FileName.USER_INFO);
        // ISO-8859-1 maps every byte to one char, so any stored bytes decode and the phone number
        // would be found if it were written in the clear.
        String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(stored.contains("13800000009"));
        assertTrue(Constants.hashLogin());
        assertEquals("13800000009", Constants.getUserInfo().getUserName());

        // Logout must clear both the login flag and the saved user, so getUserInfo then returns
        // null.
        Constants.logout();
        assertFalse(Constants.hashLogin());
        assertNull(Constants.getUserInfo());
    }

    @Test
    public void textDraftIsKeptPerUserAndClearedOnceCertified() {
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        // Drafts are keyed by the first argument; a second user's draft checks that a lookup never
        // returns someone else's.
        db.insertTextCache(new TextOriginalityCache("7", "草稿", "正文", "0"));
        db.insertTextCache(new TextOriginalityCache("8", "别人的", "正文", "0"));

        TextOriginalityCache draft = db.findTextCache("7");
        assertEquals("草稿", draft.getTextTitle());
        assertEquals("正文", draft.getTextContent());

        // A title that differs from the draft's leaves it in place; only the matching title for
        // that user removes it, and user 8's draft survives.
        db.checkTextTable("另一个标题", "7");
        assertEquals("草稿", db.findTextCache("7").getTextTitle());
        db.checkTextTable("草稿", "7");
        assertNull(db.findTextCache("7"));
        assertEquals("别人的", db.findTextCache("8").getTextTitle());
    }
}
