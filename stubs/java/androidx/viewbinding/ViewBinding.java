// Stands in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding is not served):
// the interface every generated binding class implements.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
