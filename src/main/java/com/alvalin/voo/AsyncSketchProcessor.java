/*
 * Runs one image filter off the UI thread and hands the resulting bitmap to MainActivity.
 * doInBackground takes the first sketcher, records its filter_key in MainActivity.file_in_process,
 * and returns a PNG already cached under that key when one exists. Otherwise it picks an
 * image_Processing routine by the action string, caches the result under filter_key, and returns
 * it. The tinted variants also reuse, or create on a miss, intermediate renders cached under fixed
 * keys. An unmatched action or any exception yields null, which onPostExecute passes on unchanged.
 */
package com.alvalin.voo;

import Catalano.Imaging.Filters.Artistic.Blend;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

/**
 * The request object is the input, Integer progress is never published here, and the result is the
 * finished bitmap.
 */
public class AsyncSketchProcessor extends AsyncTask<sketcher, Integer, Bitmap> {

	
	@Override
	protected Bitmap doInBackground(sketcher... params) {
		// Requests a garbage collection before the bitmap decoding and allocation below.
		System.gc();

		Bitmap output_from_cache = null;
		Bitmap output = null;
		
		// Only the first request is processed; any further params are ignored.
		sketcher  my_sketcher = params[0];
		String action_wanted = my_sketcher.action;
		// Set before the cache lookup, so it holds this request's key even when the result comes
		// from the cache.
		MainActivity.file_in_process = my_sketcher.filter_key;
		// The final render is decoded as ARGB_8888, while the intermediates below are read as
		// RGB_565. A hit returns before the action is checked, so any action asking with an
		// already cached key gets that image.
		output_from_cache= Helper.GetBitampFromCache(my_sketcher.ctx,my_sketcher.filter_key,Bitmap.Config.ARGB_8888);
		if(output_from_cache != null) 
		{
			return output_from_cache;  //this filter was already rendered and cached
		}
		
		try {
			// Each branch renders, writes the result under filter_key so the next request with the
			// same key hits the cache above, and returns at once. The chain has no final else, so
			// an unmatched action leaves output null.
			if (action_wanted.equals("sketch"))
			{
				 output = image_Processing.make_pencil_sketch(my_sketcher.ctx);
				 Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
				 return output;
			}
			else if (action_wanted.equals("sketch_lines"))
			{
				 output = image_Processing.make_old_textbook(my_sketcher.ctx);
				 Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
				 return output;
			}
			else if (action_wanted.equals("line_drawing_standalone"))
			{
				 output = image_Processing.make_line_drawing(my_sketcher.ctx);
				 Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
				 return output;
			}
			else if(action_wanted.equals("sketch_color")) //colors the pencil sketch, reusing the cached sketch when there is one
			{
				// The light_sketch entry is shared: this branch and the sepia, blue and green
				// branches all read it and build it on a miss, so the pencil sketch is rendered
				// once for all of them.
				output_from_cache= Helper.GetBitampFromCache(my_sketcher.ctx,"light_sketch",Bitmap.Config.RGB_565);
				if(output_from_cache != null) 
				{
					output = image_Processing.AddColorToSketch(my_sketcher.ctx,output_from_cache);
					Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
					return output;
				}
				else
				{
					//make the sketch_image and save it off for future renders if the color has changed but not the sketch
					output = image_Processing.make_pencil_sketch(my_sketcher.ctx);
					// Saved before coloring so the cache holds the plain sketch that the other
					// tinted actions expect.
					Helper.SaveBitmapToCache(output,"light_sketch",my_sketcher.ctx);
					output = image_Processing.AddColorToSketch(my_sketcher.ctx,output);
					Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
					return output;
				}
				
				
			}
			else if (action_wanted.equals("sketch_half_tone"))
			{
				 output = image_Processing.make_half_tone(my_sketcher.ctx);
				 Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
				 return output;
			}
			else if(action_wanted.equals("sketch_half_tone_squares"))
			{
				 output = image_Processing.make_half_tone_squares(my_sketcher.ctx); 
				 Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
				 return output;
			}
			else if (action_wanted.equals("make_halftone_squre_sketch_color"))
			{
				// Reads the square half tone stored under the fixed key that the miss branch below
				// writes.
				output_from_cache= Helper.GetBitampFromCache(my_sketcher.ctx,"sketch_half_tone_squares",Bitmap.Config.RGB_565);
				if(output_from_cache != null) 
				{
					// The original photo comes from the cache and is passed as the first argument,
					// with the half tone blended over it by Overlay.
					output = Helper.GetBitampFromCache(my_sketcher.ctx,"orignal_img",Bitmap.Config.RGB_565);
					output = image_Processing.AddTheColor(output,output_from_cache,Blend.Algorithm.Overlay);
					Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
					return output;
				}
				else  //no cached square half tone yet, make and cache it first
				{
					 output = image_Processing.make_half_tone_squares(my_sketcher.ctx);
					 Helper.SaveBitmapToCache(output,"sketch_half_tone_squares",my_sketcher.ctx);
					 output_from_cache = Helper.GetBitampFromCache(my_sketcher.ctx,"orignal_img",Bitmap.Config.RGB_565);
					 output = image_Processing.AddTheColor(output_from_cache,output,Blend.Algorithm.Overlay);
					 Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
					 return output;
				}
			
			}
			else if (action_wanted.equals("make_otsu"))
			{
				 // Otsu thresholding runs on the cached original image rather than on a fresh
				 // render.
				 output_from_cache= Helper.GetBitampFromCache(my_sketcher.ctx,"orignal_img",Bitmap.Config.RGB_565);
				 output = image_Processing.OtsuThreshold(output_from_cache);
				 Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
				 return output;
			}
			else if(action_wanted.equals("abstract_painting"))
			{
				// The generated layer is combined with the cached original using a Screen blend.
				output_from_cache = image_Processing.make_abstract_painting(my_sketcher.ctx); 
			
				output = Helper.GetBitampFromCache(my_sketcher.ctx,"orignal_img",Bitmap.Config.RGB_565);
				
				output = image_Processing.OverlayLayers(output_from_cache, output,Blend.Algorithm.Screen);
				Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
				return output;
			}
			else if(action_wanted.equals("painting"))
			{
				
				output = image_Processing.make_painting(my_sketcher.ctx);
			
				Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
				return output;
	
			}
			
			
			
			else if (action_wanted.equals("sketch_sepia"))
			{
				output_from_cache= Helper.GetBitampFromCache(my_sketcher.ctx,"light_sketch",Bitmap.Config.RGB_565);
				if(output_from_cache == null) 
				{
					//make the sketch_image and save it off for future renders if the color has changed but not the sketch
					output = image_Processing.make_pencil_sketch(my_sketcher.ctx);
					Helper.SaveBitmapToCache(output,"light_sketch",my_sketcher.ctx);
					// A solid bitmap of the tint, sized to the sketch. With Screen blending, a
					// black pencil pixel takes the tint color and a white paper pixel stays white.
					output_from_cache =  image_Processing.GetBitmapOfColorForOverlay("#955803",output.getWidth(),output.getHeight());
					output = image_Processing.AddTheColor(output_from_cache,output,Blend.Algorithm.Screen);
					Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
					return output;
				}
				else  //tint the cached pencil sketch
				{
					// Sized from the cached sketch, because output is still null in this branch.
					output = image_Processing.GetBitmapOfColorForOverlay ("#955803",output_from_cache.getWidth(),output_from_cache.getHeight());
					output = image_Processing.AddTheColor(output,output_from_cache,Blend.Algorithm.Screen); 
					Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
					return output;
				}
			
			}
			
			else if (action_wanted.equals("sketch_blue"))
			{
			
				output_from_cache= Helper.GetBitampFromCache(my_sketcher.ctx,"light_sketch",Bitmap.Config.RGB_565);
				if(output_from_cache == null) 
				{
					//make the sketch_image and save it off for future renders if the color has changed but not the sketch
					output = image_Processing.make_pencil_sketch(my_sketcher.ctx);
					Helper.SaveBitmapToCache(output,"light_sketch",my_sketcher.ctx);
					// Same steps as the sepia branch, with a different tint.
					output_from_cache =  image_Processing.GetBitmapOfColorForOverlay("#0348bf",output.getWidth(),output.getHeight());
					output = image_Processing.AddTheColor(output_from_cache,output,Blend.Algorithm.Screen);
					Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
					return output;

				}
				else
				{
					output = image_Processing.GetBitmapOfColorForOverlay ("#0348bf",output_from_cache.getWidth(),output_from_cache.getHeight());
					output = image_Processing.AddTheColor(output,output_from_cache,Blend.Algorithm.Screen); 
					Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
					return output;
				}
				
			}
			
			else if (action_wanted.equals("sketch_green"))
			{
				output_from_cache= Helper.GetBitampFromCache(my_sketcher.ctx,"light_sketch",Bitmap.Config.RGB_565);
				if(output_from_cache == null) 
				{
					//make the sketch_image and save it off for future renders if the color has changed but not the sketch
					output = image_Processing.make_pencil_sketch(my_sketcher.ctx);
					Helper.SaveBitmapToCache(output,"light_sketch",my_sketcher.ctx);
					// Same steps as the sepia branch, with a different tint.
					output_from_cache =  image_Processing.GetBitmapOfColorForOverlay("#129212",output.getWidth(),output.getHeight());
					output = image_Processing.AddTheColor(output_from_cache,output,Blend.Algorithm.Screen);
					Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
					return output;
				}
				else
				{
					output = image_Processing.GetBitmapOfColorForOverlay ("#129212",output_from_cache.getWidth(),output_from_cache.getHeight());
					output = image_Processing.AddTheColor(output,output_from_cache,Blend.Algorithm.Screen);
					Helper.SaveBitmapToCache(output,my_sketcher.filter_key,my_sketcher.ctx);
					return output;
				}
				
			}

		} catch (Exception exception) {
			// The exception is logged with its message, and String.valueOf turns a null message
			// into text. The task then delivers null.
			Log.v("Check_This",String.valueOf(exception.getMessage()));
			output = null;
		}

		return output;
	}

	@Override
	protected void onPostExecute(Bitmap b) {
		// Runs on the UI thread after doInBackground and passes the bitmap, which may be null, to
		// MainActivity.
		MainActivity.ShowSketchOutput(b);
	}

}
