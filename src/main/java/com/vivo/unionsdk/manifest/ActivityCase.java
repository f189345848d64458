/*
 * Describes one manifest component: its name through BaseCase, its intent filters and an integer
 * mode. Null filters are skipped, and toString leaves out mode.
 */
package com.vivo.unionsdk.manifest;

import android.content.IntentFilter;

import java.util.ArrayList;

public class ActivityCase extends BaseCase {
    private ArrayList<IntentFilter> intentFilters = new ArrayList<IntentFilter>();
    private int mode;

    public ActivityCase(String name) {
        super(name);
    }

    @Override
    public String toString() {
        return "ActivityCase{\n\tname = " + getName() + "\n\tintentFilters = " + this.intentFilters + "\n\t" + '}';
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void addIntentFilter(IntentFilter intentFilter) {
        if (intentFilter != null) {
            this.intentFilters.add(intentFilter);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<IntentFilter> getIntentFilters() {
        return this.intentFilters;
    }

    public int getMode() {
        return this.mode;
    }
}
