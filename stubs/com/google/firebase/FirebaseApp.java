// Stand-in for FirebaseApp (firebase-common): only what AnalyticsConnectorImpl asks of it.
package com.google.firebase;

public class FirebaseApp {
    private final boolean defaultApp;
    private final boolean dataCollectionDefaultEnabled;

    public FirebaseApp(boolean defaultApp, boolean dataCollectionDefaultEnabled) {
        this.defaultApp = defaultApp;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    /** Firebase's isDefaultApp. */
    public boolean c() {
        return defaultApp;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }
}
