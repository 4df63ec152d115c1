package meteor.test.and.grade.internet.connection.speed.monster;

/**
 * The tip a view carries in its tag: what the monster dialog shows when it points at the view.
 */
public final class ButtonTag {
    /**
     * Neither field is checked, so either may be null if the caller passes null.
     */
    public final String title;
    public final String message;

    public ButtonTag(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
