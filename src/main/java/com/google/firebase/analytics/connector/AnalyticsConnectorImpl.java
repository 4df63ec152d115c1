/*
 * Builds, once per process, the analytics connector that wraps an AppMeasurement instance.
 * getInstance uses double-checked locking on the class with a volatile field, so concurrent first
 * callers end up sharing one instance. When firebaseApp.c() is true, it subscribes a handler for
 * an event type on the given event object before creating the instance. That handler copies each
 * event's boolean into the wrapped measurement object, and the app's default data collection flag
 * is added to the Bundle used for setup.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.s;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.at;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.FirebaseApp;
import com.google.firebase.a.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Firebase Analytics implementation of {@link AnalyticsConnector}. */
public class AnalyticsConnectorImpl implements AnalyticsConnector {
  /**
   * Volatile so a thread that reads instance outside the lock sees a fully built object once
   * another thread has assigned it.
   */
  private static volatile AnalyticsConnector instance;
  private final AppMeasurement appMeasurement;

  /**
   * A ConcurrentHashMap, so several threads can read and write it without extra locking.
   */
  final Map<String, Object> listeners;

  private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
    s.a(appMeasurement);
    this.appMeasurement = appMeasurement;
    this.listeners = new ConcurrentHashMap<>();
  }

  /** Returns an instance of {@link AnalyticsConnector}. */
  public static AnalyticsConnector getInstance(
      FirebaseApp firebaseApp, Context context, d firebaseEvent) {
    s.a(firebaseApp);
    s.a(context);
    s.a(firebaseEvent);
    s.a(context.getApplicationContext());

    // The second null check inside the lock stops a thread that waited on the lock from building a
    // second instance after another thread already assigned one.
    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (instance == null) {
          // Sized for one entry; when firebaseApp.c() is false it stays empty.
          Bundle bundle = new Bundle(1);
          // When the data collection enabled setting changes, pass it on to AppMeasurement.
          if (firebaseApp.c()) {
            firebaseEvent.a(
                com.google.firebase.a_2.class, Runnable::run, event -> {
                  boolean dataCollectionEnabled =
                      ((com.google.firebase.a_2) event.b).a;
                  // Taking the class lock serialises this update with the creation block above,
                  // which holds the same lock while it assigns instance.
                  synchronized (AnalyticsConnectorImpl.class) {
                    ((AnalyticsConnectorImpl) AnalyticsConnectorImpl.instance)
                        .appMeasurement.a.c().a(dataCollectionEnabled);
                  }
                });
            bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
          }
          instance =
              new AnalyticsConnectorImpl(
                  at.a(
                      context,
                      new l(
                          0L,
                          0L,
                          true,
                          null,
                          bundle)).i);
        }
      }
    }
    return instance;
  }

}
