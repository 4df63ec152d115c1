// Stand-in for Firebase's DataCollectionDefaultChange event payload (firebase-common), under the
// obfuscated name AnalyticsConnectorImpl reads: a = enabled.
package com.google.firebase;

public final class a_2 {
    public final boolean a;

    public a_2(boolean enabled) {
        this.a = enabled;
    }
}
