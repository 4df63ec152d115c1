/*
 * Stores the app's settings as key-value pairs in one private SharedPreferences file named
 * "preferences", which is looked up through Application on every call. Each static getter reads
 * one key with a hard-coded default, and each setter writes one key and commits it synchronously.
 * The three nested enums turn the ints stored for theme, map filter and collection frequency back
 * into constants. An int with no matching constant falls back to a default constant.
 */
package meteor.test.and.grade.internet.connection.speed.map;

import android.content.Context;
import android.content.SharedPreferences;

import meteor.test.and.grade.internet.connection.speed.Application;

public final class AppPreferences
{
	private static AppPreferences instance;

	/**
	 * Synchronized so that two threads calling at the same moment cannot each create an instance.
	 */
	public synchronized static AppPreferences getInstance()
	{
		if (instance == null)
		{
			instance = new AppPreferences();
		}
		return instance;
	}

	private AppPreferences()
	{

	}

	/**
	 * Fetches the preferences afresh on each call instead of holding a reference, so
	 * Application.getInstance() must already return a usable context whenever any method here
	 * runs.
	 */
	public static SharedPreferences getPreferences()
	{
		return Application
				.getInstance().getSharedPreferences(
						"preferences", Context.MODE_PRIVATE);
	}

	/**
	 * After this commit, isFirstTimeLaunch returns false on every later call.
	 */
	public static void initialize()
	{
		getPreferences().edit().putBoolean("pref_is_first_time_launch", false).commit();
	}

	/**
	 * Defaults to true, so a new install counts as a first launch until initialize is
	 * called.
	 */
	public static boolean isFirstTimeLaunch()
	{
		return getPreferences().getBoolean("pref_is_first_time_launch", true);
	}

	/**
	 * A key that was never written reads as false, so a flag counts as set only once setFlagTrue
	 * has stored it.
	 */
	public static boolean getBooleanPref(final String key)
	{
		return getPreferences().getBoolean(key, false);
	}

	/**
	 * Nothing in this class writes these flags back to false, so once set a flag stays true here.
	 */
	public static void setFlagTrue(String key)
	{
		getPreferences().edit().putBoolean(key, true).commit();
	}

	/**
	 * Both early returns skip the write when the stored value, which defaults to true, already
	 * matches the request. For example, with nothing stored, setMonsterEnabled(true) writes
	 * nothing, and the key stays absent but still reads as true.
	 */
	public static void setMonsterEnabled(final boolean monsterEnabled)
	{
		if (isMonsterEnabled() && monsterEnabled)
		{
			return;
		}

		if (!isMonsterEnabled() && !monsterEnabled)
		{
			return;
		}

		getPreferences().edit().putBoolean("pref_monster_enabled", monsterEnabled).commit();
	}

	public static boolean isMonsterEnabled()
	{
		return getPreferences().getBoolean("pref_monster_enabled", true);
	}

	public static void setMonsterPosition(int position)
	{
		// Negative positions are dropped, so the stored index is never below zero; a missing key
		// reads as 0.
		if (position < 0)
		{
			return;
		}

		getPreferences().edit().putInt("pref_monster_position", position).commit();
	}

	public static int getMonsterPosition()
	{
		return getPreferences().getInt("pref_monster_position", 0);
	}

	/**
	 * Both keys default to true, so tips count as on until either key is written false.
	 */
	public static boolean isMonsterAndTipsEnabled()
	{
		return getPreferences().getBoolean("pref_monster_enabled", true) && getPreferences().getBoolean("pref_monster_tips_enabled", true);
	}

	/**
	 * Writes only when the monster and its tips are both on. While the monster is disabled the
	 * tips key is left alone, so re-enabling the monster restores whatever tips value was stored
	 * before.
	 */
	public static void disableMonsterTips()
	{
		if (!isMonsterEnabled())
		{
			return;
		}

		if (!isMonsterAndTipsEnabled())
		{
			return;
		}

		getPreferences().edit().putBoolean("pref_monster_tips_enabled", false).commit();
	}

	/**
	 * True only after all seven dialog keys have been set; the first key still missing reads false
	 * and short-circuits the rest of the check.
	 */
	public static boolean allMonsterDialogsShown()
	{
		return getBooleanPref("pref_monster_dialog_welcome") &&
			getBooleanPref("pref_monster_dialog_run_speedtest") &&
			getBooleanPref("pref_monster_dialog_apps") &&
			getBooleanPref("pref_monster_dialog_dashboard") &&
			getBooleanPref("pref_monster_dialog_history") &&
			getBooleanPref("pref_monster_dialog_app_performance") &&
			getBooleanPref("pref_monster_dialog_app_chooser");
	}

	public static boolean isUpdateHackDone()
	{
		return getPreferences().getBoolean("pref_update_hack_done", false);
	}

