/*
 * Turns the photo cached as "orignal_img" into several drawn looks: pencil sketch, old textbook,
 * dot and square half tone, abstract painting, painting, and a coloured sketch. The sketch looks
 * share one path. getEdges builds an outline drawing, and posterize reduces the photo to a few
 * gray levels. make_layer_with_mask cuts a texture to the pixels of one level, combine_layers
 * stacks those layers over a background, and OverlayLayers multiplies the outlines on top.
 * Intermediate results pass through the Helper cache under fixed keys, so call order matters:
 * getEdges saves "lines_temp" before RemoveDotsPencilSketch reads it. The bitmaps are large, so
 * each step recycles what it no longer needs before the next one allocates.
 */
package com.alvalin.voo;

import Catalano.Core.IntRange;
import Catalano.Imaging.FastBitmap;
import Catalano.Imaging.FastBitmap.ColorSpace;
import Catalano.Imaging.Filters.Artistic.Blend;
import Catalano.Imaging.Filters.Artistic.Blend.Algorithm;
import Catalano.Imaging.Filters.GaussianBlur;
import Catalano.Imaging.Filters.Grayscale;
import Catalano.Imaging.Filters.Invert;
import Catalano.Imaging.Filters.LevelsLinear;
import Catalano.Imaging.Filters.OtsuThreshold;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class image_Processing {

	
	public static Bitmap make_pencil_sketch (Context ctx) throws IOException{
		// getEdges runs first. On a cache miss it also writes "lines_temp" and then
		// "edges_wip220255", which later calls reuse.
		Bitmap line_drawing = getEdges(ctx, 220, 255);
		
		System.gc();
		
		// The original is decoded only to learn its width and height, which size the background.
		// It is recycled at once to free memory for posterize.
		FastBitmap fb = new FastBitmap(Helper.GetBitampFromCache(ctx,"orignal_img",Bitmap.Config.RGB_565));
		int ImageWidth = fb.getWidth();
		int ImageHeight = fb.getHeight();
		fb.recycle();
		fb = null;
		System.gc();
		
		
		// posterize returns a grayscale FastBitmap when it computes fresh, but the RGB_565 cached
		// copy on later calls. toRGB gives the mask code the same form either way, and the red
		// channel then carries the gray level.
		FastBitmap posterized = posterize(4,ctx);
		posterized.toRGB();
		
		System.gc();
		
		
		
		
		
		// The near-white base shows wherever no layer keeps pixels. With four levels the brightest
		// posterized values, 252 and 255, match none of the masks 189, 126 and 63.
		Bitmap bg = GetBitmapOfColorForOverlay("#fdfdfd", ImageWidth, ImageHeight);
		
		// Each layer keeps its texture only where the posterized gray is near one level, so the
		// three layers cover separate bands. They are stacked lightest first, each over the
		// previous result.
		Bitmap layer1 = make_layer_with_mask(R.drawable.pencil_tile_big,posterized.toBitmap(),189,ctx);
		
		
		Bitmap output = combine_layers(bg, layer1);
		layer1.recycle();
		layer1 = null;
		bg.recycle();
		bg = null;
		
		
		System.gc();
		
		Bitmap layer2 = make_layer_with_mask(R.drawable.pencil_tile_big_2,posterized.toBitmap(),126,ctx);
		Bitmap output2 = combine_layers(output,layer2);
		layer2.recycle();
		layer2 = null;
		
		System.gc();
		
		Bitmap layer3 = make_layer_with_mask(R.drawable.pencil_tile_big_3_b,posterized.toBitmap(),63,ctx);
		
		System.gc();
		
		Bitmap output_without_lines = combine_layers(output2, layer3);
		layer3.recycle();
		layer3 = null;
		posterized.recycle();
		posterized = null;
		
		
		System.gc();
		
		
		// The textured picture is cached before the outlines are added.
		Helper.SaveBitmapToCache(output_without_lines, "pencil_sketch_wip", ctx);
		
		
		
		
	// Multiply leaves the picture unchanged under white parts of the line drawing and darkens it
	// under the strokes.
	Bitmap posterized_with_outlines = OverlayLayers(output_without_lines,line_drawing,Algorithm.Multiply);
	
	line_drawing.recycle();
	line_drawing = null;
	
	
	System.gc();
	
	
	
	

	
	
	return posterized_with_outlines;
		
	
		
		
		
		
	}
	
	/**
	 * Follows make_pencil_sketch, but uses hatching textures over tiled paper. All three layers
	 * are built before the paper, so posterized is freed before the background is allocated.
	 */
	public static Bitmap make_old_textbook (Context ctx) throws IOException{
		
		
		Bitmap line_drawing = getEdges(ctx, 220, 255);
		
		System.gc();
		
		
		FastBitmap fb = new FastBitmap(Helper.GetBitampFromCache(ctx,"orignal_img",Bitmap.Config.RGB_565));
		int ImageWidth = fb.getWidth();
		int ImageHeight = fb.getHeight();
		fb.recycle();
		fb = null;
		System.gc();
		
		
		FastBitmap posterized = posterize(4,ctx);
		posterized.toRGB();
		
		System.gc();
		
		
		
		
		Bitmap layer1 = make_layer_with_mask(R.drawable.lines_level1,posterized.toBitmap(),189,ctx);
		
		System.gc();
		
		
		
		Bitmap layer2 = make_layer_with_mask(R.drawable.lines_level2,posterized.toBitmap(),126,ctx);
		
		System.gc();
		
		
		Bitmap layer3 = make_layer_with_mask(R.drawable.lines_level3,posterized.toBitmap(),63,ctx);
		
		System.gc();
		
		
		
		posterized.recycle();
		posterized = null;
		
		
		
		

		
		
		
		// The paper resource is tiled at its native size to exactly the image dimensions.
		Bitmap bg = create_Tiled_bitmap(R.drawable.old_paper,ImageWidth, ImageHeight,ctx);
		
		Bitmap output = combine_layers(bg, layer1);
		
		layer1.recycle();
		layer1 = null;
		bg.recycle();
		bg = null;
		
		System.gc();
		
		Bitmap output2 = combine_layers(output,layer2);
		layer2.recycle();
		layer2 = null;
		
		
		Bitmap output_without_lines = combine_layers(output2, layer3);
		layer3.recycle();
		layer3 = null;
		
		
		
		
		Bitmap posterized_with_outlines = OverlayLayers(output_without_lines,line_drawing,Algorithm.Multiply);
		
		line_drawing.recycle();
		line_drawing = null;
		
		
		System.gc();
		
		
		
		
		
		

		
		
		return posterized_with_outlines;
		
	}
	
	
	// The line drawing alone, as every effect makes it.
	public static Bitmap make_line_drawing (Context ctx) throws IOException{
		return getEdges(ctx, 220, 255);
	}
	
	
	/**
	 * Same layering, but the dot textures are drawn in code at image size instead of tiled from
	 * resources.
	 */
	public static Bitmap make_half_tone (Context ctx) throws IOException{		
		
		Bitmap line_drawing = getEdges(ctx, 220, 255);
		
		System.gc();
		
		FastBitmap fb = new FastBitmap(Helper.GetBitampFromCache(ctx,"orignal_img",Bitmap.Config.RGB_565));
		int ImageWidth = fb.getWidth();
		int ImageHeight = fb.getHeight();
		fb.recycle();
		fb = null;
		System.gc();
		
		
		FastBitmap posterized = posterize(4,ctx);
		posterized.toRGB();
		
		System.gc();
		
		
		
		
		// Dot radius grows with darkness: 1 for band 189, 2 for 126 and 4 for 63. At radius 4, the
		// 8-pixel circles on a 4-pixel grid overlap into nearly solid black.
		Bitmap level_1 = make_half_tone_texture(1,ImageWidth,ImageHeight,Color.BLACK);
		Bitmap layer1 = make_layer_with_mask(level_1,posterized.toBitmap(),189);
		level_1.recycle();
		level_1 = null;
		
		System.gc();
		
		
		Bitmap level_2 = make_half_tone_texture(2,ImageWidth,ImageHeight,Color.BLACK);
		Bitmap layer2 = make_layer_with_mask(level_2,posterized.toBitmap(),126);
		level_2.recycle();
		level_2 = null;
		
		
		System.gc();
		
		
		Bitmap level_3 = make_half_tone_texture(4,ImageWidth,ImageHeight,Color.BLACK);
		Bitmap layer3 = make_layer_with_mask(level_3,posterized.toBitmap(),63);
		level_3.recycle();
		level_3 = null;
		
		
		
		System.gc();
		
		
		
		posterized.recycle();
		posterized = null;
		
		
		
		

		
		
		
		// A warm off-white colour is filled as the opaque bottom layer.
		Bitmap bg = GetBitmapOfColorForOverlay("#F0EADC", ImageWidth, ImageHeight);
		
		Bitmap output = combine_layers(bg, layer1);
		
		layer1.recycle();
		layer1 = null;
		bg.recycle();
		bg = null;
		
		System.gc();
		
		Bitmap output2 = combine_layers(output,layer2);
		layer2.recycle();
		layer2 = null;
		
		
		Bitmap output_without_lines = combine_layers(output2, layer3);
		layer3.recycle();
		layer3 = null;
		
		
		
		
		Bitmap posterized_with_outlines = OverlayLayers(output_without_lines,line_drawing,Algorithm.Multiply);
		
		line_drawing.recycle();
		line_drawing = null;
		
		
		System.gc();
		
		
		return posterized_with_outlines;
		
	}
	
	
	public static Bitmap make_half_tone_squares (Context ctx) throws IOException{		
		
		Bitmap line_drawing = getEdges(ctx, 220, 255);
		
		
		System.gc();
		
		FastBitmap fb = new FastBitmap(Helper.GetBitampFromCache(ctx,"orignal_img",Bitmap.Config.RGB_565));
		int ImageWidth = fb.getWidth();
		int ImageHeight = fb.getHeight();
		fb.recycle();
		fb = null;
		System.gc();
		
		
		FastBitmap posterized = posterize(4,ctx);
		posterized.toRGB();
		
		
		
		System.gc();
		
		
		
		
		// The squares are dark gray, 1, 2 and 4 pixels wide, on a 5-pixel grid, so even the
		// darkest band keeps 1-pixel gaps.
		Bitmap level_1 = make_old_comic_texture(1,ImageWidth,ImageHeight,Color.DKGRAY);
		Bitmap layer1 = make_layer_with_mask(level_1,posterized.toBitmap(),189);
		level_1.recycle();
		level_1 = null;
		
		System.gc();
		
		
		Bitmap level_2 = make_old_comic_texture(2,ImageWidth,ImageHeight,Color.DKGRAY);
		Bitmap layer2 = make_layer_with_mask(level_2,posterized.toBitmap(),126);
		level_2.recycle();
		level_2 = null;
		
		
		System.gc();
		
		
		Bitmap level_3 = make_old_comic_texture(4,ImageWidth,ImageHeight,Color.DKGRAY);
		Bitmap layer3 = make_layer_with_mask(level_3,posterized.toBitmap(),63);
		level_3.recycle();
		level_3 = null;
		
		
		System.gc();
		
		
		
		posterized.recycle();
		posterized = null;
		
		
		
		

		
		
		
		Bitmap bg = create_Tiled_bitmap(R.drawable.old_paper,ImageWidth, ImageHeight,ctx);
		
		Bitmap output = combine_layers(bg, layer1);
		
		layer1.recycle();
		layer1 = null;
		bg.recycle();
		bg = null;
		
		System.gc();
		
		Bitmap output2 = combine_layers(output,layer2);
		layer2.recycle();
		layer2 = null;
		
		
		Bitmap output_without_lines = combine_layers(output2, layer3);
		layer3.recycle();
		layer3 = null;
		Bitmap posterized_with_outlines = OverlayLayers(output_without_lines,line_drawing,Algorithm.Multiply);
		
		line_drawing.recycle();
		line_drawing = null;
		
		
		System.gc();
		
		
		return posterized_with_outlines;
		
	}
	

	
	
	
	
	//Helper Methods
	//Draws bmp2 on top of bmp1 in a new bitmap
	public static Bitmap combine_layers(Bitmap bmp1, Bitmap bmp2){
		// The result takes bmp1's size, and ARGB_8888 lets transparent pixels of bmp2 reveal bmp1.
		// bmp2 is drawn at the origin and clipped if larger. Neither input is recycled here; the
		// callers do that.
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOverlay);


		canvas.drawBitmap(bmp1, new Matrix(), null);
		canvas.drawBitmap(bmp2, 0, 0, null);

		return bmOverlay;
	}

	/**
	 * Grayscale first, then Otsu picks one global threshold from the histogram, leaving each pixel
	 * black or white.
	 */
	public static Bitmap OtsuThreshold(Bitmap src){

		FastBitmap fb = new FastBitmap(src);

		Grayscale g = new Grayscale();
		g.applyInPlace(fb);

		OtsuThreshold o = new OtsuThreshold();
		o.applyInPlace(fb);

		return fb.toBitmap();

	}
	
	//This function returns an Image having width and 
	//height same as the texture and only those pixels of the 
	//texture where the mask has the same color as the condition
	//for use in masking
	public static Bitmap make_layer_with_mask(Bitmap texture, Bitmap mask, int MaskColor){
		
		
		
		// Loops over the mask's size but reads the texture at the same coordinates, so the texture
		// must be at least as large as the mask. Here both come from the image dimensions.
		int width = mask.getWidth(),height = mask.getHeight();
		Bitmap texture_final = Bitmap.createBitmap(texture.getWidth(), texture.getHeight(), Bitmap.Config.ARGB_4444);
		
		int range=5;
		
		
		for (int x=0;x<width;x++)
		{
		      	for (int y=0;y<height;y++)
		       	{
		       	int pixel_of_mask = mask.getPixel(x, y);
		        int pixel_of_image = texture.getPixel(x, y);
		       	
		       	
		       	
		       	int A = Color.alpha(pixel_of_image);
		        int R = Color.red(pixel_of_image);
		        int G = Color.green(pixel_of_image);
		       	int B = Color.blue(pixel_of_image);
		       	       	
		       	int R_mask = Color.red(pixel_of_mask);//only the red will be checked
		       	
		       	
		       	// With MaskColor 126 and range 5, the bounds are 121 and 131. The strict tests
		       	// keep reds 122..130 and turn every other pixel fully transparent.
		       	int lower = MaskColor-range, higher = MaskColor+range;
		       	
		       	if ( (R_mask > lower) && (R_mask < higher) )
		       		texture_final.setPixel(x, y, Color.argb(A, R, G, B));
		       	else 
		       		texture_final.setPixel(x, y, Color.argb(0, 255, 255, 255));
		       	}
		}
		// Only the local reference is cleared; the caller still recycles the texture it passed.
		texture = null;
		System.gc();
		return texture_final;
		
		
	}
	
	//Method Overloading
	//Same above function but texture is a resource ID
	
	public static Bitmap make_layer_with_mask(int Texture, Bitmap mask, int MaskColor,Context ctx){
		
		
		int width = mask.getWidth(),height = mask.getHeight();
		
		// Starts from a full tiled copy and erases pixels outside the band. The test is the exact
		// complement of the other overload, so for 189 both keep reds 185..193.
		Bitmap texture_final = create_Tiled_bitmap(Texture, width, height, ctx);
		int range=5;
		
		
		
		
		 
		for (int x=0;x<width;x++)
		{
		      	for (int y=0;y<height;y++)
		       	{
		       	int pixel_of_mask = mask.getPixel(x, y);
		       	
		       	
		       	int R_mask = Color.red(pixel_of_mask);//only the red will be checked
		       	
		       	
		       	int lower = MaskColor-range, higher = MaskColor+range;
		       	
		       	if ( (R_mask <= lower) || (R_mask >= higher) )
		       		texture_final.setPixel(x, y, Color.argb(0, 255, 255, 255));
		       	}
		}
		
		System.gc();
		return texture_final;
		
		
	}
	
	
	/**
	 * Stretches the decoded resource to the exact size rather than tiling it; filter false means
	 * nearest-neighbour sampling.
	 */
	public static Bitmap getBitmapFromResourceID(int R_id, Context ctx, int Width, int Height){
		
		
		Bitmap bitmap_scaled = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(ctx.getResources(),R_id), Width, Height, false);
		
		return bitmap_scaled;
		
	}
	
	public static FastBitmap posterize(final int NumberOfLevels, final Context ctx){
		
		// The cache key leaves out NumberOfLevels, so once "posterized_wip" exists every level
		// count gets that cached result.
		Bitmap cached_result = Helper.GetBitampFromCache(ctx, "posterized_wip", Bitmap.Config.RGB_565);
		if(cached_result!=null)
			{
			FastBitmap l = new FastBitmap(cached_result);
			return l;
			}
		
		else {
			
			FastBitmap fastBitmap = new FastBitmap(Helper.GetBitampFromCache(ctx, "orignal_img", Bitmap.Config.RGB_565));
			
			//Converts the image to Grays
			//So that it can be later converted
			//To Black colors
			fastBitmap.toGrayscale();
			

			
			//Initiates the Final Image
			//We just have to set The Gray values Here
			
			
			
			IntRange range = new IntRange(0,180);
			// The gray input range 0..180 is spread over the full output, so grays at 180 and
			// above land at the top. More of the photo then falls into the lightest posterized
			// bands.
			LevelsLinear lvl = new LevelsLinear();
			lvl.setInGray(range);
			lvl.applyInPlace(fastBitmap);
			
			int width = fastBitmap.getWidth(),height = fastBitmap.getHeight();
		    FastBitmap l = new FastBitmap (width, height, ColorSpace.Grayscale);
		    
			// getGray and setGray take the row first here, so the outer loop runs over height.
			for (int x=0;x<height;x++)
			{
			      for (int y=0;y<width;y++)
			       {
			       int oldValue = fastBitmap.getGray(x, y);
			       int newValue = GetNewPosterizedValue(oldValue,NumberOfLevels);
			       
			        l.setGray(x, y, newValue );		       
			       }
			}
			
			// The result is cached as a bitmap for later effects. The object returned from this
			// call is still grayscale.
			Helper.SaveBitmapToCache(l.toBitmap(), "posterized_wip", ctx);
			
			System.gc();
			
			
			
			
			
			
			
			
			return l;
		}
		
	}
	
    private static int GetNewPosterizedValue(int oldValue, int NumberOfLevels)
    {
    	
        // With 4 levels BlockSize is 63, and HalfBlockSize equals the whole block, so output is
        // the top of the block. Input 100 is in block 2 and gives 126. Input 200 gives 252. Input
        // 255 lands in block 5, giving 315, clamped to 255.
        int BlockSize = 255 / NumberOfLevels;
        int HalfBlockSize = BlockSize ;

        /*
         * Divide through by the block size; the integer division drops
         * the resulting decimal places
         */
        int TheBlockWhereOurNumberIs = oldValue / BlockSize + 1;

        //The filter works by taking a pixels RGB value, finding a representative block value
        //and setting it to a new value based on the colour intensity within that block.
        int Output = ((TheBlockWhereOurNumberIs - 1) * BlockSize + HalfBlockSize);

        //Graphics Formats require a bounds checking and limiting to ensure
        //values do not exceed the supplied range. We do this using the following checks

        if (Output > 255)
            Output = 255;

        if (Output < 0)
            Output = 0;

        //We return the finished output back to our Image Processing routine.
        return Output;
    }
	
    public static Bitmap make_half_tone_texture(int cricle_size, int canvas_width, int canvas_height, int Color){
		
    	// ARGB_4444 starts fully transparent, so only the circles are opaque; masking later copies
    	// that transparency.
    	Bitmap bmp =Bitmap.createBitmap(canvas_width, canvas_height, Bitmap.Config.ARGB_4444);
		    	
    	Canvas canvas = new Canvas(bmp);    	
    	
    	
    	
    	Paint paint = new Paint();
    	paint.setColor(Color);    	
    	paint.setStyle(android.graphics.Paint.Style.FILL);
    	canvas.drawBitmap(bmp, new Matrix(), null);
    	
    	int Spacing = 4;
    	
    	// Circles are centred on grid points from 0, so those on the top and left edges are drawn
    	// partly off the canvas.
    	for (int x=0;x<canvas_width;x+=Spacing){
    		for (int y=0; y<canvas_height;y+=Spacing)
    			
        		canvas.drawCircle(x, y, cricle_size, paint);
    	}
    	
    	return bmp;
		
	}
    
    
    public static Bitmap make_old_comic_texture(int square, int canvas_width, int canvas_height, int Color){
		
    	Bitmap bmp =Bitmap.createBitmap(canvas_width, canvas_height, Bitmap.Config.ARGB_4444);
		    	
    	Canvas canvas = new Canvas(bmp);    	
    	
    	
    	
    	Paint paint = new Paint();
    	paint.setColor(Color);    	
    	paint.setStyle(android.graphics.Paint.Style.FILL);
    	
    	
    	// Each square is square pixels wide, starting Half_length before its grid point: square 4
    	// spans x-2..x+2, 2 spans x-1..x+1, and 1 spans x..x+1.
    	int Half_length = square/2;
    	int Spacing = 5;
    	
    	for (int x=0;x<canvas_width;x+=Spacing){
    		for (int y=0; y<canvas_height;y+=Spacing)
    			
        		canvas.drawRect(x-Half_length,y-Half_length,x-Half_length+square,y-Half_length+square, paint);
    	}
    	
    	return bmp;
		
	}
    
    
    public static Bitmap OverlayLayers(Bitmap OrignalBitmap, Bitmap overlay, Algorithm algo){
		
		// The overlay is the blend source, and the original is the target changed in place. toRGB
		// puts the target in colour form before blending.
		FastBitmap overlay_fb = new FastBitmap(overlay);
		
		FastBitmap orignal_fb = new FastBitmap(OrignalBitmap);//Orignal Picture
		
		
		orignal_fb.toRGB();
		
		Blend b = new Blend(overlay_fb, algo);
		
		b.applyInPlace(orignal_fb);
		
		return  orignal_fb.toBitmap();
		
	}
	
    
    public static Bitmap AddTheColor(Bitmap layer,Bitmap base, Algorithm algo){
		
	    // The base is blended and returned; the layer is blended onto it. make_painting passes
	    // the original photo as the base.
	    Bitmap final_output = OverlayLayers(base, layer, algo);
	    
	    return final_output;	
	}
    
    
    //Returns a Bitmap which has the specified height and width
  //and is filled with the specified color
    
    public static Bitmap GetBitmapOfColorForOverlay(String HTMLColor, int CanvasWidth, int CanvasHeight){
    	
    	// The fill is fully opaque so the bitmap can serve as the bottom layer of combine_layers.
    	Bitmap bmp =Bitmap.createBitmap(CanvasWidth,CanvasHeight, Bitmap.Config.ARGB_8888);
    	
    	Canvas canvas = new Canvas(bmp);
    	
    	Paint paint = new Paint();
    	paint.setColor(Color.parseColor(HTMLColor));
    	paint.setStyle(android.graphics.Paint.Style.FILL);
    	canvas.drawRect(0, 0, CanvasWidth, CanvasHeight, paint);
    	
    	return bmp;
    	
    	
    }
    
    public static Bitmap getEdges(Context ctx, int LowOfRange, int HighOfRange){
    	
    	// The key includes the range: 220 and 255 give "edges_wip220255". A cache hit skips all
    	// the work below, including the "lines_temp" write.
    	Bitmap cached_result = Helper.GetBitampFromCache(ctx, "edges_wip"+String.valueOf(LowOfRange)+String.valueOf(HighOfRange), Bitmap.Config.RGB_565);
    	if(cached_result==null)
    	{
    		
    		
    		double sigma = 8;
    		int size = 5;
    		FastBitmap layerA = new FastBitmap(Helper.GetBitampFromCache(ctx, "orignal_img", Config.ARGB_8888));
    		
    		// Gray is converted back to RGB so both blend inputs have three channels.
    		layerA.toGrayscale();
    		layerA.toRGB();
    		
    		
    		// layerB is inverted and blurred, then colour-dodged onto the gray copy. Where the
    		// photo is smooth, the blurred inverse nearly cancels the base and dodge goes toward
    		// white. At edges the blur differs from the base, so darker strokes remain.
    		FastBitmap layerB = new FastBitmap(layerA);
    		
    		
    		
    		
    		
    		Invert i = new Invert();
    		i.applyInPlace(layerB);
    		
    		
    		
    		
    		
    		
    		GaussianBlur gb = new GaussianBlur (sigma,size);
    		gb.applyInPlace(layerB);
    		
    		
    		Blend b = new Blend(layerB,Algorithm.ColorDodge);
    		b.applyInPlace(layerA);
    		
    		
    		
    		layerA.toGrayscale();
    		
    		
    		
    		// Input range 220..255 maps 220 to 0, and anything darker clips to black, which turns
    		// faint dodge strokes into bold lines.
    		IntRange range = new IntRange(LowOfRange,HighOfRange);
    		LevelsLinear lvl = new LevelsLinear();
    		lvl.setInGray(range);
    		lvl.applyInPlace(layerA);
    		
    		
    		// Saved because RemoveDotsPencilSketch reads "lines_temp" back from the cache rather
    		// than taking it as an argument, so this must come first.
    		Helper.SaveBitmapToCache(layerA.toBitmap(), "lines_temp", ctx);
    		
    		layerA.recycle();
    		layerA = null;
    		
    		
    		Bitmap clean_output = RemoveDotsPencilSketch(ctx);		
    		
    		
    		
    		
    		
    		Helper.SaveBitmapToCache(clean_output, "edges_wip"+String.valueOf(LowOfRange)+String.valueOf(HighOfRange), ctx);
    		cached_result = clean_output;
    		
    		
    	}
    	
    	return cached_result;

    }
    
    
    
    
    public static Bitmap create_Tiled_bitmap(int Resourse_id, int Width, int Height, Context ctx){
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// inScaled false keeps the tile at its native pixel size instead of scaling it for screen
    	// density.
    	options.inScaled = false;
    	Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), Resourse_id, options);
    	Rect rect = new Rect(0,0, Width,Height);
    	BitmapDrawable mDrawable = new BitmapDrawable(ctx.getResources(), bitmap);
    	// Repeat on both axes tiles from the top-left, and bounds equal to the target make the
    	// drawable fill the whole new bitmap.
    	mDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
    	mDrawable.setBounds(rect);
    	Bitmap bm = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bm);
    	mDrawable.draw(canvas);
    	
    	return bm;
    	
    	

    	
    }
    
    
    
 // -------------------------------------------------------------------
 	// For Abstract Painting
 	// -------------------------------------------------------------------
    
    public static Bitmap make_abstract_painting(Context ctx) throws IOException{
 		
 		//Adds The first layer of the texture
 		
 		
 		FastBitmap posterized = posterize(4,ctx);
 		double sigma = 10;
 		int size = 2;
 		// The small kernel softens the hard steps between posterized bands.
 		GaussianBlur gb = new GaussianBlur (sigma,size);
 		gb.applyInPlace(posterized);
 		
 		
 		
 		// The texture is stretched to the posterized size so both blend inputs match.
 		Bitmap the_water_color_texture = getBitmapFromResourceID(R.drawable.water_color_bg, ctx, posterized.getWidth(), posterized.getHeight());

 		// Screen lightens: every result pixel is at least as bright as either input.
 		Bitmap output = OverlayLayers(posterized.toBitmap(),the_water_color_texture,Algorithm.Screen);
 		
 		return output;
 		
 		
 	}
 	
 	
        // -------------------------------------------------------------------
	// For Painting
	// -------------------------------------------------------------------
	
	public static Bitmap make_painting(Context ctx) throws IOException{
		//Adds The first layer of the texture






		FastBitmap posterized_for_painting = new FastBitmap(posterize_for_painting(ctx,4));

		double sigma = 10;
		int size = 5;
		GaussianBlur gb = new GaussianBlur (sigma,size);
		// The blur hides the band edges of the painting tones.
		gb.applyInPlace(posterized_for_painting);



		Bitmap with_posters_only_and_gaussian_blur = posterized_for_painting.toBitmap();
		// Overlay blends the soft gray bands onto the original photo, which is the changed target,
		// so the photo's colours remain under the tonal shifts.
		return AddTheColor(with_posters_only_and_gaussian_blur,Helper.GetBitampFromCache(ctx,"orignal_img", Config.RGB_565),Algorithm.Overlay);

	}
    
    
 // -------------------------------------------------------------------
	// POSTERIZE METHODS USED FOR PAINTING
	// -------------------------------------------------------------------
	

	public static Bitmap posterize_for_painting(final Context ctx ,final int NumberOfLevels){
  		
  		
  		// No cache here; the original is posterized again on each call.
  		FastBitmap fastBitmap = new FastBitmap(Helper.GetBitampFromCache(ctx, "orignal_img", Bitmap.Config.RGB_565));
  		
  		//Converts the image to Grays
  		//So that it can be later converted
  		
  		fastBitmap.toGrayscale();

  		
  		
  		
  		
      
      	
      	int width = fastBitmap.getWidth(),height = fastBitmap.getHeight();
          FastBitmap l = new FastBitmap (width, height, ColorSpace.Grayscale);
          
      	for (int x=0;x<height;x++)
      	{
      	      for (int y=0;y<width;y++)
      	       {
      	       int oldValue = fastBitmap.getGray(x, y);
      	       int newValue = GetNewPosterizedValue_painting(oldValue,NumberOfLevels);
      	       
      	        l.setGray(x, y, newValue );		       
      	       }
      	}
      	
      
      	
      	System.gc();
      	
      	
      	return l.toBitmap();
      	
  
  	}
  	            
    private static int GetNewPosterizedValue_painting(int oldValue, int NumberOfLevels)
    {
        // Ranges: above 195 gives 244, 136..195 gives 224, 76..135 gives 204, and 75 or less gives
        // 150. The four tests cover every int, so the initial 0 is never returned.
        int Output = 0;
    	if ( oldValue > 195)
    		Output = 244;
    	if ( (oldValue>135) && (oldValue<=195) )
    		Output = 224;
    	if ( (oldValue>75) && (oldValue<=135) )
    		Output = 204;
    	if ( oldValue<=75 )
    		Output = 150;
    	
    	
        return Output;
    }





    public static Bitmap AddColorToSketch (final Context ctx, final Bitmap sketch){

      	
      	
	  	// The original must be at least as large as the sketch, since pixels are indexed by the
	  	// sketch's size.
	  	FastBitmap orignal = new FastBitmap(Helper.GetBitampFromCache(ctx, "orignal_img", Bitmap.Config.ARGB_8888));
	  	FastBitmap the_sketch = new FastBitmap(sketch);
	  		
	  	
	  	int w = the_sketch.getWidth(), h = the_sketch.getHeight();
	  	FastBitmap l = new FastBitmap(w, h, ColorSpace.RGB);
	  	
	  	
	  	int r,g,b;
	  	
	  	for(int i=0;i<h;i++)
	  	{
	  		for(int j = 0 ; j<w;j++)
	  		{
	  			// The red channel alone picks the branch for all three channels.
	  			if (the_sketch.getRed(i, j)>210){
	  				
	  				
	  				// With sketch 230 and original 55: 25*2*200 is 10000, and divided by 255 that
	  				// is 39, so the channel becomes 216.
	  				int temp = 255-(((255-the_sketch.getRed(i, j))*2*(255-orignal.getRed(i, j)))/255);
	  				temp = Math.min(255, temp);
	  				
	  				
	  				l.setRed(i, j, temp);
	  				temp = 255-(((255-the_sketch.getGreen(i, j))*2*(255-orignal.getGreen(i, j)))/255);
	  				temp = Math.min(255, temp);
	  				
	  				
	  				l.setGreen(i, j, temp);
	  				
	  				temp = 255-(((255-the_sketch.getBlue(i, j))*2*(255-orignal.getBlue(i, j)))/255);
	  				temp = Math.min(255, temp);
	  				
	  				l.setBlue(i, j, temp);

	  				
	  				
	  				
	  				
	  				
	  				
	  			}
	  			else{
		  			
		  			//Screen Mode 
		  			r = 255-(((255-the_sketch.getRed(i, j))*(255-orignal.getRed(i, j)))>>8);
		  			// The shift divides by 256, a screen blend. With both values 100: 155*155 is
		  			// 24025, shifted it is 93, and the result is 162.
		  			g = 255-(((255-the_sketch.getGreen(i, j))*(255-orignal.getGreen(i, j)))>>8);
		  			b = 255-(((255-the_sketch.getBlue(i, j))*(255-orignal.getBlue(i, j)))>>8);
		  			
		  			
		  			l.setRGB(i, j, r, g, b);
	  				
	  			
	  		}
	  		}
	  		
	  		
	  		
	  	}
	  	
	  	
	  	return l.toBitmap();
	  	
  	}
    
  //Returns the current time in seconds
  		private static long GetUnixTime(){
  			
  			// Integer division truncates, so 1500 ms gives 1.
  			long unixTime = System.currentTimeMillis() / 1000L;
  			return unixTime;
  			
  		}
  	
    //IT REMOVES THE DOTS IN THE SKETCH
    public static Bitmap RemoveDotsPencilSketch(final Context ctx){
		
    	
    	// The gray photo is lifted with input range 0..246, so near-whites become pure white
    	// before blending.
    	final FastBitmap fastBitmap = new FastBitmap(Helper.GetBitampFromCache(ctx, "orignal_img", Bitmap.Config.RGB_565));
		
		//Converts the image to Grays
		//So that it can be later converted
		//To Black colors
		fastBitmap.toGrayscale();
		
		IntRange range = new IntRange(0,246);
		LevelsLinear lvl = new LevelsLinear();
		lvl.setInGray(range);
		lvl.applyInPlace(fastBitmap);
		
		
		fastBitmap.toRGB();
		

		// Screening the lightened photo over the lines brightens them wherever the photo is light,
		// so stray dark specks in bright areas fade. Lines over dark areas of the photo stay
		// nearly unchanged.
		FastBitmap orignal_fb = new FastBitmap(Helper.GetBitampFromCache(ctx, "lines_temp", Bitmap.Config.RGB_565));
		
		Blend b = new Blend(fastBitmap, Algorithm.Screen);
		
		b.applyInPlace(orignal_fb);
		
		return  orignal_fb.toBitmap();
		
    }
    
}
