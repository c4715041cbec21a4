// Stand-in for the GPVersionChecker library: an app-store version check that finds no newer version and shows nothing.
package com.robohorse.gpversionchecker;

import android.app.Activity;

import com.robohorse.gpversionchecker.domain.CheckingStrategy;

public class GPVersionChecker {
    public static class Builder {
        public Builder(Activity activity) {
        }

        public Builder create() {
            return this;
        }

        public Builder setCheckingStrategy(CheckingStrategy strategy) {
            return this;
        }
    }
}
