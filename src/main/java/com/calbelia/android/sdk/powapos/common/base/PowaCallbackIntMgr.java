package com.calbelia.android.sdk.powapos.common.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class handle to the root of the interface manager with the PowaCallbackInt
 */

@SuppressWarnings("rawtypes")
public abstract class PowaCallbackIntMgr<T extends PowaCallbackInt> {
    /** List of all the current Listeners **/
    public List<T> listeners = null;

    /** Constructor */
    public PowaCallbackIntMgr() {
        reset();
    }

    /** Reset all the listeners */
    public void reset() {
        // A new list replaces the old one, so a reference taken earlier from the public field
        // keeps the old entries.
        listeners = new ArrayList<T>();
    }

    /**
     * Adds an interface listener to the list of watchers
     * @param pci PowaCallbackInt object to add
     */
    public void addListener(T pci) {
        // Safety check. Remove if id exist.
        removeListener((pci.getId()));

        // Ids are unique in the list. Re-adding an id replaces the earlier listener and moves it
        // to the end.
        listeners.add(pci);
    }

    /**
     * Removes an interface listener from the list of watchers
     * @param listenerId String id of the object
     * @return true if found and removed. false if not found
     */
    public boolean removeListener(String listenerId) {
        int index = findListener(listenerId);
        boolean success = false;

        if (index != -1) {
            listeners.remove(index);
            success = true;
        }

        return success;
    }

    /**
     * Removes an interface listener from the list of watchers
     * @param pci The PowaCallbackInt object to remove
     * @return true if found and removed. false if not found
     */
    public boolean removeListener(T pci) {
        boolean isRemoved = false;

        // This matches by equals, not by id, and removes only the first matching entry.
        if (listeners.contains(pci)) {
            listeners.remove(pci);
            isRemoved = true;
        }

        return isRemoved;
    }

    /**
     * Find the object in the list of interface listeners
     * @param listenerId String ID of the object to search for
     * @return index of where the object is located in the list of listeners, -1 if it cant be found
     */
    protected int findListener(String listenerId) {
        int index = -1;

        for (int i = 0; i < listeners.size(); i++) {
            T listener = listeners.get(i);
            // Listeners in the list must return a non-null id. A null listenerId simply matches
            // nothing.
            if (listener.getId().equals(listenerId)) {
                index = i;
                break;
            }
        }

        return index;
    }
}
