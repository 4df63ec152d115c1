/*
 * Callback that hands a clicked history item's ResultRatingTracker to its listener.
 */
package meteor.test.and.grade.internet.connection.speed.callback;

import meteor.test.and.grade.internet.connection.speed.result.ResultRatingTracker;

public interface EventCallback {
  void onHistoryItemClicked(ResultRatingTracker event);
}
