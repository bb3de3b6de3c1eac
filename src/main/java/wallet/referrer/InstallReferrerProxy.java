/*
 * Client-side binder proxy for the install referrer service. Callers get a Parcel that already
 * carries the interface token, write their arguments to it, and pass it to
 * transactAndReadException. That method sends transaction code 1 and returns the reply after
 * checking it for a remote exception.
 */
package wallet.referrer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class InstallReferrerProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public InstallReferrerProxy(IBinder iBinder) {
        this.binder = iBinder;
        this.descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    }

    public final Parcel obtainAndWriteInterfaceToken() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    public final Parcel transactAndReadException(Parcel parcel) {
        try {
            Parcel obtain = Parcel.obtain();
            // The input parcel is always recycled. The reply is recycled only on a
            // RuntimeException; otherwise the caller receives it and must recycle it.
            try {
                this.binder.transact(1, parcel, obtain, 0);
                obtain.readException();
            } catch (RuntimeException e) {
                obtain.recycle();
                throw e;
            } finally {
                parcel.recycle();
            }
            return obtain;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
