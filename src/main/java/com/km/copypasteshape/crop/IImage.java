package com.km.copypasteshape.crop;

import android.graphics.Bitmap;

/** One picture of an IImageList. */
public interface IImage {
    Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels);
}
