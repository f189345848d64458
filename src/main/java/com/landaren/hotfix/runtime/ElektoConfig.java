/*
 * Configuration for Elekto.init, assembled through Builder from a context, reporters and one patch
 * supervisor. build appends the supervisor to the reporter list, so the supervisor receives every
 * tracked event after the other reporters. The fields are package-private and read directly by
 * Elekto.
 */
package com.landaren.hotfix.runtime;

import android.content.Context;

import com.landaren.hotfix.runtime.event.IReport;

import java.util.ArrayList;

public class ElektoConfig {
    Context context;
    ArrayList<IReport> reports;
    AbstractPatchSupervisor patchSupervisor;

    private ElektoConfig() {
    }

    public static class Builder {
        private final Context context;
        private AbstractPatchSupervisor patchSupervisor;
        private ArrayList<IReport> reports = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder registerPatchSupervisor(AbstractPatchSupervisor supervisor) {
            patchSupervisor = supervisor;
            return this;
        }

        public Builder registerReporter(IReport reporter) {
            reports.add(reporter);
            return this;
        }

        public ElektoConfig build() {
            ElektoConfig config = new ElektoConfig();
            config.context = context;
            config.patchSupervisor = patchSupervisor;
            // The config takes the builder's own list instead of a copy.
            config.reports = reports;
            config.reports.add(patchSupervisor);
            return config;
        }
    }
}
