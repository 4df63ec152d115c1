package meteor.test.and.grade.internet.connection.speed.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common superclass of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {
}
