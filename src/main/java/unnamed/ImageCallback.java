/*
 * Image-load callback that posts a SetImageTask to the activity, so the ImageView is only changed
 * on the UI thread, whatever thread reports the load.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.baidu.cards.ui.MyCardsActivity;

public final class ImageCallback implements ImageLoadListener {
	final MyCardsActivity activity;
	
	public ImageCallback(MyCardsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onImageLoaded(ImageView imageView, Drawable drawable) {
		activity.runOnUiThread(new SetImageTask(this, imageView, drawable));
	}
}
