package p.haeg.adnetwork;

import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * A Stack whose pop returns null instead of throwing, and whose subList clamps its indexes rather
 * than failing.
 */
public class BoundedStack<E> extends Stack<E> {

    public BoundedStack() {
    }

    /**
     * The element at toIndex is not included. When the range is invalid, this returns the stack
     * itself, not a copy.
     */
    public BoundedStack<E> subStack(int fromIndex, int toIndex) {
        BoundedStack<E> sublist = new BoundedStack<>();
        if (fromIndex >= 0 && toIndex <= this.size() && fromIndex <= toIndex) {
            for (int i = fromIndex; i < toIndex; i++) {
                sublist.push(this.get(i));
            }
            return sublist;
        }
        return this;
    }

    @Override
    public synchronized E pop() {
        // An empty stack gives null, so a null result cannot tell "empty" apart from a stored null
        // element.
        if (this.isEmpty()) {
            return null; // Return null if the stack is empty
        }
        try {
            return super.pop();
        } catch (EmptyStackException e) {
            // Handle the case where the stack is empty
            // This block is technically unnecessary because we handle the empty case above
        }
        return null;
    }

    @Override
    public synchronized List<E> subList(int fromIndex, int toIndex) {
        // Example: with size 3, subList(-2, 10) becomes subList(0, 3), and subList(5, 1) becomes
        // subList(1, 1), which is empty.
        int size = this.size();
        if (toIndex > size) {
            toIndex = size;
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        if (fromIndex > toIndex) {
            fromIndex = toIndex;

        }
        return super.subList(fromIndex, toIndex);
    }

    public BoundedStack(BoundedStack<E> copy) {
        // The iterator runs from bottom to top, so the copy keeps the same order and the same top
        // element.
        Iterator<E> iter = copy.iterator();
        while (iter.hasNext()) {
            this.push(iter.next());
        }
    }


}
