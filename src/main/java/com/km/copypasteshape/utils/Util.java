package com.km.copypasteshape.utils;

/**
 * The app's small helpers; closeSilently is crop.Util's.
 */
public class Util extends com.km.copypasteshape.crop.Util {
}
