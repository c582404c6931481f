// Replacement for PhotoView's com.github.chrisbanes.photoview.PhotoView (zoomable image view):
// a plain ImageView; AlbumActivity and FloorActivity only use what ImageView holds.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Lacks the pinch and double-tap zoom that the real PhotoView adds to ImageView.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
