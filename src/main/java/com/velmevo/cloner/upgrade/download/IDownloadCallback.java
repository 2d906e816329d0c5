/*
 * Carries download lifecycle events, each with a DownloadBean, between processes over Binder. A
 * caller holding an IBinder calls Stub.asInterface. It gets the local object when the binder lives
 * in the same process, and otherwise a Proxy that marshals calls. Proxy writes the interface
 * token, a presence flag and the bean into a Parcel, sends them under a transaction code, and
 * rethrows any remote exception found in the reply. On the receiving side, Stub.onTransact checks
 * the token, rebuilds the bean and calls the matching abstract method of the concrete subclass.
 * onException sends data back by filling an ErrorDispatchResult, and getId returns a long; every
 * other method returns nothing.
 */
package com.velmevo.cloner.upgrade.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because through Proxy each call is a blocking Binder
 * transaction, which can fail if the other process dies.
 */
public interface IDownloadCallback
    extends IInterface
{

    /**
     * The id comes back as a long in the reply, with no arguments sent.
     */
    public abstract long getId()
        throws RemoteException;

    public abstract void onCancel(DownloadBean downloadbean)
        throws RemoteException;

    public abstract void onComplete(DownloadBean downloadbean)
        throws RemoteException;

    public abstract void onConnectionSuccess(DownloadBean downloadbean)
        throws RemoteException;

    public abstract void onDestroy(DownloadBean downloadbean)
        throws RemoteException;

    /**
     * errordispatchresult works as an output parameter. The callee fills a fresh instance, and
     * Proxy copies the returned fields into the object the caller passed, so a caller going
     * through Proxy must pass a non-null instance.
     */
    public abstract void onException(DownloadBean downloadbean, int errorCode, ErrorDispatchResult errordispatchresult)
        throws RemoteException;

    public abstract void onFail(DownloadBean downloadbean)
        throws RemoteException;

    public abstract void onRestoreDownload(DownloadBean downloadbean)
        throws RemoteException;

    public abstract void onResume(DownloadBean downloadbean)
        throws RemoteException;

    public abstract void onStart(DownloadBean downloadbean)
        throws RemoteException;

    public abstract void onStop(DownloadBean downloadbean)
        throws RemoteException;

    public abstract void onUpdate(DownloadBean downloadbean)
        throws RemoteException;

    public abstract void onWait(DownloadBean downloadbean)
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements IDownloadCallback
    {

        /**
         * Proxy writes this string as the interface token, and onTransact checks it with
         * enforceInterface. Both sides must use the same string, or the check fails before any
         * callback runs.
         */
        private static final String DESCRIPTOR = "com.velmevo.cloner.upgrade.download.IDownloadCallback";
        /**
         * These codes pair each method with a number that Proxy and onTransact must agree on. They
         * must stay distinct and at or above 1, which is Binder's first user call code.
         * Renumbering breaks callers in other processes built with the old numbers.
         */
        static final int TRANSACTION_getId = 13;
        static final int TRANSACTION_onCancel = 9;
        static final int TRANSACTION_onComplete = 5;
        static final int TRANSACTION_onConnectionSuccess = 11;
        static final int TRANSACTION_onDestroy = 10;
        static final int TRANSACTION_onException = 12;
        static final int TRANSACTION_onFail = 6;
        static final int TRANSACTION_onRestoreDownload = 2;
        static final int TRANSACTION_onResume = 7;
        static final int TRANSACTION_onStart = 1;
        static final int TRANSACTION_onStop = 8;
        static final int TRANSACTION_onUpdate = 4;
        static final int TRANSACTION_onWait = 3;

        /**
         * Returns null for a null binder. For a binder in this process, queryLocalInterface yields
         * the object registered by the Stub constructor, so calls stay direct method calls. For a
         * remote binder it yields null, and a Proxy wraps the binder instead.
         */
        public static IDownloadCallback asInterface(IBinder ibinder)
        {
            IDownloadCallback idownloadcallback = null;
            if (ibinder != null)
            {
                IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
                if (iinterface != null && (iinterface instanceof IDownloadCallback))
                {
                    idownloadcallback = (IDownloadCallback)iinterface;
                } else
                {
                    idownloadcallback = new Proxy(ibinder);
                }
            }
            return idownloadcallback;
        }

        /**
         * A Stub is its own Binder, so this object is what gets handed to other processes.
         */
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Runs on a Binder thread of the receiving process. Each handled code leaves flag true;
         * any other code goes to Binder.onTransact, whose result is returned as is.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            boolean flag = true;
            switch (code)
            {
            default:
                flag = super.onTransact(code, data, reply, flags);
                break;

            // Answers the framework's descriptor query, before any token check.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;

            // Each case that carries a bean reads the layout Proxy writes: a flag int, 0 for null
            // and nonzero for present, then the bean's fields only when present. Reading a bean
            // when the flag is 0 would misalign every later read.
            case TRANSACTION_onStart:
                data.enforceInterface(DESCRIPTOR);
                DownloadBean startBean;
                if (0 != data.readInt())
                {
                    startBean = (DownloadBean)DownloadBean.CREATOR.createFromParcel(data);
                } else
                {
                    startBean = null;
                }
                onStart(startBean);
                // writeNoException puts the success header that Proxy's readException checks
                // before anything else in the reply.
                reply.writeNoException();
                break;

            case TRANSACTION_onRestoreDownload:
                data.enforceInterface(DESCRIPTOR);
                DownloadBean restoreBean;
                if (0 != data.readInt())
                {
                    restoreBean = (DownloadBean)DownloadBean.CREATOR.createFromParcel(data);
                } else
                {
                    restoreBean = null;
                }
                onRestoreDownload(restoreBean);
                reply.writeNoException();
                break;

            case TRANSACTION_onWait:
                data.enforceInterface(DESCRIPTOR);
                DownloadBean waitBean;
                if (0 != data.readInt())
                {
                    waitBean = (DownloadBean)DownloadBean.CREATOR.createFromParcel(data);
                } else
                {
                    waitBean = null;
                }
                onWait(waitBean);
                reply.writeNoException();
                break;

            case TRANSACTION_onUpdate:
                data.enforceInterface(DESCRIPTOR);
                DownloadBean updateBean;
                if (0 != data.readInt())
                {
                    updateBean = (DownloadBean)DownloadBean.CREATOR.createFromParcel(data);
                } else
                {
                    updateBean = null;
                }
                onUpdate(updateBean);
                reply.writeNoException();
                break;

            case TRANSACTION_onComplete:
                data.enforceInterface(DESCRIPTOR);
                DownloadBean completeBean;
                if (0 != data.readInt())
                {
                    completeBean = (DownloadBean)DownloadBean.CREATOR.createFromParcel(data);
                } else
                {
                    completeBean = null;
                }
                onComplete(completeBean);
                reply.writeNoException();
                break;

            case TRANSACTION_onFail:
                data.enforceInterface(DESCRIPTOR);
                DownloadBean failBean;
                if (0 != data.readInt())
                {
                    failBean = (DownloadBean)DownloadBean.CREATOR.createFromParcel(data);
                } else
                {
                    failBean = null;
                }
                onFail(failBean);
                reply.writeNoException();
                break;

            case TRANSACTION_onResume:
                data.enforceInterface(DESCRIPTOR);
                DownloadBean resumeBean;
                if (0 != data.readInt())
                {
                    resumeBean = (DownloadBean)DownloadBean.CREATOR.createFromParcel(data);
                } else
                {
                    resumeBean = null;
                }
                onResume(resumeBean);
                reply.writeNoException();
                break;

            case TRANSACTION_onStop:
                data.enforceInterface(DESCRIPTOR);
                DownloadBean stopBean;
                if (0 != data.readInt())
                {
                    stopBean = (DownloadBean)DownloadBean.CREATOR.createFromParcel(data);
                } else
                {
                    stopBean = null;
                }
                onStop(stopBean);
                reply.writeNoException();
                break;

            // Same flag-then-bean decoding as the cases above, dispatched to onCancel.
            case TRANSACTION_onCancel:
                data.enforceInterface(DESCRIPTOR);
                DownloadBean cancelBean;
                if (0 != data.readInt())
                {
                    cancelBean = (DownloadBean)DownloadBean.CREATOR.createFromParcel(data);
                } else
                {
                    cancelBean = null;
                }
                onCancel(cancelBean);
                reply.writeNoException();
                break;

            case TRANSACTION_onDestroy:
                data.enforceInterface(DESCRIPTOR);
                DownloadBean destroyBean;
                if (0 != data.readInt())
                {
                    destroyBean = (DownloadBean)DownloadBean.CREATOR.createFromParcel(data);
                } else
                {
                    destroyBean = null;
                }
                onDestroy(destroyBean);
                reply.writeNoException();
                break;

            case TRANSACTION_onConnectionSuccess:
                data.enforceInterface(DESCRIPTOR);
                DownloadBean connectionBean;
                if (0 != data.readInt())
                {
                    connectionBean = (DownloadBean)DownloadBean.CREATOR.createFromParcel(data);
                } else
                {
                    connectionBean = null;
                }
                onConnectionSuccess(connectionBean);
                reply.writeNoException();
                break;

            // The bean is read first and then the error code, the order in which Proxy.onException
            // writes them.
            case TRANSACTION_onException:
                data.enforceInterface(DESCRIPTOR);
                DownloadBean exceptionBean;
                if (0 != data.readInt())
                {
                    exceptionBean = (DownloadBean)DownloadBean.CREATOR.createFromParcel(data);
                } else
                {
                    exceptionBean = null;
                }
                int errorCode = data.readInt();
                // The callee fills a new ErrorDispatchResult, since the caller's own object never
                // crosses the process boundary; only its fields come back in the reply.
                ErrorDispatchResult errordispatchresult = new ErrorDispatchResult();
                onException(exceptionBean, errorCode, errordispatchresult);
                reply.writeNoException();
                if (errordispatchresult != null)
                {
                    // Flag 1 and then the result fields, which is what Proxy tests before calling
                    // readFromParcel. PARCELABLE_WRITE_RETURN_VALUE marks the object as a return
                    // value rather than an argument.
                    reply.writeInt(1);
                    errordispatchresult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else
                {
                    reply.writeInt(0);
                }
                break;

            case TRANSACTION_getId:
                data.enforceInterface(DESCRIPTOR);
                // The reply holds the exception header followed by the long, the order in which
                // Proxy.getId reads them.
                long id = getId();
                reply.writeNoException();
                reply.writeLong(id);
                break;
            }
            return flag;
        }

        /**
         * attachInterface registers this object under DESCRIPTOR, so asInterface in the same
         * process returns it directly instead of a Proxy.
         */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Used when the callback lives in another process. Each method sends with flags 0, so it
         * is a two-way call that blocks until the remote onTransact returns.
         */
        private static class Proxy
            implements IDownloadCallback
        {

            /**
             * The remote binder that every transaction goes through; set once by the constructor.
             */
            private IBinder mRemote;

            public IBinder asBinder()
            {
                return mRemote;
            }

            public long getId()
                throws RemoteException
            {
                // Both parcels come from Parcel's pool and go back in finally, so they are
                // recycled even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getId, data, reply, 0);
                    // readException rethrows an exception written by the remote side, and must run
                    // before readLong, because the header comes first in the reply.
                    reply.readException();
                    return reply.readLong();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Not declared by IDownloadCallback; it gives the descriptor for a Proxy instance.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public void onCancel(DownloadBean downloadbean)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag tells onTransact whether bean fields follow, so a null bean crosses
                    // as a single 0. Every bean-carrying method of Proxy uses the same pattern.
                    if (downloadbean != null)
                    {
                        data.writeInt(1);
                        // Flag 0 writes the bean as an ordinary argument, matching the plain
                        // createFromParcel on the receiving side.
                        downloadbean.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 9 routes to the onCancel case of onTransact; the call blocks until it
                    // finishes.
                    mRemote.transact(Stub.TRANSACTION_onCancel, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onComplete(DownloadBean downloadbean)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadbean != null)
                    {
                        data.writeInt(1);
                        downloadbean.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 5 routes to onComplete on the receiving side.
                    mRemote.transact(Stub.TRANSACTION_onComplete, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onConnectionSuccess(DownloadBean downloadbean)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadbean != null)
                    {
                        data.writeInt(1);
                        downloadbean.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 11 routes to onConnectionSuccess on the receiving side.
                    mRemote.transact(Stub.TRANSACTION_onConnectionSuccess, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onDestroy(DownloadBean downloadbean)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadbean != null)
                    {
                        data.writeInt(1);
                        downloadbean.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 10 routes to onDestroy on the receiving side.
                    mRemote.transact(Stub.TRANSACTION_onDestroy, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onException(DownloadBean downloadbean, int errorCode, ErrorDispatchResult errordispatchresult)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadbean != null)
                    {
                        data.writeInt(1);
                        downloadbean.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // The error code follows the bean, matching the read order in onTransact.
                    data.writeInt(errorCode);
                    mRemote.transact(Stub.TRANSACTION_onException, data, reply, 0);
                    reply.readException();
                    // A nonzero flag means the callee's ErrorDispatchResult follows, and its
                    // fields overwrite those of the caller's object. On a zero flag the caller's
                    // object is left unchanged.
                    if (0 != reply.readInt())
                        errordispatchresult.readFromParcel(reply);
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onFail(DownloadBean downloadbean)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadbean != null)
                    {
                        data.writeInt(1);
                        downloadbean.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 6 routes to onFail on the receiving side.
                    mRemote.transact(Stub.TRANSACTION_onFail, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onRestoreDownload(DownloadBean downloadbean)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadbean != null)
                    {
                        data.writeInt(1);
                        downloadbean.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 2 routes to onRestoreDownload on the receiving side.
                    mRemote.transact(Stub.TRANSACTION_onRestoreDownload, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onResume(DownloadBean downloadbean)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadbean != null)
                    {
                        data.writeInt(1);
                        downloadbean.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 7 routes to onResume on the receiving side.
                    mRemote.transact(Stub.TRANSACTION_onResume, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onStart(DownloadBean downloadbean)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadbean != null)
                    {
                        data.writeInt(1);
                        downloadbean.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 1, Binder's first user call code, routes to onStart.
                    mRemote.transact(Stub.TRANSACTION_onStart, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onStop(DownloadBean downloadbean)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadbean != null)
                    {
                        data.writeInt(1);
                        downloadbean.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 8 routes to onStop on the receiving side.
                    mRemote.transact(Stub.TRANSACTION_onStop, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onUpdate(DownloadBean downloadbean)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadbean != null)
                    {
                        data.writeInt(1);
                        downloadbean.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 4 routes to onUpdate on the receiving side.
                    mRemote.transact(Stub.TRANSACTION_onUpdate, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onWait(DownloadBean downloadbean)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadbean != null)
                    {
                        data.writeInt(1);
                        downloadbean.writeToParcel(data, 0);
                    } else
                    {
                        data.writeInt(0);
                    }
                    // Code 3 routes to onWait on the receiving side.
                    mRemote.transact(Stub.TRANSACTION_onWait, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Within the shown code, only asInterface creates a Proxy, and only for a binder with
             * no local IDownloadCallback attached.
             */
            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }
    }

}
