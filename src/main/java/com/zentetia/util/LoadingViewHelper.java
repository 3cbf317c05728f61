/*
 * Shows a full-screen loading screen over the current Activity. init adds a RelativeLayout holding
 * this SurfaceView and a logo ImageView, which is taken away after 1.5 s. Once the surface has a
 * size, surfaceChanged sizes every rectangle against a 640x960 reference and seeds the clouds. A
 * DrawThread, started in surfaceCreated, then advances a simulated progress bar, a bouncing bear
 * and drifting clouds about every 50 ms and draws them while holding the surface holder's lock.
 * surfaceDestroyed stops that thread through its flag, and removeLoadingView fades the view out
 * and empties the layout.
 */
package com.zentetia.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class LoadingViewHelper extends SurfaceView implements SurfaceHolder.Callback 
{
	static final String TAG = "LoadingViewHelper";  
	/**
	 * Static and cast to Activity wherever it is used, so it must be an Activity;
	 * removeLoadingView reads it and then clears it.
	 */
	static Context context;
	
	/**
	 * Number of clouds that initCloudes creates.
	 */
	final int MAX_COUNT = 10; 
	/**
	 * Stops init from rebuilding the layout if it runs again on the same instance.
	 */
	private boolean isInited = false;
	Handler handler = null;
	
	// thread to update & draw canvas
	DrawThread drawThread;
	
	// supported resources
	int width, height;
	Paint paint;  
	Rect backRect, progressBarRect, textRect;
	Bitmap background, loading, text;
    Rect bearRect;
    Bitmap bear; 
    int bear_height;
    int bear_width;
    
    /**
     * Centre of the bear's resting position, set in surfaceChanged; the bounce only lifts the bear
     * above it.
     */
    int bear_x, bear_y; 
 
    Bitmap cloud;
    ArrayList<Cloud> cloudes = new ArrayList<Cloud>();
	
    /**
     * These are static so the static removeLoadingView can reach the most recently initialized
     * view and layout.
     */
    static ImageView mImage = null;
    static RelativeLayout layout = null;
    static View view;
    
	//======================================================================
	public LoadingViewHelper(Context context) 
	{
		super(context);
		this.context = context;
		init();
	}
	
	public LoadingViewHelper(Context context, AttributeSet attrs) 
	{   
	   super(context, attrs);  
	   this.context = context;
	   if (!isInEditMode())  
		   init();
	}  
	
	public LoadingViewHelper(Context context, AttributeSet attrs, int defStyle) 
	{  
	   super(context, attrs, defStyle); 
	   this.context = context;
	   if (!isInEditMode())  
		   init();
	}
	
	/**
	 * Posts the fade to the UI thread, where the view alpha goes from 1 to 0 over 500 ms and then
	 * the layout is emptied. context is set to null right after posting, so any later call does
	 * nothing.
	 */
	public static void removeLoadingView()
	{
		if(context != null)
		{
		    ((Activity)context).runOnUiThread(new Runnable() 
			 {
		            @Override
		            public void run() 
		            {
		                    Log.v(TAG, "removeLoadingView");
		                    
		                    AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
		                    alphaAnimation.setDuration(500);
		                    alphaAnimation.setAnimationListener(new Animation.AnimationListener()
		                    {
		                    	@Override
		                    	public void onAnimationEnd(Animation animation){
		                    		// Removes this surface view and, if it is still there, the
		                    		// logo.
		                    		layout.removeAllViews();
		                    		mImage = null;
		                    		layout = null;
		                    		return;
		                    	}
		                    	@Override
		                    	public void onAnimationRepeat(Animation animation){
		                    	}
		                    	@Override
		                    	public void onAnimationStart(Animation animation){
		                    	}
		                    });
		                    view.startAnimation(alphaAnimation);
		            }
			    });
		}
		context = null;
	}
	
	//======================================================================
	void init()   
	{     
		try  
		{
		  if(!isInited)
		  {     
			Log.e(TAG, "init");  
			 
			view = this;
			// With the media-overlay order the surface sits behind the window's own views, so the
			// logo ImageView can draw over it; the transparent format lets the layers below show
			// through where nothing is drawn.
			setZOrderOnTop(false);  
			setZOrderMediaOverlay(true);
			getHolder().addCallback(this);  
			getHolder().setFormat(PixelFormat.TRANSPARENT);  
			handler = new Handler();
			// The thread is only created here; surfaceCreated starts it.
			drawThread = new DrawThread(this, getHolder());
            
            // addContentView puts the layout over the Activity's existing content and fills the
            // screen.
            layout = new RelativeLayout(context);
        	((Activity)context).addContentView(layout, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
            
            this.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
            // The surface goes in first, so the logo added later is stacked above it.
            layout.addView(this);
            
            // mImage will be remove later
            try 
            {  
              AssetManager am = context.getAssets();  
              bear = decodeAsset(am, "loading/bear.png"); 
              background = decodeAsset(am, "loading/bg.png");  
              cloud = decodeAsset(am, "loading/cloud.png");
              loading = decodeAsset(am, "loading/loading.png");
              text = decodeAsset(am, "loading/text.png");
                         
              // logo overlay, removed after a delay
              mImage = new ImageView(context);
              mImage.setBackgroundColor(0x00000000);  
              mImage.setImageBitmap(decodeAsset(am, "loading/logo.png"));
              mImage.setScaleType(ImageView.ScaleType.FIT_XY);
              mImage.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
              layout.addView(mImage);
              
              // After 1500 ms the logo is removed and the animation shows. If removeLoadingView
              // has already cleared layout, the exception that follows is caught and printed.
              handler.postDelayed(new Runnable()
              {
            	  @Override
            	  public void run() 
            	  {
            		  try
            		  {
            			  layout.removeView(mImage);
            			  mImage = null;
            		  }
            		  catch(Exception ex)
            		  {
            			  ex.printStackTrace();
            		  }
            	  }
              }, 1500);
            } 
            catch(Exception ex) 
            {  
                ex.printStackTrace();
            }
                     
            paint = new Paint();   
            paint.setColor(0xffbd2b23);
            paint.setAntiAlias(true);   
            // Smooths the bitmaps, since every draw scales them into a destination rect.
            paint.setFilterBitmap(true);
          }
           
             isInited = true;  
	      }  
	      catch(Exception ex)  
	      {  
	    	  // Logs a line number taken from the stack trace and hides the view, so a failed
	    	  // loader is not left visible.
	    	  Log.e(TAG, "" + Thread.currentThread().getStackTrace()[2].getLineNumber());
	    	  setVisibility(View.INVISIBLE);
	    	  ex.printStackTrace();   
	      }     
	}  
	
	// decodes one asset and closes its stream
	static Bitmap decodeAsset(AssetManager am, String path) throws IOException
	{
		InputStream is = am.open(path);
		try
		{
			return BitmapFactory.decodeStream(is);
		}
		finally
		{
			is.close();
		}
	}
	
	/**
	 * Stays 1 until surfaceChanged computes it from the surface size.
	 */
	float scale_factor = 1.f; 
	//#############################
	void initCloudes()
	{
		// Clearing first keeps the count at MAX_COUNT when the surface changes size more than
		// once.
		cloudes.clear();
		addCloud(MAX_COUNT, true);
	}
	
	void addCloud(int count, boolean israny)
	{
		for(int i = 0; i < count; ++ i)
    	{
    		// Random size in [0.5, 1.1); the scale factor multiplies it when the cloud is built.
    		float size = 0.5f + (float) Math.random() * 0.6f;
    		// x falls in [-200, width-200), so some clouds start partly off the left edge.
    		int x = (int) (Math.random() * width) - 200; 
    		int y = (int) (Math.random() * height);

    		// speed in [0.5, 1.5). For a 320x480 surface the scale is 0.5, and at speed 1 that
    		// gives sx=10 and sy=4 per update, so every cloud drifts down and to the right.
    		float speed = (float) (0.5 + Math.random()); 
    		int sx = (int)(20 * scale_factor * speed);
			int sy = (int)(8 * scale_factor * speed);
			
				
			Log.v(TAG, "cloud:" + x + "," + y);
    		Cloud c = new Cloud(size * scale_factor, x, y, sx, sy);
            cloudes.add(c);
    	}
	}
	//#############################

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		try
		{
			Log.e(TAG, "surfaceChanged");
		
			this.width = width;  
			this.height = height;
			backRect = new Rect(0,0,width,height);

			// Takes the smaller ratio so the 640x960 layout fits both ways. For 1080x1920,
			// min(1.6875, 2.0) gives 1.6875.
			scale_factor = Math.min((float) (width * 1.0 / 640), (float) (height * 1.0 / 960)); 
			Log.v(TAG, "scale_factor: " + scale_factor);
			
			progressBarRect = new Rect();
			progressBarRect.left = 0;
			// The bar is 12 reference pixels high along the bottom edge; update sets its right
			// edge.
			progressBarRect.top = height - (int) (12 * scale_factor);
			progressBarRect.bottom = height;
			
			bear_x = width / 2;
    		bear_y = height / 2 - height / 8;  
    		bearRect = new Rect(); 
  		
    		// Highest the bear rises, in pixels: one fifteenth of the surface height.
    		bear_factor = height / 15;
    		bear_rate = 0;
    		 
    		bear_width = (int)(bear.getWidth() * scale_factor);
			bear_height = (int)(bear.getHeight() * scale_factor);
    		
			int text_x = bear_x;
			// Puts the text centre below the bear by half the bear's scaled height plus the text
			// bitmap's unscaled height.
			int text_y = (int) (bear_y + bear.getHeight() * scale_factor / 2 + text.getHeight());
			// A 193x37 reference-pixel box around the text centre, scaled.
			textRect = new Rect((int)(text_x - 96 * scale_factor), (int)(text_y - 18 * scale_factor), (int)(text_x + 97 * scale_factor), (int)(text_y + 19 * scale_factor));
		  
			// Takes the same lock the draw thread holds, so clouds and rects are not rebuilt
			// halfway through a frame.
			synchronized (holder)
			{
				initCloudes();
				// Fills in the bar's right edge and bearRect before the first frame is drawn.
				update();
			}
		}	
		catch(Exception ex)
		{
			Log.e(TAG, "" + Thread.currentThread().getStackTrace()[2].getLineNumber());
	    	setVisibility(View.INVISIBLE);
			ex.printStackTrace();
		}
	} 

	//======================================================================
	public void surfaceCreated(SurfaceHolder holder) 
	{
		try
		{
			Log.e(TAG, "surfaceCreated");	
			// surfaceDestroyed ends the old thread; a thread runs only once
			if(drawThread == null)
				drawThread = new DrawThread(this, holder);
			if(!drawThread.isAlive())
				drawThread.start();
		}
		catch(Exception ex)
		{
			Log.e(TAG, "" + Thread.currentThread().getStackTrace()[2].getLineNumber());
	    	setVisibility(View.INVISIBLE);
			ex.printStackTrace();
		}
	} 

	public void surfaceDestroyed(SurfaceHolder holder)   
	{   
		try  
		{
			Log.e(TAG, "surfaceDestroyed");
			
			// Clearing the flag ends the run loop after its current pass. The thread is not
			// joined, so it may finish one last frame.
			if (drawThread != null)  
			  drawThread.flag = false; 
			drawThread = null; 	
		}
		catch(Exception ex)
		{
			Log.e(TAG, "" + Thread.currentThread().getStackTrace()[2].getLineNumber());
	    	setVisibility(View.INVISIBLE);
			ex.printStackTrace();
		}
	}

	public void updateCloudes()
	{
		int count = cloudes.size();
		for(int i = 0; i < count; ++ i)
		{
			Cloud c = cloudes.get(i);
			c.update();
			// check boundary
			if(c.getRect().top > (height + Cloud.cloudHeight) || c.getRect().left > (width + Cloud.cloudWidth))
			{
				c.x = -Cloud.cloudWidth;
				c.y = (int) (Math.random() * height) - Cloud.cloudHeight;
			}
		} 
	}
	
	 /**
	  * Fraction of the simulated progress, held in [0, 1].
	  */
	 float per = 0;
	 float bear_factor = 0;
	 float bear_rate = 0;
	 public void update()
	 {
		 // mock loading progress
		 per = (float) (per + 0.0078);
		 if(per >= 1)
			 per = 1;
		 
		 progressBarRect.right = progressBarRect.left + (int)(width * per);
			
		 // update bear position 
		 bear_rate = (float) (bear_rate + 0.1);
		 // |sin| keeps the lift between 0 and bear_factor. With 0.1 added per update, one bounce
		 // lasts pi/0.1, about 31 updates or roughly 1.6 s.
		 int dis = (int) (bear_factor * Math.abs(Math.sin(bear_rate)));
		 bearRect.left = bear_x - bear_width / 2;  
		 bearRect.top = bear_y - dis - bear_height / 2;   
		 bearRect.right = bearRect.left + bear_width;
		 bearRect.bottom = bearRect.top + bear_height; 
		 
		 // update cloud effect
		 updateCloudes();
	 }

	 public void doDraw(Canvas canvas)
	 {
		 try
		 {
			 if(canvas != null)
			 {  
				paint.setAlpha(255);
	             // Filling with the sky colour wipes out the last frame. Layers are then drawn
	             // back to front: clouds, bar, text, bear.
	             canvas.drawColor(0xff00c0ff);  
				 for(int i = 0; i < cloudes.size(); ++ i)
				 {
					 // A null source rect scales the whole bitmap into the destination rect.
					 canvas.drawBitmap(cloud, null, cloudes.get(i).getRect(), paint);
				 }
				 canvas.drawBitmap(loading, null, progressBarRect, paint);
				 canvas.drawBitmap(text, null, textRect, paint);
				 canvas.drawBitmap(bear, null, bearRect, paint); 
			 }
	     }
		 catch(Exception ex) 
		 {
			 Log.e(TAG, "doDraw" + Thread.currentThread().getStackTrace()[2].getLineNumber());  
			 setVisibility(View.INVISIBLE);
			 ex.printStackTrace();
		 }
	 }
	 
	 //======================================================================
	 class Cloud 
	 {	 
		 /**
		  * Pixel size of the cloud image at size 1; getRect scales it by each cloud's size.
		  */
		 public static final int cloudWidth = 228;
		 public static final int cloudHeight = 221;
		 
		 int x, y, sx, sy;		 
		 float size;

		 Rect rect;
		 
		 public Cloud(float size, int x, int y, int sx, int sy) 
		 {	
			this.size = size;         
			this.x = x;           
			this.y = y;
			this.sx = sx;
			this.sy = sy;
			rect = new Rect();
		 } 
		 
		 public void update() 
		 {
			x += sx;
			y += sy; 
		 }  
		 
		 public Rect getRect()
		 {
			 // Reuses one Rect centred on (x, y) and recomputes it on every call, so a returned
			 // rect changes when getRect is called again.
			 int width = (int)(cloudWidth * size);
			 int height = (int)(cloudHeight * size); 

			 rect.left = x - width / 2;
			 rect.top = y - height / 2; 
			 
			 rect.right = x + width / 2;
			 rect.bottom = y + height / 2;

			 return rect;
		 }
	}

	//======================================================================
	class DrawThread extends Thread
	{  
		/**
		 * Minimum milliseconds between frames.
		 */
		final static int drawDelay = 50;  
		// the time span in ms after which the canvas is updated.
		  
		int sleepSpan = 15;  

		/**
		 * volatile so the loop sees the false written by surfaceDestroyed on another thread.
		 */
		volatile boolean flag;   

		SurfaceHolder surfaceHolder;  
		LoadingViewHelper splashView;
 
		public DrawThread(LoadingViewHelper sv, SurfaceHolder surfaceHolder)   
		{  
			splashView = sv;
			this.surfaceHolder = surfaceHolder;  

			flag = true;  
		}  

		public void run()
		{
		  Log.e(TAG, "run" + Thread.currentThread().getStackTrace()[2].getLineNumber());
		  Canvas canvas = null;
		  long lastDraw = new Date().getTime();
		  long now = lastDraw;
		  // The loop does not sleep. It checks the clock on each pass and draws only when at least
		  // drawDelay ms have passed.
		  while (flag)
		  {
			now = new Date().getTime();
			canvas = null;
			try
			{  
				if(now - lastDraw >= drawDelay)
				{
		      	   // lockCanvas can return null, and doDraw checks for that. The finally block
		      	   // posts the canvas only when it is not null, and posting releases the lock even
		      	   // if drawing threw.
		      	   canvas = surfaceHolder.lockCanvas(null);
		           synchronized (surfaceHolder) 
		           { 					
		        	  // Calls update on the enclosing instance, then draws through splashView.
		        	  update();
		             splashView.doDraw(canvas);   
		        	  
		             lastDraw = now;  
		           } 	
		        }
			} 
			catch(Exception ex)      
		    {
			  ex.printStackTrace(); 
			}    
			finally
			{
			  if (canvas != null)
			  { 
				// Draw the changes on the canvas  
				surfaceHolder.unlockCanvasAndPost(canvas);   
			  }   
			}
		  }   
		}
	} 
}
