// Stand-in for Firebase's AnalyticsConnector interface (firebase-analytics): the project's
// AnalyticsConnectorImpl implements none of its methods, so this declares none.
package com.google.firebase.analytics.connector;

public interface AnalyticsConnector {
}
