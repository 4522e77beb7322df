package com.km.copypasteshape.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtil {
	public static final String KEY_MAGNIFY_ON_CUT = "magnify_on_cut";

	/**
	 * Whether the magnifier lens follows the finger while a free-form cut is drawn; on unless
	 * turned off.
	 */
	public static boolean isMagnifyEnableOnCut(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MAGNIFY_ON_CUT, true);
	}
}
