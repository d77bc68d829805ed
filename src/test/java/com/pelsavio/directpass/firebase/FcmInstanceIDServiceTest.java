/*
 * Checks that the manifest routes the instance-ID refresh action, limited to this package, to
 * FcmInstanceIDService, then creates and starts that service and calls onTokenRefresh, passing as
 * long as nothing throws.
 */
package com.pelsavio.directpass.firebase;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FcmInstanceIDServiceTest {
    /** The refresh intent reaches the service, which handles it without a FirebaseApp (none here). */
    @Test
    public void theServiceHandlesATokenRefresh() {
        Context context = ApplicationProvider.getApplicationContext();
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
        // resolveService returns the manifest match for the intent; a null result would make the
        // next line throw a NullPointerException.
        ResolveInfo info = context.getPackageManager().resolveService(refresh, 0);
        assertEquals(FcmInstanceIDService.class.getName(), info.serviceInfo.name);

        // startCommand(0, 1) passes no flags and start id 1 before the refresh callback is called
        // directly.
        Robolectric.buildService(FcmInstanceIDService.class, refresh).create().startCommand(0, 1).get().onTokenRefresh();
    }
}
