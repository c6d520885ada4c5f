package com.rallezo.core;

import android.os.Bundle;

/**
 * Builds the argument Bundle handed to the loaders.
 */
public class CommonBundleBuilder {

    private final Bundle bundle = new Bundle();

    public Bundle build() {
        return bundle;
    }
}
