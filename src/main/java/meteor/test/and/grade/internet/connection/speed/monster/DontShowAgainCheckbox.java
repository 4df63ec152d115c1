/*
 * Inflates the "don't show again" checkbox layout with the application context and no parent;
 * callers add checkboxView to a dialog or container themselves.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public final class DontShowAgainCheckbox
{
   public View checkboxView;

    public DontShowAgainCheckbox()
    {
        LayoutInflater minflater = (LayoutInflater)Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkboxView = minflater.inflate(R.layout.monster_extension_dont_show_again_checkbox, null);
    }
}
