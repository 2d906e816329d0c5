/*
 * Sends one download's events from a sender proxy through a forwarding Binder to a receiving Stub
 * that prints each event it gets. The driver Binder passes each raw transaction to the Stub, so
 * every call is written to a Parcel and read back, as it would be between two processes. The run
 * sends onStart, onUpdate, an onException whose answer travels back, an onStop with a null bean
 * and an id query, in that order.
 */
package com.velmevo.cloner.upgrade.download;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example, started by mvn -q test -Dtest=DownloadCallbackExample. Robolectric stands in for the
 * Android host, and a plain Binder that hands each transaction on to the Stub stands in for the
 * binder driver between two processes.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCallbackExample
{

    static String describe(DownloadBean bean)
    {
        // A null bean prints as "null", which is what the onStop(null) call at the end of the run
        // shows.
        return bean == null ? "null" : bean.url + " " + bean.currentSize + "/" + bean.totalSize;
    }

    /** The receiving process: prints each event it gets. */
    static class PrintingCallback extends IDownloadCallback.Stub
    {
        void print(String event, DownloadBean bean) { System.out.println("received " + event + ": " + describe(bean)); }

        public long getId() { return 7L; }
        public void onCancel(DownloadBean bean) { print("onCancel", bean); }
        public void onComplete(DownloadBean bean) { print("onComplete", bean); }
        public void onConnectionSuccess(DownloadBean bean) { print("onConnectionSuccess", bean); }
        public void onDestroy(DownloadBean bean) { print("onDestroy", bean); }
        public void onFail(DownloadBean bean) { print("onFail", bean); }
        public void onRestoreDownload(DownloadBean bean) { print("onRestoreDownload", bean); }
        public void onResume(DownloadBean bean) { print("onResume", bean); }
        public void onStart(DownloadBean bean) { print("onStart", bean); }
        public void onStop(DownloadBean bean) { print("onStop", bean); }
        public void onUpdate(DownloadBean bean) { print("onUpdate", bean); }
        public void onWait(DownloadBean bean) { print("onWait", bean); }

        public void onException(DownloadBean bean, int errorCode, ErrorDispatchResult result)
        {
            print("onException code " + errorCode, bean);
            // Only NET_ERROR is marked handled. The flag goes back in the reply, so the sender's
            // own result reads handled=true after the NET_ERROR sent below.
            result.handled = errorCode == IDownloadError.NET_ERROR;
        }
    }

    @Test
    public void run() throws RemoteException
    {
        final PrintingCallback receiver = new PrintingCallback();
        Binder driver = new Binder()
        {
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
            {
                // Passing the raw code and parcels to receiver.transact, rather than calling its
                // methods, makes the Stub unmarshal each call itself.
                return receiver.transact(code, data, reply, flags);
            }
        };
        // The driver has no local interface attached, so asInterface wraps it in a proxy that
        // marshals every call.
        IDownloadCallback sender = IDownloadCallback.Stub.asInterface(driver);

        DownloadBean bean = new DownloadBean();
        bean.url = "http://localhost/upgrade.apk";
        bean.totalSize = 2048;
        sender.onStart(bean);
        // The same bean object is reused, and each call writes its fields into a new Parcel. So
        // onStart arrived as 0/2048, and onUpdate arrives as 1024/2048.
        bean.currentSize = 1024;
        sender.onUpdate(bean);
        ErrorDispatchResult result = new ErrorDispatchResult();
        sender.onException(bean, IDownloadError.NET_ERROR, result);
        System.out.println("sender's result after onException: handled=" + result.handled);
        // The null bean crosses as null and reaches describe.
        sender.onStop(null);
        System.out.println("receiver id: " + sender.getId());
    }
}
