/*
 * Checks the master-password table that NativeMethodPool.CreatePin builds. The table validates
 * only with its own password, an empty string marks a refused call, and ChangePin rewrites the
 * table only when the old password matches.
 */
package com.pelsavio.directpass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.Test;

/** The master-password table rules of NativeMethodPool and CommonUtils.validateMasterPassword. */
public class NativeMethodPoolTest {
    @Test
    public void tableOpensWithItsPasswordOnly() throws Exception {
        // The second argument repeats the password; when the two differ, CreatePin returns an
        // empty string, as the last check of this test shows.
        JSONObject created = new JSONObject(NativeMethodPool.CreatePin("Mavobu-Tekira7", "Mavobu-Tekira7", "", "caid-1", "Title", "Body"));
        assertEquals("caid-1", created.getString("Identifier"));
        String table = created.toString();

        // Clearing the field first lets the next assertion prove that a successful validation
        // fills it.
        EnvProperty.encryptedSessionKeyPackage = "";
        assertTrue(CommonUtils.validateMasterPassword(null, table, "Mavobu-Tekira7", "session-key"));
        assertFalse(EnvProperty.encryptedSessionKeyPackage.isEmpty());
        assertFalse(CommonUtils.validateMasterPassword(null, table, "Mavobu-Tekira8", "session-key"));
        // An empty table string makes validation return false rather than throw.
        assertFalse(CommonUtils.validateMasterPassword(null, "", "Mavobu-Tekira7", "session-key"));
        assertEquals("", NativeMethodPool.CreatePin("Mavobu-Tekira7", "other", "", "caid-1", "Title", "Body"));
    }

    @Test
    public void changeNeedsTheOldPassword() throws Exception {
        String table = NativeMethodPool.CreatePin("Old-Pass-1", "Old-Pass-1", "", "caid-2", "T", "B");

        assertEquals("", NativeMethodPool.ChangePin(table, "Wrong-Pass", "New-Pass-2", "caid-2"));

        String changed = NativeMethodPool.ChangePin(table, "Old-Pass-1", "New-Pass-2", "caid-2");
        assertTrue(CommonUtils.validateMasterPassword(null, changed, "New-Pass-2", ""));
        assertFalse(CommonUtils.validateMasterPassword(null, changed, "Old-Pass-1", ""));
        // The Initiator field of the table must change together with the password.
        assertNotEquals(new JSONObject(table).getString("Initiator"), new JSONObject(changed).getString("Initiator"));
    }
}
