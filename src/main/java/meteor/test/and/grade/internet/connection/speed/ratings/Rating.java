/*
 * Performance grades from best to worst; rank counts up from 0 for AWESOME to 3 for POOR.
 */
package meteor.test.and.grade.internet.connection.speed.ratings;

public enum Rating {
    AWESOME(0),
    VERY_GOOD(1),
    OK(2),
    POOR(3);

    public int rank;

    Rating(int rank) {
        this.rank = rank;
    }
}
