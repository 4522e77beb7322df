/*
 * Declares a parcelable collection of IImage items that can be opened with a ContentResolver,
 * queried by position or Uri, indexed, pruned, closed or deactivated, and asked for bucket ids.
 */
package com.km.copypasteshape.crop;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable {
    boolean isEmpty();

    int getCount();

    void open(ContentResolver cr);

    void close();

    IImage getImageAt(int i);

    IImage getImageForUri(Uri uri);

    int getImageIndex(IImage image);

    boolean removeImage(IImage image);

    boolean removeImageAt(int i);

    void checkThumbnail(int i) throws IOException;

    void deactivate();

    HashMap<String, String> getBucketIds();
}
