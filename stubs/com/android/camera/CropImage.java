// Replacement for the crop library's crop activity. It shows no frame to drag (so the outline
// colour goes unused): it crops the largest centred part of the source picture that has the
// output's aspect, scales it to outputX x outputY, writes it as a JPEG to the file that
// EXTRA_OUTPUT names and returns RESULT_OK, or RESULT_CANCELED when the source can't be read.
package com.android.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int outputX = getIntent().getIntExtra("outputX", 0), outputY = getIntent().getIntExtra("outputY", 0);
		Uri saveUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap source = BitmapFactory.decodeFile(getIntent().getData().getPath());
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int w = source.getWidth(), h = source.getHeight();
		int cropWidth = Math.min(w, h * outputX / outputY), cropHeight = cropWidth * outputY / outputX;
		Bitmap cropped = Bitmap.createBitmap(source, (w - cropWidth) / 2, (h - cropHeight) / 2, cropWidth, cropHeight);
		try {
			OutputStream out = new FileOutputStream(saveUri.getPath());
			Bitmap.createScaledBitmap(cropped, outputX, outputY, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			setResult(RESULT_OK);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