	public static boolean isHolidaysMode()
	{
		// Unlike most flags in this class, this one reads as true until it is written.
		return getPreferences().getBoolean("pref_holidays_mode", true);
	}

	public static CollectionFrequency getDataCollectionFrequency()
	{
		// A missing key yields NORMAL's value 1, and fromValue maps any stored int outside 0 to 2
		// back to NORMAL.
		int val = getPreferences().getInt("pref_data_collection_frequency", CollectionFrequency.NORMAL.value);
		return CollectionFrequency.fromValue(val);
	}

	public static void setDataCollectionEnabled(boolean isEnabled)
	{
		getPreferences().edit().putBoolean("pref_data_collection_enabled", isEnabled).commit();
	}

	public static boolean isDataCollectionEnabled()
	{
		return getPreferences().getBoolean("pref_data_collection_enabled", false);
	}

	public static void setMonsterRated()
	{
		// This key is not among those checked by allMonsterDialogsShown.
		getPreferences().edit().putBoolean("pref_monster_dialog_rated", true).commit();
	}

	public static boolean isSwipeTabsEnabled()
	{
		return getPreferences().getBoolean("pref_swipe_tabs", false);
	}

	public static boolean isSwipeMenuEnabled()
	{
		return getPreferences().getBoolean("pref_swipe_menu", false);
	}

	public static MapFilter getMapFilter()
	{
		int val = getPreferences().getInt("pref_map_filter", MapFilter.ALL.value);
		return MapFilter.fromValue(val);
	}

	public static boolean isColorBlindModeOn()
	{
		return getPreferences().getBoolean("pref_is_color_blind_mode_on", false);
	}

	public static ColorTheme getSelectedTheme()
	{
		int val = getPreferences().getInt("pref_selected_theme", ColorTheme.NORMAL.value);
		return ColorTheme.fromValue(val);
	}

	public static void setSelectedTheme(ColorTheme colorTheme)
	{
		// Persists the enum's int code rather than its name; a null colorTheme throws
		// NullPointerException here.
		getPreferences().edit().putInt("pref_selected_theme", colorTheme.value).commit();
	}

	public static boolean isMeteoricExperienceOn()
	{
		return getPreferences().getBoolean("pref_is_meteoric_experience_on", false);
	}

	public static void setMeteoricExperienceOn(boolean isMeteoricExperienceOn)
	{
		getPreferences().edit().putBoolean("pref_is_meteoric_experience_on", isMeteoricExperienceOn).commit();
	}

	public static boolean hasUserAgreedToCollectData()
	{
		return getPreferences().getBoolean("pref_has_user_agreed_to_collect_data", false);
	}

	public static boolean hasSeenAgreementActivity()
	{
		return getPreferences().getBoolean("pref_has_user_seen_agreement_activity", false);
	}

	/**
	 * Each value is the int persisted under pref_selected_theme. Changing a code would reinterpret
	 * themes that are already stored.
	 */
	public enum ColorTheme
	{
		NORMAL(0),
		COLOR_BLIND_RED(1),
		COLOR_BLIND_BLUE(2),
		COLOR_BLIND_GREEN(3),
		COLOR_BLIND_MONOCHROME(4);

		int value;

		ColorTheme(int value) {
			this.value = value;
		}

		/**
		 * Reverses the stored code, e.g. 3 gives COLOR_BLIND_GREEN, while 7 or -1 give NORMAL.
		 */
		public static ColorTheme fromValue(int val)
		{
			switch (val)
			{
				case 0:
					return NORMAL;
				case 1:
					return COLOR_BLIND_RED;
				case 2:
					return COLOR_BLIND_BLUE;
				case 3:
					return COLOR_BLIND_GREEN;
				case 4:
					return COLOR_BLIND_MONOCHROME;
				default:
					return NORMAL;
			}
		}
	}

	/**
	 * Codes persisted under pref_map_filter; a missing key or an unknown code both resolve to ALL.
	 */
	public enum MapFilter
	{
		ALL(0), BEST(1), WORST(2);

		public int value;

		MapFilter(int value)
		{
			this.value = value;
		}

		public static MapFilter fromValue(int val)
		{
			switch(val)
			{
				case 0:
					return ALL;
				case 1:
					return BEST;
				case 2:
					return WORST;
				default:
					return ALL;
			}
		}
	}

	/**
	 * An unknown code resolves to NORMAL, the same as a missing key, so LOW is returned only when
	 * 0 was stored.
	 */
	public enum CollectionFrequency
	{
		LOW(0),
		NORMAL(1),
		HIGH(2);

		public int value;

		CollectionFrequency(int value)
		{
			this.value = value;
		}

		public static CollectionFrequency fromValue(int val)
		{
			switch(val)
			{
				case 0:
					return LOW;
				case 1:
					return NORMAL;
				case 2:
					return HIGH;
				default:
					return NORMAL;
			}
		}
	}
}
