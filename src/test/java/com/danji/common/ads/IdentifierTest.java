/*
 * Checks identifier lookups through IdentifierHelper against IdentifierProvider registered as a
 * content provider. It also checks the OpenId binder stub and proxy against OpenIdService. Without
 * the provider, every lookup reports unsupported or null. With it, the name stays stable,
 * identifiers differ per key, and they follow updates written through the content resolver.
 */
package com.danji.common.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import device.stub.IdentifierProvider;
import device.stub.OpenIdService;
import identifier.sdk.IdentifierClient;
import identifier.sdk.IdentifierHelper;
import openid.aidl.IOpenId;
import org.junit.Test;
import org.robolectric.Robolectric;

public class IdentifierTest extends AppTestBase {

    @Test
    public void identifiersComeFromTheProviderAndFollowItsChanges() {
        // Registers the provider under the client's authority; the second test skips this step and
        // so runs with no provider at all.
        Robolectric.setupContentProvider(IdentifierProvider.class, IdentifierClient.AUTHORITY);
        assertTrue(IdentifierHelper.isSupported(application));
        String name = IdentifierHelper.getIdentifierName(application);
        assertNotNull(name);
        assertEquals(name, IdentifierHelper.getIdentifierName(application));
        String id = IdentifierHelper.getIdentifier(application, "10001");
        // Different keys give different identifiers, and the by-key lookup gives yet another value
        // for the same key.
        assertNotEquals(id, IdentifierHelper.getIdentifier(application, "10002"));
        assertNotEquals(IdentifierHelper.getIdentifierByKey(application, "10001"), id);
        assertNotNull(IdentifierHelper.getIdentifierToken(application));

        ContentValues changed = new ContentValues();
        changed.put("value", "changed-id");
        // An update through the resolver changes what the next read returns for key 10001, while
        // the name stays the same.
        application.getContentResolver().update(Uri.parse("content://identifier.provider/1/10001"), changed, null, null);
        assertEquals("changed-id", IdentifierHelper.getIdentifier(application, "10001"));
        assertEquals(name, IdentifierHelper.getIdentifierName(application));
    }

    @Test
    public void withoutTheProviderNothingIsSupported() {
        assertFalse(IdentifierHelper.isSupported(application));
        assertNull(IdentifierHelper.getIdentifier(application, "10001"));
        assertNull(IdentifierHelper.getIdentifierToken(application));
    }

    @Test
    public void openIdGoesThroughTheProxyToTheService() throws Exception {
        assertNull(IOpenId.IOpenIdStub.asInterface(null));
        // Attaching the interface under the service descriptor makes asInterface return this
        // object itself instead of wrapping it in a proxy.
        IOpenId.IOpenIdStub local = new IOpenId.IOpenIdStub() {
            {
                attachInterface(this, OpenIdService.DESCRIPTOR);
            }

            public String getOpenId(String pkgName, String pkgSign, String model) {
                return "local";
            }

            public android.os.IBinder asBinder() {
                return this;
            }
        };
        assertSame(local, IOpenId.IOpenIdStub.asInterface(local));

        // For OpenIdService a proxy is expected, so each call goes through the binder path; the id
        // stays the same for the same arguments and changes when the model changes.
        IOpenId remote = IOpenId.IOpenIdStub.asInterface(new OpenIdService());
        assertTrue(remote instanceof IOpenId.IOpenIdStub.IOpenIdProxy);
        String id = remote.getOpenId("com.danji.game", "sign", "model");
        assertNotNull(id);
        assertEquals(id, remote.getOpenId("com.danji.game", "sign", "model"));
        assertNotEquals(id, remote.getOpenId("com.danji.game", "sign", "other"));
        // An empty package name is refused with a SecurityException that reaches the caller
        // through the proxy.
        assertThrows(SecurityException.class, () -> remote.getOpenId("", "sign", "model"));
    }
}
