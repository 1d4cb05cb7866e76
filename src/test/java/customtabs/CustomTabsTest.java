/*
 * Tests the binder glue for the Custom Tabs service and callback inside one process. Remote plays
 * the service side: it records each call's code and arguments and replies with a chosen int or
 * exception. Callback records which notify method the callback stub dispatched to. call marshals
 * arguments the way a calling proxy would and returns the reply parcel. The tests cover
 * asInterface, the proxy's marshalling, the defaultImpl fallback and the callback stub's dispatch
 * and token checks.
 */
package customtabs;

import static org.junit.Assert.*;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsTest {
	/**
	 * These descriptors are written as interface tokens and must match what each side enforces, or
	 * enforceInterface rejects the call.
	 */
	static final String SERVICE = "android.support.customtabs.ICustomTabsService";
	static final String CALLBACK = "android.support.customtabs.ICustomTabsCallback";

	static Bundle bundle(String v) {
		Bundle b = new Bundle();
		b.putString("k", v);
		return b;
	}

	static String str(Object o) {
		// A Bundle is compared through its "k" value; anything else, null included, goes through
		// String.valueOf, so null gives "null".
		return o instanceof Bundle ? ((Bundle) o).getString("k") : String.valueOf(o);
	}

	/** A remote service: notes each call's code and arguments, answers with {@code answer}. */
	static class Remote extends Binder {
		String seen;
		/**
		 * After writeNoException the reply carries this int, and the proxy's methods are expected
		 * to read it as a boolean, with 0 as false.
		 */
		int answer = 1;
		RuntimeException error;
		/**
		 * With handles false, onTransact refuses every code, which sends the proxy on to
		 * defaultImpl.
		 */
		boolean handles = true;

		@Override
		protected boolean onTransact(int code, Parcel d, Parcel r, int flags) {
			if (!handles) return false;
			d.enforceInterface(SERVICE);
			// Code 2 carries a long; the other codes used here start with the callback's binder.
			// keepAliveUntil(42) leaves "2 42".
			seen = code + (code == 2 ? " " + d.readLong() : " " + d.readStrongBinder());
			// Code 10 carries a bundle behind a presence int: 0 stands for null, and any other
			// value means a Bundle follows.
			if (code == 10) seen += " " + (d.readInt() != 0 ? str(Bundle.CREATOR.createFromParcel(d)) : null);
			if (error != null) {
				r.writeException(error);
			} else {
				r.writeNoException();
				r.writeInt(answer);
			}
			return true;
		}
	}

	static class Callback extends CustomTabsCallback.CallbackStub {
		String seen;
		public void notifyReady(Bundle b) { seen = "ready " + str(b); }
		public void notifyRelation(int i, Uri u, boolean z, Bundle b) { seen = "relation " + i + " " + u + " " + z + " " + str(b); }
		public void notifyExtra(String n, Bundle b) { seen = "extra " + n + " " + str(b); }
		public void notifyNavigation(int i, Bundle b) { seen = "navigation " + i + " " + str(b); }
		public void notifyPost(String n, Bundle b) { seen = "post " + n + " " + str(b); }
		public Bundle requestExtra(String n, Bundle b) { seen = "request " + n + " " + str(b); return bundle("back"); }
	}

	/** Writes the token and the arguments as the calling side does; returns the reply. */
	static Parcel call(Binder b, String token, int code, Object... args) throws Exception {
		Parcel d = Parcel.obtain(), r = Parcel.obtain();
		d.writeInterfaceToken(token);
		for (Object a : args) {
			// A Boolean goes as 1 or 0, a null as a lone 0 and a Parcelable as 1 followed by its
			// contents; this is the presence flag the stubs read.
			if (a instanceof Integer) d.writeInt((Integer) a);
			else if (a instanceof Boolean) d.writeInt((Boolean) a ? 1 : 0);
			else if (a instanceof String) d.writeString((String) a);
			else if (a == null) d.writeInt(0);
			else { d.writeInt(1); ((android.os.Parcelable) a).writeToParcel(d, 0); }
		}
		// A true result means the binder accepted the code.
		assertTrue(b.transact(code, d, r, 0));
		return r;
	}

	@Test
	public void asInterfaceGivesNullLocalOrProxy() throws Exception {
		assertNull(CustomTabsService.ServiceStub.asInterface(null));
		Binder local = new Binder();
		// asInterface wraps the Remote in a proxy; that proxy is used here only as some
		// CustomTabsService to attach.
		CustomTabsService impl = (CustomTabsService) CustomTabsService.ServiceStub.asInterface(new Remote());
		local.attachInterface(impl, SERVICE);
		// Once attachInterface has run, asInterface is expected to return the attached object
		// itself rather than a new proxy.
		assertSame(impl, CustomTabsService.ServiceStub.asInterface(local));
		Remote remote = new Remote();
		// A binder with no local interface is wrapped, and the wrapper's asBinder gives that same
		// binder back.
		assertSame(remote, CustomTabsService.ServiceStub.asInterface(remote).asBinder());
	}

	@Test
	public void proxyWritesTokenAndArgumentsAndReadsReply() throws Exception {
		Remote remote = new Remote();
		CustomTabsService service = CustomTabsService.ServiceStub.asInterface(remote);
		Callback cb = new Callback();
		assertTrue(service.registerCallback(cb));
		// The binder read back in-process is expected to print as cb itself, so seen is "3 "
		// followed by cb.
		assertEquals("3 " + cb, remote.seen);
		remote.answer = 0;
		assertFalse(service.keepAliveUntil(42L));
		assertEquals("2 42", remote.seen);
		assertFalse(service.startSession(cb, bundle("x")));
		assertEquals("10 " + cb + " x", remote.seen);
		remote.answer = 1;
		assertTrue(service.startSession(cb, null));
		assertEquals("10 " + cb + " null", remote.seen);
		// Remote writes the error with writeException, and the proxy is expected to rethrow it
		// locally with the same message.
		remote.error = new IllegalStateException("remote");
		try {
			service.keepAliveUntil(1L);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("remote", e.getMessage());
		}
	}

	@Test
	public void unhandledCodeFallsBackToDefaultImpl() throws Exception {
		Remote remote = new Remote(), other = new Remote();
		remote.handles = false;
		CustomTabsService fallback = CustomTabsService.ServiceStub.asInterface(other);
		// defaultImpl is set by reflection on the proxy class; it is static, so finally clears it
		// and other tests do not see it.
		java.lang.reflect.Field field = Class.forName("customtabs.CustomTabsService$ServiceStub$ServiceProxy").getField("defaultImpl");
		field.set(null, fallback);
		try {
			// remote refuses the call, so the proxy goes to the fallback, whose Remote records "2
			// 7" and answers 1, giving true.
			assertTrue(CustomTabsService.ServiceStub.asInterface(remote).keepAliveUntil(7L));
			assertEquals("2 7", other.seen);
		} finally {
			field.set(null, null);
		}
	}

	@Test
	public void callbackStubDispatchesCodesTwoToSeven() throws Exception {
		Callback cb = new Callback();
		// Codes 2 to 7 dispatch to navigation, extra, ready, post, relation and request, with the
		// arguments written in each method's parameter order.
		call(cb, CALLBACK, 2, 5, bundle("n"));
		assertEquals("navigation 5 n", cb.seen);
		call(cb, CALLBACK, 3, "name", null);
		assertEquals("extra name null", cb.seen);
		call(cb, CALLBACK, 4, bundle("r"));
		assertEquals("ready r", cb.seen);
		call(cb, CALLBACK, 5, "msg", bundle("p"));
		assertEquals("post msg p", cb.seen);
		call(cb, CALLBACK, 6, 2, Uri.parse("https://a.example/"), true, bundle("b"));
		assertEquals("relation 2 https://a.example/ true b", cb.seen);
		call(cb, CALLBACK, 6, 1, null, false, null);
		assertEquals("relation 1 null false null", cb.seen);
		// Only code 7 returns data: after the no-exception marker comes a presence flag of 1 and
		// then the returned Bundle.
		Parcel reply = call(cb, CALLBACK, 7, "q", bundle("in"));
		assertEquals("request q in", cb.seen);
		reply.readException();
		assertEquals(1, reply.readInt());
		assertEquals("back", str(Bundle.CREATOR.createFromParcel(reply)));
	}

	@Test
	public void callbackStubAnswersDescriptorRefusesForeignTokenPassesUnknownCode() throws Exception {
		Callback cb = new Callback();
		Parcel d = Parcel.obtain(), r = Parcel.obtain();
		// INTERFACE_TRANSACTION needs no token in the request and is answered with the descriptor
		// string alone.
		assertTrue(cb.transact(IBinder.INTERFACE_TRANSACTION, d, r, 0));
		assertEquals(CALLBACK, r.readString());
		try {
			// A SERVICE token sent to the callback raises SecurityException before any notify
			// method runs, so seen stays null.
			call(cb, SERVICE, 4, bundle("r")).readException();
			fail();
		} catch (SecurityException expected) {
			assertNull(cb.seen);
		}
		// An unknown code is left unhandled, so transact returns false.
		assertFalse(cb.transact(99, Parcel.obtain(), Parcel.obtain(), 0));
	}
}
