/*
 * Collects a feedback or rating message and hands it to an email app through an ACTION_SENDTO
 * mailto intent. onCreate wires the views and reads the launching intent: a RATING_VALUE extra
 * switches the screen to rating mode with five star buttons, otherwise a radio group picks the
 * kind of feedback. The send button and the keyboard Done action build the subject and body the
 * same way and share the isSending flag, so only one email intent is launched at a time.
 * onPostResume clears that flag and hides the progress bar, and onActivityResult thanks the user
 * once the email app returns.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.util.Analytics;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;

public class MessageMonsterActivity extends BaseActivity {

  /**
   * Request code passed to startActivityForResult and matched again in onActivityResult to
   * recognise the email app's return.
   */
  private static final int RESULT_EMAIL = 100;
  private LinearLayout starsLayout;
  /**
   * Star buttons for ratings 1 to 5; filled in only in rating mode, so it stays null when the
   * screen opens without a RATING_VALUE extra.
   */
  ImageButton[] ratingStars;
  private ImageButton sendButton;
  private TextView titleView;
  private EditText feedbackEditText;
  private RadioGroup feedbackOptions;
  private ProgressBar progressBar;
  private Toolbar toolbar;
  /**
   * Set once in onCreate from the RATING_VALUE extra; decides whether a send uses the rating
   * subject or the subject picked from the radio group.
   */
  private boolean hasRating = false;
  /**
   * Current star count, 0 to 5; starts from the extra, changes on each star tap, and is both
   * prefixed to the message and sent to Analytics.
   */
  int ratingValue = 0;
  /**
   * Shared by both send paths; true from launching a send until onPostResume runs or intent
   * resolution fails.
   */
  private AtomicBoolean isSending = new AtomicBoolean(false);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_message_monster);
    toolbar = (Toolbar) findViewById(R.id.toolbarMessageMonsterActivity);
    toolbar.setTitle(R.string.message_monster);
    setSupportActionBar(toolbar);
    try {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    } catch (NullPointerException exception) {
      ErrorLogger.logException(exception);
    }
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    // The Up arrow simply finishes, returning to whichever activity started this one.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        MessageMonsterActivity.this.finish();
      }
    });

    titleView = (TextView) findViewById(R.id.titleMessageMonster);
    feedbackEditText = (EditText) findViewById(R.id.etFeedback);
    sendButton = (ImageButton) findViewById(R.id.btSendFeedback);
    progressBar = (ProgressBar) findViewById(R.id.pbActivityIndicator);
    feedbackOptions = (RadioGroup) findViewById(R.id.rgFeedbackOptions);
    starsLayout = (LinearLayout) findViewById(R.id.layoutStars);
    final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollViewMessageMonster);

    // Every text change scrolls the form to its bottom, keeping the lower part of the form in view
    // while typing; all three callbacks do the same scroll.
    feedbackEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        scrollView.scrollTo(0, scrollView.getBottom());
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        scrollView.scrollTo(0, scrollView.getBottom());
      }

      @Override
      public void afterTextChanged(Editable s) {
        scrollView.scrollTo(0, scrollView.getBottom());
      }
    });

    // Handles the keyboard Done action like the send button; returning true consumes Done even
    // when the text is empty, while other actions return false and fall through to default
    // handling.
    feedbackEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          String feedbackMessage = feedbackEditText.getText().toString();
          // Empty text skips sending and goes to the else branch, which focuses the field and
          // shows an error on it.
          if (feedbackMessage != null && !feedbackMessage.isEmpty()) {

            // getAndSet lets only the first caller through. Later calls do nothing until
            // onPostResume, or a send with no email app, resets the flag.
            if (!isSending.getAndSet(true)) {

              progressBar.setVisibility(View.VISIBLE);

              String subject = "Meteor - feedback";
              // Example: with RATING_VALUE 4 and text "Great", the rating subject is used and the
              // body becomes "Rating value: 4\nGreat"; the rating is also logged and
              // AppPreferences.setMonsterRated is called.
              if (hasRating) {
                subject = "Meteor - rating";
                Analytics.INSTANCE.trackEvent("MessageMonsterActivity",
                    "Monster dialog, rate", "User has rated", ratingValue);
                AppPreferences.setMonsterRated();
                feedbackMessage = "Rating value: " + ratingValue + "\n" + feedbackMessage;
              } else {
                // getCheckedRadioButtonId returns -1 when nothing is checked, so the default case
                // keeps the generic feedback subject.
                int feedbackType = feedbackOptions.getCheckedRadioButtonId();
                switch (feedbackType) {
                  case R.id.rbIdea:
                    subject = "Meteor - idea for feature";
                    break;
                  case R.id.rbBug:
                    subject = "Meteor - bug";
                    break;
                  case R.id.rbImprove:
                    subject = "Meteor - improvement";
                    break;
                  default:
                    break;
                }
              }

              if (feedbackMessage != null && !feedbackMessage.isEmpty()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                // A bare mailto: URI limits matching apps to mail handlers; the recipient is
                // supplied through EXTRA_EMAIL instead.
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, feedbackMessage);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                // resolveActivity returns null when no installed app handles the intent; the flag
                // and progress bar are then reset here, because no other app opens and returns to
                // trigger onPostResume.
                if (intent.resolveActivity(MessageMonsterActivity.this.getPackageManager()) != null) {
                  MessageMonsterActivity.this.startActivityForResult(intent, RESULT_EMAIL);
                } else {
                  String message = getString(R.string.no_email_app_installed);
                  Toast.makeText(MessageMonsterActivity.this, message, Toast.LENGTH_LONG).show();
                  isSending.set(false);
                  progressBar.setVisibility(View.GONE);
                }
              }
            }
          } else {
            feedbackEditText.requestFocus();
            feedbackEditText.setError(getResources().getString(R.string.please_write_something));
          }
          return true;
        }
        return false;
      }
    });

    sendButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Same flow as the Done handler: empty text shows an error, otherwise the subject is
        // chosen and one email intent is launched.
        String feedbackMessage = feedbackEditText.getText().toString();
        if (feedbackMessage != null && !feedbackMessage.isEmpty()) {

          // The flag is shared with the Done handler, so a tap and a Done press arriving together
          // still launch a single email intent.
          if (!isSending.getAndSet(true)) {

            progressBar.setVisibility(View.VISIBLE);

            String subject = "Meteor - feedback";
            if (hasRating) {
              subject = "Meteor - rating";
              Analytics.INSTANCE.trackEvent("MessageMonsterActivity",
                  "Monster dialog, rate", "User has rated", ratingValue);
              AppPreferences.setMonsterRated();
              feedbackMessage = "Rating value: " + ratingValue + "\n" + feedbackMessage;
            } else {
              int feedbackType = feedbackOptions.getCheckedRadioButtonId();
              switch (feedbackType) {
                case R.id.rbIdea:
                  subject = "Meteor - idea for feature";
                  break;
                case R.id.rbBug:
                  subject = "Meteor - bug";
                  break;
                case R.id.rbImprove:
                  subject = "Meteor - improvement";
                  break;
                default:
                  break;
              }
            }

            if (feedbackMessage != null && !feedbackMessage.isEmpty()) {
              Intent intent = new Intent();
              intent.setAction(Intent.ACTION_SENDTO);
              intent.setData(Uri.parse("mailto:"));
              intent.putExtra(Intent.EXTRA_SUBJECT, subject);
              intent.putExtra(Intent.EXTRA_TEXT, feedbackMessage);
              intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
              if (intent.resolveActivity(MessageMonsterActivity.this.getPackageManager()) != null) {
                MessageMonsterActivity.this.startActivityForResult(intent, RESULT_EMAIL);
              } else {
                String message = getString(R.string.no_email_app_installed);
                Toast.makeText(MessageMonsterActivity.this, message, Toast.LENGTH_LONG).show();
                isSending.set(false);
                progressBar.setVisibility(View.GONE);
              }
            }
          }
        } else {
          feedbackEditText.requestFocus();
          feedbackEditText.setError(getResources().getString(R.string.please_write_something));
        }
      }
    });

    // Gaining focus counts as a click, so moving focus onto the button sends straight away.
    sendButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          v.performClick();
        }
      }
    });

    Intent intent = getIntent();
    // The presence of the extra, not its value, selects rating mode; a missing int defaults to 0
    // stars.
    if (intent.hasExtra("RATING_VALUE")) {
      hasRating = true;
      starsLayout.setVisibility(View.VISIBLE);
      titleView.setText(getResources().getString(R.string.message_monster_header_vote));
      ratingValue = intent.getIntExtra("RATING_VALUE", 0);
      // INVISIBLE rather than GONE keeps the radio group's space in the layout.
      feedbackOptions.setVisibility(View.INVISIBLE);
      feedbackEditText.setHint(getResources().getString(R.string.message_monster_hint_vote));

      ratingStars = new ImageButton[5];
      ratingStars[0] = (ImageButton) findViewById(R.id.ratingStar1);
      ratingStars[1] = (ImageButton) findViewById(R.id.ratingStar2);
      ratingStars[2] = (ImageButton) findViewById(R.id.ratingStar3);
      ratingStars[3] = (ImageButton) findViewById(R.id.ratingStar4);
      ratingStars[4] = (ImageButton) findViewById(R.id.ratingStar5);

      // Initial fill: with ratingValue 3, indexes 0 to 2 get star_fill and indexes 3 and 4 get
      // star_empty.
      for (int i = 0; i < ratingStars.length; i++) {
        ratingStars[i].setImageResource(
            i < ratingValue ? R.drawable.star_fill : R.drawable.star_empty);
        // Each star captures its own 1-based rating; tapping the fourth star (index 3) sets
        // ratingValue to 4 and repaints indexes 0 to 3 as filled.
        final int rating = i + 1;
        ratingStars[i].setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // Tapping the star that is already selected does nothing, so no repeated analytics
            // event is sent.
            if (ratingValue != rating) {
              ratingValue = rating;
              Analytics.INSTANCE.trackEvent("MessageMonsterActivity",
                  "Monster message rate value changed", "Rate", ratingValue);
              for (int j = 0; j < ratingStars.length; j++) {
                ratingStars[j].setImageResource(
                    j < rating ? R.drawable.star_fill : R.drawable.star_empty);
              }
            }
          }
        });
      }
    } else {
      starsLayout.setVisibility(View.GONE);
      titleView.setText(getResources().getString(R.string.message_monster_header));

      // Preselects the idea option, so a send from this entry point uses the feature-idea subject
      // unless the user picks another option.
      if (intent.hasExtra("REQUEST_MORE_APPS")) {
        RadioButton radioButton = (RadioButton) findViewById(R.id.rbIdea);
        radioButton.setChecked(true);
      }
    }
  }

  /**
   * Thanks the user for any result code on the email request, since only requestCode is checked;
   * the Snackbar anchors to the root layout and falls back to a Toast when that view is not found.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == RESULT_EMAIL) {
      RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_message_monster);
      String message = getString(R.string.thanks_for_feedback);

      if (layout != null) {
        Snackbar.make(layout, message, Snackbar.LENGTH_LONG).show();
      } else {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Runs on every resume, including the return from the email app, so the next send is allowed
   * again and the spinner is hidden.
   */
  @Override
  public void onPostResume() {
    super.onPostResume();
    isSending.set(false);
    progressBar.setVisibility(View.GONE);
  }
}
