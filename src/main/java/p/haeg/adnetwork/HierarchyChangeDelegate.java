/*
 * Spreads one hierarchy listener over a whole view tree. When a ViewGroup child is added, this
 * delegate installs itself on it and replays onChildViewAdded for that child's existing children,
 * so nested views are reported too. Removal walks the subtree first, clearing the listener from
 * each nested ViewGroup, and reports the outer removal last. clearDelegate stops the forwarding
 * while the tree walking goes on.
 */
package p.haeg.adnetwork;

import android.view.View;
import android.view.ViewGroup;

public final class HierarchyChangeDelegate implements ViewGroup.OnHierarchyChangeListener {
    public ViewGroup.OnHierarchyChangeListener delegate;

    public HierarchyChangeDelegate(ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener) {
        // Null is refused here, but clearDelegate may set it later, so each callback checks it
        // again.
        if (onHierarchyChangeListener == null) {
            throw new NullPointerException("Delegate must not be null.");
        }
        this.delegate = onHierarchyChangeListener;
    }

    public static HierarchyChangeDelegate wrap(ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener) {
        return new HierarchyChangeDelegate(onHierarchyChangeListener);
    }

    @Override
    public void onChildViewAdded(View view, View view2) {
        ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.delegate;
        if (onHierarchyChangeListener != null) {
            // The delegate hears of a child before that child's own children are replayed, so
            // parents come first on add.
            onHierarchyChangeListener.onChildViewAdded(view, view2);
        }
        if (view2 instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view2;
            // Installing itself replaces any listener the child ViewGroup already had.
            viewGroup.setOnHierarchyChangeListener(this);
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                onChildViewAdded(viewGroup, viewGroup.getChildAt(i));
            }
        }
    }

    @Override
    public void onChildViewRemoved(View view, View view2) {
        if (view2 instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view2;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                // Children are reported removed before their parent, the reverse of the add order.
                onChildViewRemoved(viewGroup, viewGroup.getChildAt(i));
            }
            // The child's listener is cleared outright, whether or not it is this delegate.
            viewGroup.setOnHierarchyChangeListener(null);
        }
        ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.delegate;
        if (onHierarchyChangeListener != null) {
            onHierarchyChangeListener.onChildViewRemoved(view, view2);
        }
    }

    public void clearDelegate() {
        this.delegate = null;
    }
}
