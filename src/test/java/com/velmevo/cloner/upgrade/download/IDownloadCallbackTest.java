/*
 * Checks the IDownloadCallback Stub and its proxy through a Binder that forwards each transaction
 * to a RecordingStub, so every call is marshalled and unmarshalled. The tests send calls through
 * the proxy, then compare the stub's calls list, the caller's out object or the returned id with
 * what was sent. Two more tests cover asInterface on null, on the stub and on the forwarding
 * Binder, and the raw transaction codes the Stub answers or refuses.
 */
package com.velmevo.cloner.upgrade.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IDownloadCallbackTest
{

    /** Receiving side that writes down each call it gets. */
    static class RecordingStub extends IDownloadCallback.Stub
    {
        final List<String> calls = new ArrayList<>();

        void record(String name, DownloadBean bean)
        {
            calls.add(name + " " + (bean == null ? "null" : bean.url + " " + bean.currentSize + " " + bean.totalSize));
        }

        public long getId() { return 42L; }
        public void onCancel(DownloadBean bean) { record("onCancel", bean); }
        public void onComplete(DownloadBean bean) { record("onComplete", bean); }
        public void onConnectionSuccess(DownloadBean bean) { record("onConnectionSuccess", bean); }
        public void onDestroy(DownloadBean bean) { record("onDestroy", bean); }
        public void onFail(DownloadBean bean) { record("onFail", bean); }
        public void onRestoreDownload(DownloadBean bean) { record("onRestoreDownload", bean); }
        public void onResume(DownloadBean bean) { record("onResume", bean); }
        public void onStart(DownloadBean bean) { record("onStart", bean); }
        public void onStop(DownloadBean bean) { record("onStop", bean); }
        public void onUpdate(DownloadBean bean) { record("onUpdate", bean); }
        public void onWait(DownloadBean bean) { record("onWait", bean); }

        public void onException(DownloadBean bean, int errorCode, ErrorDispatchResult result)
        {
            // The flag is recorded before it is set. The entry therefore shows the value that
            // arrived in the Stub, false from a fresh result, and the true set next can reach the
            // caller only through the reply.
            record("onException " + errorCode + " " + result.handled, bean);
            result.handled = true;
        }
    }

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh stub whose calls
     * list starts empty.
     */
    private final RecordingStub stub = new RecordingStub();

    /** Stands in for the binder driver: another process's binder that hands each call to the Stub. */
    private final Binder remote = new Binder()
    {
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Going through stub.transact makes the Stub decode the code and read the arguments
            // from the Parcel.
            return stub.transact(code, data, reply, flags);
        }
    };

    /**
     * The proxy wraps remote rather than the stub, so each call is marshalled instead of being
     * made directly.
     */
    private final IDownloadCallback proxy = IDownloadCallback.Stub.asInterface(remote);

    private static DownloadBean bean(int i)
    {
        DownloadBean bean = new DownloadBean();
        bean.url = "http://localhost/" + i;
        bean.currentSize = i;
        bean.totalSize = 100 + i;
        return bean;
    }

    @Test
    public void eachEventReachesTheMethodOfTheSameNameWithItsBean() throws RemoteException
    {
        proxy.onStart(bean(1));
        proxy.onRestoreDownload(bean(2));
        proxy.onWait(bean(3));
        proxy.onUpdate(bean(4));
        proxy.onComplete(bean(5));
        proxy.onFail(bean(6));
        proxy.onResume(bean(7));
        proxy.onStop(bean(8));
        proxy.onCancel(bean(9));
        proxy.onDestroy(bean(10));
        proxy.onConnectionSuccess(bean(11));
        // A null bean must arrive as null, so the expected entry is "onUpdate null".
        proxy.onUpdate(null);
        // The lists are compared in order, so each event must reach its own method exactly once,
        // in the order it was sent.
        assertEquals(Arrays.asList(
            "onStart http://localhost/1 1 101",
            "onRestoreDownload http://localhost/2 2 102",
            "onWait http://localhost/3 3 103",
            "onUpdate http://localhost/4 4 104",
            "onComplete http://localhost/5 5 105",
            "onFail http://localhost/6 6 106",
            "onResume http://localhost/7 7 107",
            "onStop http://localhost/8 8 108",
            "onCancel http://localhost/9 9 109",
            "onDestroy http://localhost/10 10 110",
            "onConnectionSuccess http://localhost/11 11 111",
            "onUpdate null"), stub.calls);
    }

    @Test
    public void exceptionSendsCodeAndReadsResultBackIntoCallersObject() throws RemoteException
    {
        ErrorDispatchResult result = new ErrorDispatchResult();
        proxy.onException(bean(1), IDownloadError.MD5_CHECK_ERROR, result);
        // The recorded false is the handled value the Stub received from the caller's fresh
        // object.
        assertEquals(Arrays.asList("onException 7 false http://localhost/1 1 101"), stub.calls);
        // The Stub set true on its own copy, so this passes only if the proxy reads the reply back
        // into the caller's object.
        assertTrue(result.handled);
    }

    @Test
    public void getIdReturnsWhatTheReceiverAnswers() throws RemoteException
    {
        assertEquals(42L, proxy.getId());
    }

    @Test
    public void asInterfaceGivesNullTheStubOrAProxyOfTheBinder()
    {
        assertNull(IDownloadCallback.Stub.asInterface(null));
        // The stub is its own local interface, so asInterface hands it back without a proxy.
        assertSame(stub, IDownloadCallback.Stub.asInterface(stub));
        assertNotSame(stub, proxy);
        // The proxy reports the binder it wraps.
        assertSame(remote, proxy.asBinder());
    }

    @Test
    public void interfaceQueryAnswersDescriptorAndUnknownCodeIsRefused() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The interface query is forwarded to the stub, which answers by writing its descriptor
        // string into reply.
        assertTrue(remote.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        assertEquals("com.velmevo.cloner.upgrade.download.IDownloadCallback", reply.readString());
        // A code with no matching method makes transact return false.
        assertFalse(remote.transact(999, data, reply, 0));
        // Recycling returns both parcels to the pool after the raw transactions.
        reply.recycle();
        data.recycle();
    }
}
