/*
 * Holds shared constants: intent extra keys, help hint values for the help screen, and the cut and
 * output folders.
 */
package com.km.copypasteshape.bean;

import android.os.Environment;

import java.io.File;

public class AppConstant {

	public static final String EXTRA_SHAPE_ID = "shapeid";
	public static final String EXTRA_IMAGE_URI = "imageuri";

	public static final String HELP_TAP_ACTIVITY = "tap_activity";
	public static final String HELP_PASTE_ACTIVITY = "paste_activity";
	public static final String HELP_CUT_ACTIVITY = "cut_activity";

	/**
	 * Built once, when the class loads, from the external storage root. Neither path ends with a
	 * separator, so a file name needs File.separator before it.
	 */
	public static final String CUT = Environment.getExternalStorageDirectory()
			+ File.separator + "studioapps" + File.separator + "CutPhotoShape"
			+ File.separator + "Cut";

	public static final String OUTPUT = Environment
			.getExternalStorageDirectory() + File.separator + "studioapps"
			+ File.separator + "CutPhotoShape" + File.separator + "Output";

	public static final String FILE_EXTENSION = ".png";

}
