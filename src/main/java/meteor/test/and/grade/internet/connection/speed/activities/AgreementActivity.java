/*
 * Shows the data-collection agreement screen and passes every user action on it to an
 * AgreementPresenter. The view methods below let the presenter open the settings screen, an
 * external link or the main screen. onCreate applies the theme, inflates the layout, builds the
 * presenter from the shared preferences and analytics, wires the agree button, calls
 * presenter.accept() and then renders the HTML description with its links routed to the presenter.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.agreement.AgreementContract;
import meteor.test.and.grade.internet.connection.speed.agreement.AgreementPresenterImpl;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.Analytics;
import meteor.test.and.grade.internet.connection.speed.util.LinkTextHelper;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public class AgreementActivity extends BaseActivity implements AgreementContract.AgreementView {

    AgreementContract.AgreementPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate so the theme is applied before any view is inflated.
        ViewUtils.applyTheme(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agreement);

        // The presenter must exist before the button and link listeners below can reach it through
        // this field.
        this.presenter = new AgreementPresenterImpl(this, AppPreferences.getInstance(), Analytics.INSTANCE);

        Button btnAgree = (Button) findViewById(R.id.buttonAgree);

        btnAgree.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AgreementActivity.this.presenter.agree();
                    }
                }
        );

        // Runs on every onCreate, so it is called again whenever the activity is recreated, for
        // example after a rotation.
        presenter.accept();

        TextView description = (TextView) findViewById(R.id.descriptionAgreement);
        // Without a LinkMovementMethod the clickable spans in the description would not react to
        // taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());

        Spanned text = ViewUtils.htmlToSpanned(getResources().getString(R.string.descriptionAgreement));
        text = ViewUtils.makeLinksClickable(text, new LinkTextHelper.LinkListener() {
            @Override
            public void onUrlClicked(String uri) {
                // A link such as "internal:settings" goes to the in-app settings screen; any other
                // URI, such as an https address, goes to the presenter's openLink.
                if(uri.startsWith("internal:")) {
                    AgreementActivity.this.presenter.goToSettings();
                } else {
                    AgreementActivity.this.presenter.openLink(uri);
                }
            }
        });
        description.setText(text);

    }

    @Override
    public void openSettingsScreen() {
        Intent intent = new Intent(this, SettingsDataCollectionActivity.class);
        // Marks the agreement screen as the origin so the settings screen can tell where it was
        // opened from.
        intent.putExtra("EXTRAS_ORIGIN", "AGREEMENT");
        ViewUtils.startActivityAnimated(this, intent);
    }

    @Override
    public Context getContext() {
        // The application context is returned rather than the activity, so whatever keeps it does
        // not hold this screen alive.
        return getApplicationContext();
    }

    @Override
    public void openUrl(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }

    @Override
    public void openMainScreen() {
        ViewUtils.startActivityAnimated(this, new Intent(this, MainActivity.class));
        // Finishing removes the agreement from the back stack, so pressing Back on the main screen
        // does not return here.
        finish();
    }
}
