package com.alvalin.voo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Helper {

	/**
	 * Stores the bitmap as a lossless PNG named file_Name + ".png" in the app cache directory.
	 * Every failure is ignored, so a later lookup simply misses.
	 */
	public static void SaveBitmapToCache(Bitmap bitmap,String file_Name,Context ctx) {
		
		try {
		   File cachePath = ctx.getCacheDir();  
		   if (!cachePath.exists())  
			   {
			   cachePath.mkdirs();
			   }
            File file = new File(cachePath, file_Name + ".png"); 
              if (file.exists())  
              file.delete(); //replace any older render stored under the same key
         
          	OutputStream fOut = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG,100, fOut);
            fOut.flush();
            fOut.close();
		 
		} catch (Exception exception){
	      
		}
    }

	/**
	 * Returns null when no file exists for the key, or when the file cannot be decoded.
	 */
	public static Bitmap GetBitampFromCache(Context ctx, String file_Name, Bitmap.Config Config) {
		
		
		File cachePath = ctx.getCacheDir();
        File file = new File(cachePath, file_Name + ".png");
        if (file.exists()) 
        {
	
		    BitmapFactory.Options opt = new BitmapFactory.Options();
		    opt.inPreferredConfig = Config;
		    Bitmap ret = BitmapFactory.decodeFile(file.getPath(),opt);
		    return ret;

       }
        else
        { return null;}	
	}

}
