/*
 * Runs the app's single photo-effects screen: the user picks a gallery image or takes a photo,
 * which is downscaled, turned upright and cached under the key "orignal_img", and may then be
 * cropped. Tapping an effect button fills a sketcher with an action and filter key and runs it on
 * an AsyncSketchProcessor. ShowSketchOutput shows the result, and Save or Share writes the cached
 * bitmap named by file_in_process to external storage as a PNG. The views and flags are static so
 * the static button handlers can reach them, and every background job is bracketed by
 * UA_ActionsFilterInitated, which locks the UI, and UA_ActionsFilterCompleted, which unlocks it. A
 * launch counter in SharedPreferences decides when to offer a rating dialog, and analytics hits
 * and ad requests are sent along the way.
 */
package com.alvalin.voo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity{

	
	/**
	 * Views are held in static fields so the static effect handlers and ShowSketchOutput can use
	 * them without an activity instance; InitalizeUAElements fills them in onCreate, and every
	 * later use depends on that having run.
	 */
	static ProgressBar progress_bar_spinner;
	static FrameLayout parda;
	static ImageView TheImage;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the picker, camera
	 * and cropper results apart by these values.
	 */
	static final int PICK_IMAGE=1;
	static final int REQUEST_TAKE_PHOTO = 2;
	private static int REQUEST_CROP_PICTURE = 3;
	static ImageButton btn_light_sketch,btn_light_sketch_color,btn_lines_sketch,btn_halftone_sketch,btn_halftone_square_sketch,btn_halftone_square_sketch_color,btn_water_color,btn_line_drawing,btn_china,btn_pencil_speia,btn_pencil_blue,btn_pencil_green,btn_orignal,btn_abstract_painting;
	static ImageButton btn_camera_dark,btn_gallery_dark;
	static LinearLayout ad_bar,TopBar;
	static ImageButton btn_gallery,btn_camera;
	static HorizontalScrollView BottomBar;
	static ImageButton Share,Save,Crop;
	/**
	 * URI of the image being worked on: a gallery content URI, the camera's output file, or the
	 * crop output file; getThumbnail reads from it.
	 */
	static Uri orignal_image;
	/**
	 * Longest-side target for decoding; SetUpImageViewWidthHeight resets it to 600 or 300 from the
	 * screen size, and getThumbnail divides by it to pick the sample size.
	 */
	public static int THUMBNAIL_SIZE=500;
	/**
	 * False while a background job runs, so onBackPressed ignores the key until
	 * UA_ActionsFilterCompleted sets it back to true.
	 */
	static Boolean should_back_button_work;
	static Boolean has_first_effect_been_applied;
	/**
	 * Chooses what onResume does: false keeps the start screen with controls hidden, true requests
	 * an ad instead.
	 */
	static Boolean has_a_pic_been_picked;
	static TextView PleaseWait;
	AdView mAdView;
	RelativeLayout big_layout;
	/**
	 * Read by the BottomBar touch listener; while true, touches are consumed so the effect strip
	 * cannot scroll during a job.
	 */
	static Boolean block_scroll_view;
	/**
	 * Cache key of the bitmap that Save and Share export; it is handed unchanged to
	 * Helper.GetBitampFromCache inside those tasks.
	 */
	public static String file_in_process="";
	/**
	 * Analytics tracker set in InitalizeAnalytics; HitAnalytcis dereferences it, so no effect
	 * handler may run before onCreate.
	 */
	static Tracker t;
	/**
	 * Name of the private SharedPreferences file that holds the launch counter and the rating
	 * flags.
	 */
	public static final String PREFS_FILE_NAME = "SettingsFile";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The counter runs before setContentView; the rating dialog it may show is a separate
		// window, so it does not need this screen's views.
		IncementAppLaunchCounter();
		setContentView(R.layout.activity_main);
		// The view lookups must come first, because SetUpImageViewWidthHeight reads TopBar,
		// BottomBar and TheImage, and onResume reads the flags set here.
		InitalizeUAElements();
		SetUpImageViewWidthHeight();
		// The tracker has to exist before the "App Launch" hit on the next line.
		InitalizeAnalytics();
		HitAnalytcis("App Launch");
		
		/** Keep the screen on */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	
	@SuppressLint("NewApi")
	public void onResume(){
		super.onResume();
		// onCreate sets this flag to false, so a fresh start always shows the bare start screen
		// until an image loads.
		if(!has_a_pic_been_picked){
			StartupHideAllUAElements();
		}
		else {
			// A new ad request is built on every resume once a picture has been picked.
			RequestAds();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Clears the cached original and every effect result when the activity is destroyed;
			// failures are only printed.
			trimCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onBackPressed(){
		// While the flag is false the press is swallowed, so the activity stays put mid-job
		// instead of closing.
		if(should_back_button_work)super.onBackPressed();
	}
	
	@SuppressLint("FloatMath")
	public void PickImage(View v){
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_one)),PICK_IMAGE);     
	}

	public void StartCamera(View v){
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If no app handles ACTION_IMAGE_CAPTURE, the tap does nothing.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				// An IOException leaves photoFile null, and then the camera is not started and
				// nothing is shown to the user.
				photoFile = createImageFile();
			} catch (IOException ex) {

			}
			if (photoFile != null) {
				// With EXTRA_OUTPUT the camera app writes the full image to this file; the same
				// file URI is kept in orignal_image for getThumbnail, whose "camera_click" path
				// reads EXIF from its path.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				orignal_image= Uri.fromFile(photoFile);
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			}
		}
	}

	public void Crop(View v)
	{
		// The crop output goes to "orignal_cropped.jpg" in the cache; getTempCropFile deletes any
		// old copy first, so a leftover file cannot be mistaken for a new crop.
		File croppedImageFile = getTempCropFile();
		Uri croppedImage = Uri.fromFile(croppedImageFile);

	
		CropImageIntentBuilder cropImage = new CropImageIntentBuilder( 200, 200, croppedImage);
		cropImage.setOutlineColor(0xFF03A9F4);
		// The cropper's source is a file in the cache directory, not orignal_image, so it works on
		// the cached copy rather than the first picked or captured picture.
		File FullSizeBitampFile = new File(getCacheDir(), "orignal_img.png");
		Uri orignal_full_size = Uri.fromFile(FullSizeBitampFile);
		cropImage.setSourceImage(orignal_full_size);
		// Pointed at the crop output before the crop starts; on success
		// UpdateCroppedFileToOrignalFile copies that file into the "orignal_img" cache entry.
		orignal_image = croppedImage;
		startActivityForResult(cropImage.getIntent(MainActivity.this), REQUEST_CROP_PICTURE);
	}
	
	public void Save(View v){
		// Locks the UI before the task starts; the task's onPostExecute unlocks it whether or not
		// the write succeeded.
		UA_ActionsFilterInitated(MainActivity.this);
		SaveImageTask task = new SaveImageTask(MainActivity.this);
		task.execute(file_in_process);
	}
	
	public void Share(View v){
		UA_ActionsFilterInitated(MainActivity.this);
		SaveImageAndShare task = new SaveImageAndShare(MainActivity.this);
		task.execute(file_in_process);
	}
	
	// Orignal 
	public static void btn_orignal(View v) throws FileNotFoundException, IOException{
		// Same pattern as every effect button: lock the UI, build one sketcher with an action and
		// a filter key, and run it as a one-element array on a new AsyncSketchProcessor. This one
		// sends no analytics hit.
		UA_ActionsFilterInitated(v.getContext());
		sketcher my_Sketch= new sketcher();
		my_Sketch.action = "orignal_img";
		my_Sketch.filter_key = "orignal_img";
		my_Sketch.ctx = v.getContext();
		sketcher x[] = {my_Sketch};
		AsyncSketchProcessor AsyncSketchProcessor1 = new AsyncSketchProcessor();
		AsyncSketchProcessor1.execute(x);
	}

	// Light Sketch
	public static void make_light_sketch(View v) throws FileNotFoundException, IOException{
		// The hit name is the analytics screen name; it is sent before the UI is locked, so it
		// goes out even if the job then fails.
		HitAnalytcis("Light Sketch");
		UA_ActionsFilterInitated(v.getContext());
		sketcher my_Sketch= new sketcher();
		my_Sketch.action="sketch";
		my_Sketch.filter_key = "light_sketch";
		my_Sketch.ctx=v.getContext();
		sketcher x[]={my_Sketch};
		AsyncSketchProcessor AsyncSketchProcessor1=new AsyncSketchProcessor();
		AsyncSketchProcessor1.execute(x);
	}
	//Color Pencil Sketch
	public static void make_light_sketch_color(View v) throws FileNotFoundException, IOException{
		HitAnalytcis("Color Pencil Sketch");
		UA_ActionsFilterInitated(v.getContext());
		sketcher my_Sketch= new sketcher();
		my_Sketch.action = "sketch_color";
		my_Sketch.ctx = v.getContext();
		my_Sketch.filter_key = "sketch_color_light"; 
		sketcher x[] = {my_Sketch};
		AsyncSketchProcessor AsyncSketchProcessor1 = new AsyncSketchProcessor();

		AsyncSketchProcessor1.execute(x);
	}
	// Pencil Speia
	public static void make_pencil_sepia(View v) throws FileNotFoundException, IOException{
		HitAnalytcis("Sketch Sepia");
		UA_ActionsFilterInitated(v.getContext());
		sketcher my_Sketch = new sketcher();
		my_Sketch.action = "sketch_sepia";
		my_Sketch.filter_key = "sketch_sepia";
		my_Sketch.ctx = v.getContext();
		sketcher x[] = {my_Sketch};
		AsyncSketchProcessor AsyncSketchProcessor1 = new AsyncSketchProcessor();
		AsyncSketchProcessor1.execute(x);
	}


	// Pencil Blue 
	public static void make_pencil_blue(View v) throws FileNotFoundException, IOException{
		HitAnalytcis("Sketch Blue");
		UA_ActionsFilterInitated(v.getContext());
		sketcher my_Sketch = new sketcher();
		my_Sketch.action = "sketch_blue";
		my_Sketch.filter_key = "sketch_blue";
		my_Sketch.ctx = v.getContext();
		sketcher x[] = {my_Sketch};
		AsyncSketchProcessor AsyncSketchProcessor1 = new AsyncSketchProcessor();
		AsyncSketchProcessor1.execute(x);
	}



	// Pencil Green
	public static void make_pencil_green(View v) throws FileNotFoundException, IOException{
		HitAnalytcis("Sketch Green");
		UA_ActionsFilterInitated(v.getContext());
		sketcher my_Sketch = new sketcher();
		my_Sketch.action = "sketch_green";
		my_Sketch.filter_key = "sketch_green";
		my_Sketch.ctx = v.getContext();
		sketcher x[] = {my_Sketch};
		AsyncSketchProcessor AsyncSketchProcessor1 = new AsyncSketchProcessor();
		AsyncSketchProcessor1.execute(x);
	}

	//china
	
	public void make_china(View v) throws FileNotFoundException, IOException{
		HitAnalytcis("China");
		UA_ActionsFilterInitated(v.getContext());
		sketcher my_Sketch = new sketcher();
		// Only some handlers set image_uri; the rest leave it as sketcher's default.
		my_Sketch.image_uri = orignal_image;
		my_Sketch.action ="make_otsu";
		my_Sketch.ctx = v.getContext();
		my_Sketch.filter_key = "make_otsu";		
		sketcher x[] = {my_Sketch};
		AsyncSketchProcessor AsyncSketchProcessor1 = new AsyncSketchProcessor();	
		AsyncSketchProcessor1.execute(x);
	}
	
	public static void make_lines_sketch(View v) throws FileNotFoundException, IOException
	{
		HitAnalytcis("Old Textbook");
		UA_ActionsFilterInitated(v.getContext());
		sketcher my_Sketch = new sketcher();
		my_Sketch.image_uri = orignal_image;
		my_Sketch.action = "sketch_lines";
		my_Sketch.filter_key = "sketch_lines";
		// Unlike the plain effects, this handler sets tuning values, three level drawables, a
		// paper texture and a white percentage on the sketcher; the plain handlers leave those
		// fields at whatever sketcher defines.
		my_Sketch.ContastCorrectionOnPencilSketch = 70;
		my_Sketch.ctx = v.getContext();
		my_Sketch.GreyColorOfLineDrawing = 10;
		my_Sketch.Level1_drawable = R.drawable.lines_level1;
		my_Sketch.Level2_drawable = R.drawable.lines_level2;
		my_Sketch.Level3_drawable = R.drawable.lines_level3;
		my_Sketch.NumberOfPosterizationSegements = 4;
		my_Sketch.PaperTexture = R.drawable.old_paper;
		my_Sketch.PercentageWhiteWanted = 20;
		sketcher x[] = {my_Sketch};
		AsyncSketchProcessor AsyncSketchProcessor1 = new AsyncSketchProcessor();

		AsyncSketchProcessor1.execute(x);
	}
	
	// Water Painting
	public static void make_painting(View v) throws FileNotFoundException, IOException{
		HitAnalytcis("Water Color Painting");
		UA_ActionsFilterInitated(v.getContext());
		sketcher my_Sketch = new sketcher();
		my_Sketch.action = "painting";
		my_Sketch.filter_key = "painting";
		my_Sketch.ctx = v.getContext();
		sketcher x[] = {my_Sketch};
		AsyncSketchProcessor AsyncSketchProcessor1 = new AsyncSketchProcessor();
		AsyncSketchProcessor1.execute(x);
	}
	
	public static void make_abstract_painting(View v) throws FileNotFoundException, IOException{
		HitAnalytcis("Abstract Painting");
		UA_ActionsFilterInitated(v.getContext());
		sketcher my_Sketch = new sketcher();
		my_Sketch.action = "abstract_painting";
		my_Sketch.filter_key = "abstract_painting";
		my_Sketch.ctx = v.getContext();
		sketcher x[] = {my_Sketch};
		AsyncSketchProcessor AsyncSketchProcessor1 = new AsyncSketchProcessor();
		AsyncSketchProcessor1.execute(x);
	}
	
	
	public static void make_line_drawing(View v) throws FileNotFoundException, IOException{
		HitAnalytcis("Line Drawing");
		UA_ActionsFilterInitated(v.getContext());
		sketcher my_Sketch = new sketcher();
		my_Sketch.image_uri  = orignal_image;
		my_Sketch.action = "line_drawing_standalone";
		my_Sketch.filter_key = "line_drawing_standalone";
		my_Sketch.ctx = v.getContext();
		// The only extra setting for line drawing is a contrast correction of 30, against the 70
		// used by the lines and comic-colour effects.
		my_Sketch.ContastCorrectionOnPencilSketch = 30;
		sketcher x[] = {my_Sketch};
		AsyncSketchProcessor AsyncSketchProcessor1 = new AsyncSketchProcessor();
		AsyncSketchProcessor1.execute(x);
	}
	

	public static void make_halftone_sketch(View v) throws FileNotFoundException, IOException{
		HitAnalytcis("Halftone Sketch");
		UA_ActionsFilterInitated(v.getContext());
		sketcher my_Sketch = new sketcher();
		my_Sketch.action = "sketch_half_tone";
		my_Sketch.filter_key = "sketch_half_tone";
		my_Sketch.ctx = v.getContext();
		sketcher x[] = {my_Sketch};
		AsyncSketchProcessor AsyncSketchProcessor1 = new AsyncSketchProcessor();
		AsyncSketchProcessor1.execute(x);
	}
	
	public static void make_halftone_squre_sketch(View v) throws FileNotFoundException, IOException{
		HitAnalytcis("Old Comic Book BW");
		UA_ActionsFilterInitated(v.getContext());
		sketcher my_Sketch = new sketcher();
		my_Sketch.action = "sketch_half_tone_squares";
		my_Sketch.filter_key = "sketch_half_tone_squares";
		my_Sketch.ctx = v.getContext();
		sketcher[] x = {my_Sketch};
		AsyncSketchProcessor AsyncSketchProcessor1 = new AsyncSketchProcessor();
		AsyncSketchProcessor1.execute(x);
	}

	
	public static void make_halftone_squre_sketch_color(View v) throws FileNotFoundException, IOException{
		HitAnalytcis("Old Comic Book Color");
		UA_ActionsFilterInitated(v.getContext());
		sketcher my_Sketch = new sketcher();
		my_Sketch.image_uri = orignal_image;
		my_Sketch.action = "make_halftone_squre_sketch_color";
		my_Sketch.filter_key = "make_halftone_squre_sketch_color";
		my_Sketch.ContastCorrectionOnPencilSketch = 70;
		my_Sketch.ctx = v.getContext();
		my_Sketch.GreyColorOfLineDrawing = 10;
		my_Sketch.NumberOfPosterizationSegements = 4;
		my_Sketch.PaperTexture = R.drawable.old_paper;
		// Same tuning as make_lines_sketch except that the white percentage is 1 instead of 20 and
		// no level drawables are set.
		my_Sketch.PercentageWhiteWanted = 1;
		sketcher x[] = {my_Sketch};
		AsyncSketchProcessor AsyncSketchProcessor1 = new AsyncSketchProcessor();

		AsyncSketchProcessor1.execute(x);
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch tests its own request code; a cancelled pick, or one with no data URI, falls
		// through every branch and leaves the current state as it is.
		if (requestCode == PICK_IMAGE) {
			if(data != null  && data.getData() != null){
				if(resultCode == RESULT_OK) {
					Uri uri = data.getData();
					orignal_image = uri;
					// Order matters here: ActionsWhenNewImageSelected empties the cache first, and
					// only then is the UI locked and NewImageTask started to write the new
					// "orignal_img".
					ActionsWhenNewImageSelected();
					UA_ActionsFilterInitated(MainActivity.this);
					NewImageTask task = new NewImageTask(MainActivity.this);
					task.execute("gallery_pick");

				}
			} 
		}
		
		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
			// Broadcasts a scan of the captured file so it appears in gallery apps, then loads it
			// the same way as a gallery pick, but with EXIF-based rotation.
			galleryAddPic(orignal_image);
			ActionsWhenNewImageSelected();
			UA_ActionsFilterInitated(MainActivity.this);
			NewImageTask task = new NewImageTask(MainActivity.this);
			task.execute("camera_click");
		}
		
		// After a successful crop the cropped file replaces the cached original and is shown at
		// once; no background task or UI lock is involved.
		if(requestCode == REQUEST_CROP_PICTURE && resultCode == RESULT_OK){
			ShowFullUA();
			SetUpImageViewWidthHeight();
			has_a_pic_been_picked = true;
			// Crop is shown again so the image can be cropped once more.
			Crop.setVisibility(View.VISIBLE);
			UpdateCroppedFileToOrignalFile();
			ShowSelectedBitmapInImageView();
			
		}
    }

	private void UpdateCroppedFileToOrignalFile(){
		File dir = getCacheDir();
		File img = new File(dir, "orignal_cropped.jpg");
		// If the cropper wrote no file, "orignal_img" keeps its earlier content and the picture
		// shown next is unchanged.
		if(img.exists()){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeFile(img.getPath(),options);
			Helper.SaveBitmapToCache(bitmap, "orignal_img", this);
			// The crop output is deleted after being copied, so the next crop starts with no old
			// file in place.
			img.delete();
		}
	}
	
	private void ShowSelectedBitmapInImageView(){
		// Reads the "orignal_img" cache entry as ARGB_8888 and shows it in the main image view.
		TheImage.setImageBitmap(Helper.GetBitampFromCache(this, "orignal_img", Bitmap.Config.ARGB_8888));
	}
	
	private File SaveImageViewToPhone(){
		File the_file;
		try {
			Bitmap bitmap = Helper.GetBitampFromCache(this, file_in_process, Bitmap.Config.ARGB_8888);
			// Builds the target folder under external storage from a string resource and creates
			// it, with any missing parents, if needed.
			File dir = new File(Environment.getExternalStorageDirectory(), super.getResources().getString(R.string.config_external_storage_folder));
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// The file name is the current time to the second, so two saves in the same second get
			// the same name and the earlier file is deleted first.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String currentDateandTime = sdf.format(new Date());
			the_file = new File(dir,  currentDateandTime +".png");
			if (the_file.exists()) {
				the_file.delete();
			}
			
			OutputStream outStream = new FileOutputStream(the_file);
	        // PNG is lossless, so the quality value of 100 has no effect on the output.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
	        outStream.flush();
	        outStream.close();
	        Uri the_file_uri = Uri.fromFile(the_file);
	        galleryAddPic(the_file_uri);
		} catch (Exception e) {
			// Any failure, from reading the cache to writing the file, turns into a null result.
			the_file = null;
		}
		
		return the_file;		
	}
	
	/**
	 * Shows the spinner, wait text and the parda overlay, hides Crop, and stops every effect,
	 * share, save, gallery and camera button from taking clicks. It is called before image loads
	 * and saves as well as before effects, and UA_ActionsFilterCompleted must follow, or the
	 * screen stays locked.
	 */
	private static void UA_ActionsFilterInitated(Context ctx) {

		progress_bar_spinner.setVisibility(View.VISIBLE);
		PleaseWait.setVisibility(View.VISIBLE);
		parda.setVisibility(View.VISIBLE);
		Crop.setVisibility(View.GONE);

		btn_light_sketch.setClickable(false);
		btn_light_sketch_color.setClickable(false);
		btn_lines_sketch.setClickable(false);
		btn_halftone_sketch.setClickable(false);
		btn_halftone_square_sketch.setClickable(false);
		btn_halftone_square_sketch_color.setClickable(false);
		btn_water_color.setClickable(false);
		btn_line_drawing.setClickable(false);
		btn_china.setClickable(false);
		btn_pencil_speia.setClickable(false);
		btn_pencil_blue.setClickable(false);
		btn_pencil_green.setClickable(false);
		btn_orignal.setClickable(false);
		btn_abstract_painting.setClickable(false);
		
		Share.setClickable(false);
		Save.setClickable(false);
		btn_gallery.setClickable(false);
		btn_camera.setClickable(false);

		// Set by every locking call, including image loads and saves, not only by effects.
		has_first_effect_been_applied = true;
		block_scroll_view = true;
		should_back_button_work = false;
	}

	/**
	 * Reverses UA_ActionsFilterInitated: hides the progress views, makes every button clickable
	 * again, lets the effect strip scroll and restores the back key. It also makes Share and Save
	 * visible, so callers that don't want them shown hide them again afterwards, as NewImageTask
	 * does.
	 */
	private static void UA_ActionsFilterCompleted() {
		progress_bar_spinner.setVisibility(View.GONE);
		PleaseWait.setVisibility(View.GONE);
		parda.setVisibility(View.GONE);
		Share.setVisibility(View.VISIBLE);
		Save.setVisibility(View.VISIBLE);
		block_scroll_view = false;
		
		btn_light_sketch.setClickable(true);
		btn_light_sketch_color.setClickable(true);
		btn_lines_sketch.setClickable(true);
		btn_halftone_sketch.setClickable(true);
		btn_halftone_square_sketch.setClickable(true);
		btn_halftone_square_sketch_color.setClickable(true);
		btn_water_color.setClickable(true);
		btn_line_drawing.setClickable(true);
		btn_china.setClickable(true);
		btn_pencil_speia.setClickable(true);
		btn_pencil_blue.setClickable(true);
		btn_pencil_green.setClickable(true);
		btn_orignal.setClickable(true);
		btn_abstract_painting.setClickable(true);
		
		
		Share.setClickable(true);
		Save.setClickable(true);
		btn_gallery.setClickable(true);
		btn_camera.setClickable(true);
		should_back_button_work = true;
	}
		
	/**
	 * Shows a finished effect bitmap and unlocks the UI; it is public and static, so code without
	 * a reference to this activity can call it.
	 */
	public static void ShowSketchOutput(Bitmap output) {
				
		TheImage.setImageBitmap(output);
		UA_ActionsFilterCompleted();
	
	}

	/**
	 * Returns the crop output location after making sure the cache directory exists and that no
	 * earlier crop file is left there.
	 */
	private File getTempCropFile() {
	    File dir = getCacheDir();
		File img = new File(dir, "orignal_cropped.jpg");

	    if (!dir.exists()) dir.mkdirs();
	    if (img.exists()) img.delete();
	    return img;
	}
	
	/**
	 * Prepares for a newly chosen image: it empties the cache so results from the last picture are
	 * gone, reveals the effect strip and ad bar, resizes the image view and marks that a picture
	 * has been picked.
	 */
	private void ActionsWhenNewImageSelected(){
		trimCache();
		// Hide/Show some UA elements
		ShowFullUA();
		// Size the image view to the screen
		SetUpImageViewWidthHeight();
		// Show that he have picked a picture
		has_a_pic_been_picked = true;
	}

	/**
	 * Decodes the image at uri, scaled down by a power of two and rotated upright. The source
	 * string picks the rotation lookup: "gallery_pick" asks MediaStore, and "camera_click" reads
	 * EXIF from uri.getPath(), which names a real file only for file: URIs such as the one
	 * StartCamera builds. Any other source, or MediaStore's -1 for an unknown orientation, leaves
	 * the image unrotated. Returns null when the bounds cannot be read.
	 */
	public static Bitmap getThumbnail(Uri uri, Context c, String source) throws FileNotFoundException, IOException {
		int rotationInDegrees = 0;
		if(source.equals("gallery_pick")){
			rotationInDegrees = getOrientation(c,uri);
		}
		else if (source.equals("camera_click")){
		    // ExifInterface opens uri.getPath() as a file, so this branch needs the file: URI that
		    // StartCamera stores.
		    ExifInterface exif = new ExifInterface(uri.getPath());
		    int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		    rotationInDegrees = exifToDegrees(rotation);
		}
		
		Matrix matrix = new Matrix();
		Bitmap scaled_bitmap = null;
		InputStream input = c.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// With inJustDecodeBounds only the width and height are filled in and no pixels are
		// allocated; the stream is then closed and opened again for the real decode.
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		
		// BitmapFactory reports -1 in these fields when the stream cannot be decoded as an image.
		if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
		{
			return null;
		}
		   int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
		      : onlyBoundsOptions.outWidth;
		 // This is integer division. For a 2400-pixel long side and THUMBNAIL_SIZE 600 the ratio
		 // is 4; for 2000 it is 3, which then rounds down to a sample size of 2. Sides at or below
		 // the target give 1.0.
		 double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;
		   
		
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// inSampleSize 4 decodes every fourth pixel in each direction, so 2400x1800 becomes
		// 600x450.
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		input = c.getContentResolver().openInputStream(uri);
		scaled_bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();
		
		// Only positive angles rotate, which also skips MediaStore's -1 for an unknown
		// orientation; the rotated copy is filtered because the last argument is true.
		if(rotationInDegrees > 0){
			matrix.preRotate(rotationInDegrees);
			scaled_bitmap = Bitmap.createBitmap(scaled_bitmap, 0, 0, scaled_bitmap.getWidth(), scaled_bitmap.getHeight(), matrix, true);
		}
		
		return scaled_bitmap;
	}
	
	  private static int getPowerOfTwoForSampleRatio(double ratio) {
		   // Keeps the highest set bit of the whole part of the ratio: 3 gives 2, 4 gives 4, 7
		   // gives 4, and 1 gives 1. A ratio below 1 floors to 0, and that case returns 1 so the
		   // sample size is never 0.
		   int k = Integer.highestOneBit((int) Math.floor(ratio));
		   if (k == 0)
		      return 1;
		   else
		      return k;
		  }
	  
	  /**
	   * ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file so gallery apps
	   * list it.
	   */
	  private void galleryAddPic(Uri the_file) {
		    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    mediaScanIntent.setData(the_file);
		    this.sendBroadcast(mediaScanIntent);
		}
	  
	  private void InitalizeUAElements(){
		BottomBar = (HorizontalScrollView) findViewById(R.id.BottomBar);
		block_scroll_view = false;
  		mAdView = (AdView) findViewById(R.id.adView);
  		
		Crop = (ImageButton)findViewById(R.id.btn_Crop);
		Share = (ImageButton)findViewById(R.id.btn_Share);
		TopBar = (LinearLayout) findViewById(R.id.TopBar);
		Save = (ImageButton)findViewById(R.id.btn_Save);
		progress_bar_spinner = (ProgressBar)findViewById(R.id.progress_bar_spinner);

		TheImage = (ImageView) findViewById(R.id.ImageToProcess);
		parda = (FrameLayout) findViewById(R.id.in_progress_parda);
		ad_bar = (LinearLayout)findViewById(R.id.ad_bar);
		
		btn_light_sketch = (ImageButton)findViewById(R.id.btn_light_sketch);
		btn_light_sketch_color = (ImageButton)findViewById(R.id.btn_light_sketch_color);
		btn_lines_sketch = (ImageButton)findViewById(R.id.btn_lines_sketch);

		btn_halftone_sketch = (ImageButton)findViewById(R.id.btn_halftone_sketch);
		btn_halftone_square_sketch = (ImageButton)findViewById(R.id.btn_halftone_square_sketch);
		btn_halftone_square_sketch_color = (ImageButton)findViewById(R.id.btn_halftone_square_sketch_color);

		btn_water_color = (ImageButton)findViewById(R.id.btn_water_color);
		btn_line_drawing = (ImageButton)findViewById(R.id.btn_line_drawing);
		
		btn_china = (ImageButton)findViewById(R.id.btn_china);
		btn_pencil_speia = (ImageButton)findViewById(R.id.btn_pencil_speia);
		btn_pencil_blue = (ImageButton)findViewById(R.id.btn_pencil_blue);
		btn_pencil_green = (ImageButton)findViewById(R.id.btn_pencil_green);
		btn_orignal =  (ImageButton)findViewById(R.id.btn_orignal);
		btn_abstract_painting=(ImageButton)findViewById(R.id.btn_abstract_painting);
		btn_gallery = (ImageButton) findViewById(R.id.btn_gallery);
		btn_camera = (ImageButton) findViewById(R.id.btn_camera);
		
		btn_camera_dark = (ImageButton) findViewById(R.id.btn_camera_dark);
		btn_gallery_dark = (ImageButton) findViewById(R.id.btn_gallery_dark);
		
		big_layout = (RelativeLayout) findViewById(R.id.BigLayout);
		// Yellow is the start-screen look; NewImageTask switches the background to dark grey once
		// an image loads.
		big_layout.setBackgroundColor(Color.YELLOW);
		
		// These flags are static, so they are reset on every onCreate; otherwise a recreated
		// activity would keep the values of the old one.
		has_a_pic_been_picked = false;
		has_first_effect_been_applied = false;
		should_back_button_work = true;
		
		PleaseWait = (TextView) findViewById(R.id.plase_wait_text);
		
		// Returning true from onTouch consumes the event, so the HorizontalScrollView never sees
		// it and cannot scroll while block_scroll_view is set.
		BottomBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return block_scroll_view;
			}
		});
		
	}

	/**
	 * Builds a default AdRequest with no targeting and loads it into the banner view.
	 */
	private void RequestAds() {
		
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		mAdView.loadAd(adRequest);
		
	}

	/**
	 * Start-screen state: only the layout's own controls, such as the dark camera and gallery
	 * buttons, remain, and everything that needs an image is hidden.
	 */
	private void StartupHideAllUAElements(){
		progress_bar_spinner.setVisibility(View.GONE);
		PleaseWait.setVisibility(View.GONE);
		// INVISIBLE keeps the strip's space in the layout, while GONE on the buttons below removes
		// theirs.
		BottomBar.setVisibility(View.INVISIBLE);
		Crop.setVisibility(View.GONE);
		Share.setVisibility(View.GONE);
		Save.setVisibility(View.GONE);
		parda.setVisibility(View.GONE);
		ad_bar.setVisibility(View.INVISIBLE);
		btn_camera.setVisibility(View.GONE);
		btn_gallery.setVisibility(View.GONE);
		TopBar.setBackgroundColor(Color.YELLOW);
	}

	/**
	 * Reveals the effect strip and ad bar but keeps Crop, Share and Save hidden until the image
	 * has loaded and the UI is unlocked.
	 */
	private void ShowFullUA(){
		progress_bar_spinner.setVisibility(View.GONE);
		PleaseWait.setVisibility(View.GONE);
		BottomBar.setVisibility(View.VISIBLE);
		ad_bar.setVisibility(View.VISIBLE);
		Crop.setVisibility(View.GONE);
		Share.setVisibility(View.GONE);
		Save.setVisibility(View.GONE);
	}
	
	/**
	 * Creates the capture file in the public Pictures directory; createTempFile adds random digits
	 * between the timestamp prefix and ".jpg", so names don't collide, and it throws IOException
	 * if the file cannot be created.
	 */
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	    File image = File.createTempFile(imageFileName, ".jpg",storageDir);
	    return image;
	}

	
	/**
	 * The cast requires the application class to be Analytics; the tracker goes into the static
	 * field t, which all hits share.
	 */
	private void InitalizeAnalytics(){
		t = ((Analytics) getApplication()).getTracker(Analytics.TrackerName.APP_TRACKER);
		t.enableAdvertisingIdCollection(true);
	}
	
	/**
	 * Sets the screen name on the shared tracker and sends an app-view hit; the name stays set on
	 * t for any later hits.
	 */
	private static void HitAnalytcis(String screenName){
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Returns the taller of the display's height and width in pixels; GetSmallerScreenDimension
	 * returns the other one.
	 */
	private int GetLargerScreenDimension()
	{		
		DisplayMetrics metrics = new DisplayMetrics ();getWindowManager ().getDefaultDisplay ().getMetrics (metrics);
		int screen_height=metrics.heightPixels;
		int screen_width=metrics.widthPixels;
		int LargerDimension=0;
		if(screen_height>screen_width)
			LargerDimension=screen_height;
		else
			LargerDimension=screen_width;
		return LargerDimension;
	}

	private int GetSmallerScreenDimension()
	{		
		DisplayMetrics metrics = new DisplayMetrics ();getWindowManager ().getDefaultDisplay ().getMetrics (metrics);
		int screen_height=metrics.heightPixels;
		int screen_width=metrics.widthPixels;
		int SmallerDimension=0;
		if(screen_height<screen_width)
			SmallerDimension=screen_height;
		else
			SmallerDimension=screen_width;
		return SmallerDimension;
	}

	/**
	 * Sizes TheImage from the display and picks THUMBNAIL_SIZE. The width is the smaller screen
	 * side; the height is the larger side minus TopBar's height and BottomBar's height twice, and
	 * any view not laid out yet reports a height of 0.
	 */
	private void SetUpImageViewWidthHeight()
	{
		int LargerDimension=GetLargerScreenDimension();
		int ImageViewHeight=LargerDimension-TopBar.getHeight()-BottomBar.getHeight()-BottomBar.getHeight();
		
		int SmallerDimension=GetSmallerScreenDimension();
		int ImageViewWidth=SmallerDimension;
		
		ViewGroup.LayoutParams params = TheImage.getLayoutParams();
		params.height = ImageViewHeight;
		params.width = ImageViewWidth;
		TheImage.setLayoutParams(params);
		// For a 720x1280 screen the smaller side is 720, which is above 500, so images are decoded
		// to about 600 pixels; a 480x800 screen gets 300.
		if(SmallerDimension>500)
			THUMBNAIL_SIZE=600;
		else
			THUMBNAIL_SIZE=300;
	}

	/**
	 * Loads the picked or captured image into the cache as "orignal_img", off the UI thread. The
	 * argument is the source tag passed to getThumbnail. Any exception, or a picture that
	 * getThumbnail can't decode, yields false and a file-not-found toast. On either outcome the UI
	 * is unlocked.
	 */
	private class NewImageTask extends AsyncTask<String, Void, Boolean>{
		/**
		 * Context used for decoding, cache writes and the error toast; it is the activity that
		 * started the task.
		 */
		private Context mContext;

		public NewImageTask(Context context){
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			String source = arg[0];
			Bitmap the_orignal_scaled_image;
			Boolean b = false;
			try {
				// Reads from the static orignal_image, so the URI must be set before execute is
				// called, as onActivityResult does.
				the_orignal_scaled_image = getThumbnail(orignal_image, mContext,source);
				Helper.SaveBitmapToCache(the_orignal_scaled_image, "orignal_img", mContext);
				// Success means only that a bitmap was decoded; an undecodable image makes
				// getThumbnail return null, and that counts as failure.
				b = the_orignal_scaled_image != null;
			} catch (Exception e) {
				b = false;
				Log.v("Check_This", String.valueOf(e.getMessage()));
			}
		
			
			
			return b;
		}

		@Override
		protected void onPostExecute(Boolean sucess) {
			// On success the screen switches from the yellow start look to the dark working look,
			// shows the loaded image, offers Crop, and moves the camera and gallery buttons into
			// the top bar in place of the dark start ones.
			if(sucess){
				ShowSelectedBitmapInImageView();
				UA_ActionsFilterCompleted();
				big_layout.setBackgroundColor(Color.parseColor("#333333"));
				TopBar.setBackgroundColor(Color.parseColor("#000000"));
				Crop.setVisibility(View.VISIBLE);
				Share.setVisibility(View.GONE);
				Save.setVisibility(View.GONE);
				btn_camera.setVisibility(View.VISIBLE);
				btn_gallery.setVisibility(View.VISIBLE);
				btn_gallery_dark.setVisibility(View.GONE);
				btn_camera_dark.setVisibility(View.GONE);
			}
			else{
				// On failure the UI is still unlocked first, so the user can pick again after the
				// toast.
				UA_ActionsFilterCompleted();	
				Toast toast = Toast.makeText(mContext,mContext.getResources().getString(R.string.file_not_found), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	
	/**
	 * Writes the cached bitmap named by the argument to a timestamped PNG in the external folder
	 * and has it scanned; it returns the file, or null on an IOException.
	 */
	private class SaveImageTask extends AsyncTask<String, Void, File> {
		private Context mContext;

		public SaveImageTask(Context context){
			mContext = context;
		}

		@Override
		protected File doInBackground(String... arg) {
			File the_file;
			try {
				String source = arg[0];
				// The argument is file_in_process, the cache key of the image on screen.
				Bitmap bitmap = Helper.GetBitampFromCache(mContext, source, Bitmap.Config.ARGB_8888);
				File dir = new File(Environment.getExternalStorageDirectory(), mContext.getResources().getString(R.string.config_external_storage_folder));
				if (!dir.exists()) {
					dir.mkdirs();
				}

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String currentDateandTime = sdf.format(new Date());
				the_file = new File(dir,  currentDateandTime +".png");
				if (the_file.exists()) {
					the_file.delete();
				}
				
				OutputStream outStream = new FileOutputStream(the_file);
		        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		        outStream.flush();
		        outStream.close();
		        Uri the_file_uri = Uri.fromFile(the_file);
		        // The media scan is done inline with the task's context, because galleryAddPic is
		        // an instance method of the activity.
		        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			    mediaScanIntent.setData(the_file_uri);
		        mContext.sendBroadcast(mediaScanIntent);
			} catch (IOException e) {
				the_file = null;
			}
			
			return the_file;
		}

		@Override
		protected void onPostExecute(File img) {
			// A failed save only unlocks the UI; no message is shown.
			if(img == null){
				UA_ActionsFilterCompleted();	
			}
			else{				
				// A successful save marks the user as liking the app, which is one of the
				// conditions for the rating prompt in IncementAppLaunchCounter.
				SaveValueAndKey("He_Likes_App","1");
				UA_ActionsFilterCompleted();	
				Toast toast = Toast.makeText(mContext,getResources().getString(R.string.saved_to_gallery), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		}
	}
	
	@SuppressLint("NewApi")
	private void trimCache() {
		// listFiles returns null if the cache directory cannot be listed, so nothing is deleted in
		// that case.
		File[] directory = getCacheDir().listFiles();
		 if (directory != null) {
	            for (File file : directory) {
	                // Deletes only the top-level entries; File.delete does not remove a directory
	                // that still holds files.
	                file.delete();
	            }
	        }
		
	}
	
	/**
	 * Maps the three EXIF rotation tags to degrees; normal, mirrored, transposed and missing
	 * orientations all give 0, so they are not rotated.
	 */
	private static int exifToDegrees(int exifOrientation) {        
	    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }             
	    return 0;    
	} 
	
	/**
	 * Reads the MediaStore orientation column, in degrees. Returns -1 when the query yields no
	 * cursor or no row.
	 */
	public static int getOrientation(Context context, Uri photoUri) {
	    // Asks the content provider for just the orientation column; a file: URI from the camera
	    // does not go through this path.
	    Cursor cursor = context.getContentResolver().query(photoUri,
	            new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
	    if (cursor == null) {
	        return -1; // Could not get orientation
	    }
	    try {
	        if (!cursor.moveToFirst()) {
	            return -1; // Could not get orientation
	        }
	        return cursor.getInt(0);
	    } finally {
	        // The cursor is closed on both the no-row return and the value return.
	        cursor.close();
	    }
	}
	
	/**
	 * Stores a string value and writes it synchronously with commit, so it is saved before this
	 * method returns.
	 */
	public void SaveValueAndKey(String Key, String Value){
		 SharedPreferences settings = getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
		 editor.putString(Key, Value);
		 editor.commit();
		
	}
	
	public String GetValueFromKey(String Key){
		 SharedPreferences settings = getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
		 // Every key defaults to "0", so the Integer.parseInt calls in IncementAppLaunchCounter
		 // read a missing key as 0.
		 return settings.getString(Key, "0");
	}
	
	/**
	 * Adds one to the stored launch count and, on every fifth launch, offers the rating dialog,
	 * but only when the user has not rated and has saved or shared at least once. For example, a
	 * stored 4 becomes 5, and 5 % 5 == 0, so the dialog shows if "rating_is_done" is 0 and
	 * "He_Likes_App" is 1.
	 */
	public void IncementAppLaunchCounter(){
		
		   int app_launch_counter = Integer.parseInt(GetValueFromKey("app_launch_counter"));
		   app_launch_counter = app_launch_counter +1;
		   int is_rating_done = Integer.parseInt(GetValueFromKey("rating_is_done"));
		   int does_he_like_us = Integer.parseInt(GetValueFromKey("He_Likes_App"));
		   Log.v("Check_This", String.valueOf(is_rating_done)+ " "+ String.valueOf(app_launch_counter) +" "+ String.valueOf(does_he_like_us));
			// All three conditions must hold; a user who never saves or shares is never asked,
			// however often the app is launched.
			if (app_launch_counter % 5 == 0 && is_rating_done == 0 && does_he_like_us == 1){			   
							
		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	 
				// set dialog message
				alertDialogBuilder.setMessage(R.string.rate_this_app);
					alertDialogBuilder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// The flag is saved before opening the store, so the prompt never shows
						// again once Yes is tapped, even if opening the store fails.
						SaveValueAndKey("rating_is_done","1");
						Uri uri = Uri.parse("market://details?id=com.alvalin.voo");
					    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					    try {
					        startActivity(goToMarket);
					    } catch (ActivityNotFoundException e) {
					    	// A device with no app for market: URIs gets the store's web page
					    	// instead.
					    	startActivity(new Intent(Intent.ACTION_VIEW,
					    		    Uri.parse("http://play.google.com/store/apps/details?id=com.alvalin.voo")));
					    }
					}
				  });
				
					alertDialogBuilder.setNegativeButton(R.string.no_later,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
		  		  });
					// Show is non-blocking, so onCreate carries on and the counter below is saved
					// whether or not the dialog is answered.
					AlertDialog alertDialog = alertDialogBuilder.create();
				
					// show it
					alertDialog.show();
		    
		
			}
			// The new count is saved on every launch, whether or not the dialog was shown.
			SaveValueAndKey("app_launch_counter",String.valueOf(app_launch_counter));
	}
	
	/**
	 * Does the same export as SaveImageTask but catches any exception, then offers the written PNG
	 * to a share chooser instead of showing a toast.
	 */
	private class SaveImageAndShare extends AsyncTask<String, Void, File> {
		private Context mContext;

		public SaveImageAndShare(Context context){
			mContext = context;
		}

		@Override
		protected File doInBackground(String... arg) {
			File the_file;
			try {
				String source = arg[0];
				Bitmap bitmap = Helper.GetBitampFromCache(mContext, source, Bitmap.Config.ARGB_8888);
				File dir = new File(Environment.getExternalStorageDirectory(), mContext.getResources().getString(R.string.config_external_storage_folder));
				if (!dir.exists()) {
					dir.mkdirs();
				}

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String currentDateandTime = sdf.format(new Date());
				the_file = new File(dir,  currentDateandTime +".png");
				if (the_file.exists()) {
					the_file.delete();
				}
				
				OutputStream outStream = new FileOutputStream(the_file);
		        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		        outStream.flush();
		        outStream.close();
		        Uri the_file_uri = Uri.fromFile(the_file);
		        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			    mediaScanIntent.setData(the_file_uri);
		        mContext.sendBroadcast(mediaScanIntent);
			} catch (Exception e) {
				// Any failure, including a missing cache bitmap, gives null, and onPostExecute
				// then only unlocks the UI.
				the_file = null;
			}
			
			return the_file;
		}

		@Override
		protected void onPostExecute(File img) {
			if(img == null){
				UA_ActionsFilterCompleted();	
			}
			else{				
				// Sharing counts as liking the app, the same as saving, for the rating prompt.
				SaveValueAndKey("He_Likes_App","1");
				UA_ActionsFilterCompleted();
				// The share intent carries a file: URI to the PNG just written; the chooser lets
				// the user pick the receiving app.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(img));
				startActivity(Intent.createChooser(share, getResources().getString(R.string.choose_one)));
			}

		}
	}
	
}
