/*
 * Carries one filter request's context, action name, cache key, source image URI and tuning values
 * into the background task.
 */
package com.alvalin.voo;

import android.content.Context;
import android.net.Uri;

public class sketcher {
	Context ctx;
	String action;
	int ContastCorrectionOnPencilSketch,GreyColorOfLineDrawing,NumberOfPosterizationSegements,PaperTexture,
	Level1_drawable,Level2_drawable,Level3_drawable;
	Uri image_uri;
	String filter_key;
	double PercentageWhiteWanted;
}
