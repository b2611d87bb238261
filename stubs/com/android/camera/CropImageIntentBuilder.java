// Replacement for the crop library's CropImageIntentBuilder: it makes the intent that starts the
// replacement crop activity, CropImage, beside it.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {

	private final int outputX, outputY;
	private final Uri saveUri;
	private Uri sourceImage;
	private int outlineColor;

	public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
		this.outputX = outputX;
		this.outputY = outputY;
		this.saveUri = saveUri;
	}

	public CropImageIntentBuilder setOutlineColor(int outlineColor) {
		this.outlineColor = outlineColor;
		return this;
	}

	public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
		this.sourceImage = sourceImage;
		return this;
	}

	/**
	 * Only the source, save target, output size and outline colour go into this intent, while the
	 * library's builder also adds aspect and scale extras.
	 */
	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, CropImage.class);
		intent.setData(sourceImage);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outlineColor", outlineColor);
		return intent;
	}
}
