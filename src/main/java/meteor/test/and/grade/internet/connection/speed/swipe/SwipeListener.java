/*
 * Callback that receives the adapter position of a swiped-away row.
 */
package meteor.test.and.grade.internet.connection.speed.swipe;

public interface SwipeListener {
    public void onSwiped(int position);
}
