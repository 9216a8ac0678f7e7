/*
 * Lazily created shared Observable; sendChage marks it changed and then notifies every registered
 * observer, passing no argument.
 */
package com.dordator.android.happystudy.utils;

import java.util.Observable;

public class ReportObsover extends Observable {

    private static ReportObsover instances;

    public static ReportObsover getInstances() {
        if (instances == null)
            instances = new ReportObsover();
        return instances;
    }


    /**
     * setChanged must come first, because notifyObservers does nothing unless the object is marked
     * changed.
     */
    public void sendChage() {
        this.setChanged();
        this.notifyObservers();
    }
}
