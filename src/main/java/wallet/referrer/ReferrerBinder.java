/*
 * Minimal Binder that is also its own IInterface, returning itself from asBinder.
 */
package wallet.referrer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class ReferrerBinder extends Binder implements IInterface {
    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }
}
