/*
 * Runnable posted by ImageCallback that puts the loaded drawable into its ImageView; the callback
 * runs it on the UI thread.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class SetImageTask implements Runnable {
	final ImageCallback owner;
	private final ImageView view;
	private final Drawable drawable;
	
	SetImageTask(ImageCallback owner, ImageView view, Drawable drawable) {
		this.owner = owner;
		this.view = view;
		this.drawable = drawable;
	}

	@Override
	public final void run() {
		view.setImageDrawable(drawable);
	}
}
