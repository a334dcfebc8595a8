// Stand-in for androidx.viewbinding:viewbinding (not served here): the interface that the hand-kept
// binding classes in ebooks/databinding and lundi/databinding implement.
package androidx.viewbinding;

import android.view.View;

/** A binding of a layout's views; its root is the layout's top view. */
public interface ViewBinding {
    View getRoot();
}
