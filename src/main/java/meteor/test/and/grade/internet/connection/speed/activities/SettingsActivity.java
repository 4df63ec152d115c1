/*
 * Builds the settings screen: three cards open SettingsGeneralActivity,
 * SettingsDataCollectionActivity and SettingsMeteoricExperienceActivity with a slide animation,
 * two text views show the app version and a device id, and two switches control the monster badge
 * and holiday mode. For the monster, the switch and its label both either store the enabled
 * preference and show the BadgeDragController singleton, or dismiss it. The holiday switch and its
 * label are hidden but still wired: they commit the mode to SharedPreferences and, between 18
 * December and 7 January, start snow through the snowManager field. That manager is created lazily
 * after a layout pass and then reused, and turning the mode off ends and removes every flake.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.raltatia.datacollection.measurements.deviceinfo.DeviceInfoProvider;

import java.util.Calendar;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Switch;
import meteor.test.and.grade.internet.connection.speed.effects.snow.SnowManager;
import meteor.test.and.grade.internet.connection.speed.effects.snow.Snowflake;
import meteor.test.and.grade.internet.connection.speed.map.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.monster.BadgeDragController;
import meteor.test.and.grade.internet.connection.speed.util.Analytics;
import meteor.test.and.grade.internet.connection.speed.util.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.util.ViewUtils;

public class SettingsActivity extends BaseActivity {

  private Switch monsterSwitch;
  private Switch holidaysSwitch;
  /**
   * Created the first time holiday mode is enabled inside the snow window and kept afterwards;
   * null until then, so the teardown path checks it before touching flakes.
   */
  private SnowManager snowManager;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_settings);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarSettingsActivity);
    toolbar.setTitle(R.string.your_settings);
    setSupportActionBar(toolbar);
    try {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    } catch (NullPointerException exception) {
      ErrorLogger.logException(exception);
    }
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        SettingsActivity.this.finish();
      }
    });

    // Each card starts its screen with a slide-in-from-right and slide-out-to-left animation
    // passed through the options bundle.
    CardView cardGeneral = (CardView) findViewById(R.id.cardSettingsGeneral);
    cardGeneral.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SettingsActivity.this, SettingsGeneralActivity.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(SettingsActivity.this,
            R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
        SettingsActivity.this.startActivity(intent, options.toBundle());
      }
    });

    CardView cardDataCollection = (CardView) findViewById(R.id.cardSettingsDataCollection);
    cardDataCollection.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SettingsActivity.this, SettingsDataCollectionActivity.class);
        // Only the data-collection screen is given an origin extra.
        intent.putExtra("EXTRAS_ORIGIN", "SETTINGS");
        ActivityOptions options = ActivityOptions.makeCustomAnimation(SettingsActivity.this,
            R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
        SettingsActivity.this.startActivity(intent, options.toBundle());
      }
    });

    CardView cardMeteoricExperience = (CardView) findViewById(R.id.cardSettingsMeteoricExperience);
    cardMeteoricExperience.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SettingsActivity.this, SettingsMeteoricExperienceActivity.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(SettingsActivity.this,
            R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
        SettingsActivity.this.startActivity(intent, options.toBundle());
      }
    });

    TextView tvMeteorVersion = (TextView) findViewById(R.id.tvMeteorVersion);
    tvMeteorVersion.setText(ViewUtils.getAppVersion((Context) this));

    TextView tvDeviceIdTime = (TextView) findViewById(R.id.tvDeviceIdTime);
    // The text is the time-based device id from the DeviceInfoProvider singleton.
    tvDeviceIdTime.setText(DeviceInfoProvider.getInstance().getDeviceIdFromTime());

    monsterSwitch = (Switch) findViewById(R.id.switchMonster);
    // The stored preference is applied before the listener is attached, so this initial setChecked
    // triggers no analytics or controller calls.
    monsterSwitch.setChecked(AppPreferences.isMonsterEnabled());
    monsterSwitch.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Enabling stores the preference and then shows the singleton controller; disabling
            // only calls dismiss on the same controller here.
            if (isChecked) {
              Analytics.INSTANCE.trackEvent("Monster visibility", "Turned monster on", "", -1);
              BadgeDragController controller = BadgeDragController.getInstance();
              AppPreferences.setMonsterEnabled(true);
              controller.show();
            } else {
              Analytics.INSTANCE.trackEvent("Monster visibility", "Turned monster off", "using the switch",
                  -1);
              BadgeDragController.getInstance().dismiss();
            }
          }
        });

    TextView tvMonsterVisibility = (TextView) findViewById(R.id.tvMonsterVisibility);
    tvMonsterVisibility.setClickable(true);
    tvMonsterVisibility.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The label acts as a larger tap target: it flips the switch, then applies whatever state
        // isChecked now reports, with the same analytics and controller calls as the switch
        // listener.
        monsterSwitch.toggle();
        boolean isOn = monsterSwitch.isChecked();
        if (isOn) {
          Analytics.INSTANCE.trackEvent("Monster visibility", "Turned monster on", "", -1);
          BadgeDragController controller = BadgeDragController.getInstance();
          AppPreferences.setMonsterEnabled(true);
          controller.show();
        } else {
          Analytics.INSTANCE.trackEvent("Monster visibility", "Turned monster off", "using the switch", -1);
          BadgeDragController.getInstance().dismiss();
        }
      }
    });

    holidaysSwitch = (Switch) findViewById(R.id.switchHolidaysMode);
    holidaysSwitch.setVisibility(View.GONE);
    // The stored mode is loaded before the listener is attached, so restoring it fires no
    // analytics and starts no snow.
    holidaysSwitch.setChecked(AppPreferences.isHolidaysMode());
    holidaysSwitch.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              Analytics.INSTANCE.trackEvent("Holiday mode", "Holidays on", "", -1);
            } else {
              Analytics.INSTANCE.trackEvent("Holiday mode", "Holidays off", "", -1);
            }
            SharedPreferences prefs = AppPreferences.getPreferences();
            // commit writes the key synchronously before the mode is read back through
            // AppPreferences just below.
            prefs.edit().putBoolean("pref_holidays_mode", isChecked).commit();
            if (AppPreferences.isHolidaysMode()) {
              Calendar cal = Calendar.getInstance();
              int month = cal.get(Calendar.MONTH);
              int day = cal.get(Calendar.DAY_OF_MONTH);

              // Snow is only shown from 18 December to 7 January
              boolean isChristmas =
                  (month == Calendar.DECEMBER && day >= 18) || (month == Calendar.JANUARY && day <= 7);
              // Example: 20 December or 5 January starts snow; 17 December or 8 January stores the
              // setting but shows no snow.
              if (isChristmas) {
                // android.R.id.content is the container holding this activity's layout, and it
                // becomes the parent for the snow views.
                View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
                if (rootView != null) {
                  // The first time, creating the SnowManager waits for the next global layout of
                  // the root, so the container has been laid out by then; later enables only
                  // restart the existing manager.
                  if (SettingsActivity.this.snowManager == null) {
                    ViewTreeObserver observer = rootView.getViewTreeObserver();
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                      @SuppressWarnings("deprecation")
                      @Override
                      public void onGlobalLayout() {
                        // The listener removes itself so it runs once;
                        // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN), while
                        // older versions offer only the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                          rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                          rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        SettingsActivity.this.snowManager = new SnowManager((ViewGroup) rootView);
                        SettingsActivity.this.snowManager.start();
                      }
                    });
                  } else {
                    SettingsActivity.this.snowManager.start();
                  }
                }
              }
            } else {
              // Turning the mode off tears the snow down directly: each animator gets repeat count
              // 0 before end so it does not loop again, each flake view leaves the container, and
              // the list is emptied while the manager is kept for a later start.
              SnowManager manager = SettingsActivity.this.snowManager;
              if (manager != null) {
                for (Snowflake snowflake : manager.flakes) {
                  for (ValueAnimator animator : snowflake.animators) {
                    animator.setRepeatCount(0);
                    animator.end();
                  }
                  manager.container.removeView(snowflake.view);
                }
                manager.flakes.clear();
              }
            }
          }
        });

    TextView tvHolidayMode = (TextView) findViewById(R.id.tvHolidayMode);
    tvHolidayMode.setVisibility(View.GONE);
    tvHolidayMode.setClickable(true);
    tvHolidayMode.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // A label tap flips the switch, then runs the same store, date check and snow start or
        // teardown as the switch listener, using the new checked state.
        holidaysSwitch.toggle();
        boolean isOn = holidaysSwitch.isChecked();
        if (isOn) {
          Analytics.INSTANCE.trackEvent("Holiday mode", "Holidays on", "", -1);
        } else {
          Analytics.INSTANCE.trackEvent("Holiday mode", "Holidays off", "", -1);
        }
        SharedPreferences prefs = AppPreferences.getPreferences();
        prefs.edit().putBoolean("pref_holidays_mode", isOn).commit();
        if (AppPreferences.isHolidaysMode()) {
          Calendar cal = Calendar.getInstance();
          int month = cal.get(Calendar.MONTH);
          int day = cal.get(Calendar.DAY_OF_MONTH);

          // Snow is only shown from 18 December to 7 January
          boolean isChristmas =
              (month == Calendar.DECEMBER && day >= 18) || (month == Calendar.JANUARY && day <= 7);
          if (isChristmas) {
            View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            if (rootView != null) {
              // As in the switch listener, the SnowManager is built once after a layout pass and
              // is afterwards only restarted.
              if (SettingsActivity.this.snowManager == null) {
                ViewTreeObserver observer = rootView.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                  @SuppressWarnings("deprecation")
                  @Override
                  public void onGlobalLayout() {
                    // Self-removal keeps this one-shot; the version check picks the removal method
                    // that exists on the running API level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                      rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                      rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    SettingsActivity.this.snowManager = new SnowManager((ViewGroup) rootView);
                    SettingsActivity.this.snowManager.start();
                  }
                });
              } else {
                SettingsActivity.this.snowManager.start();
              }
            }
          }
        } else {
          // Same teardown as the switch listener: the animators stop repeating and end, the flake
          // views are removed, and the manager stays for reuse.
          SnowManager manager = SettingsActivity.this.snowManager;
          if (manager != null) {
            for (Snowflake snowflake : manager.flakes) {
              // Setting the repeat count to 0 before end stops a repeating animator for good
              // instead of letting it start another cycle.
              for (ValueAnimator animator : snowflake.animators) {
                animator.setRepeatCount(0);
                animator.end();
              }
              manager.container.removeView(snowflake.view);
            }
            manager.flakes.clear();
          }
        }
      }
    });
  }
}
