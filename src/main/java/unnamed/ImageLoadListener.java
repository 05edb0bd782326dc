/*
 * A callback that receives a decoded image together with the view that requested it.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoadListener {
	public void onImageLoaded(ImageView imageView, Drawable drawable);
}
