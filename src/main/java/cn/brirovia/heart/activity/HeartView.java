/*
 * Draws the live heart-rate readout on a translucent SurfaceView from a background thread: a
 * background image, the current MyHeartrate.realheart value, a BPM label and a heart icon that
 * swaps between two bitmaps on beats. surfaceCreated starts the loop and surfaceDestroyed clears
 * the shared flag that ends it. The loop reads and clears Commonvalue.beat once per frame, about
 * every 100 ms plus drawing time.
 */
package cn.brirovia.heart.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.brirovia.heart.util.MyHeartrate;

public class HeartView extends SurfaceView implements SurfaceHolder.Callback{

	private SurfaceHolder  holder;
	Canvas  c = null;
	private Bitmap  heart,bigheart,smallheart;
	/**
	 * Pause between frames in milliseconds.
	 */
	private long wait = 100;
	private boolean flag;
	/**
	 * Counts consecutive frames that saw a beat; even values show the big heart, odd values the
	 * small one.
	 */
	private int heartflag;
	private int heartx,hearty,bpmx,bpmy,posx,heartsize,bpmsize;
	private Bitmap heartvaluebg;
	
	public HeartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeartView(Context context) {
		super(context);
		init();
	}

	public HeartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Called from every constructor; change() reads HeartrateActivity.dm, so the metrics must be
	 * set before this view is inflated.
	 */
	private void init(){
		holder = this.getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
		bigheart = BitmapFactory.decodeResource(getResources(), R.drawable.red);
		smallheart = BitmapFactory.decodeResource(getResources(), R.drawable.white);
        heartvaluebg = BitmapFactory.decodeResource(getResources(), R.drawable.heartrate);
		change();
	}
	
	/**
	 * Text sizes and positions depend on screen density: 1.5 and above, 1 up to 1.5, or 0.75.
	 * Any other density leaves them all at 0.
	 */
	private void change(){
		// For example, density 2.0 takes this branch and 1.33 the next one.
		if(HeartrateActivity.dm.density >= (float)1.5){
			 heartsize = 60;
			 heartx = 30;
		     hearty = 60;
			 bpmsize = 20;
			 bpmx = 110;
		     bpmy = 75;
			 posx = 150;
			
		}else if(HeartrateActivity.dm.density >= (float)1){
			
			 heartsize = 45;
			 heartx = 20;
			 hearty = 40;
			 bpmsize = 15;
			 bpmx = 75;
			 bpmy = 50;
			 posx = 110;
			
		}else if(HeartrateActivity.dm.density == (float)0.75){
			 heartsize = 25;
			 heartx = 10;
			 hearty = 25;
		    bpmsize = 10;
			 bpmx = 45;
			 bpmy = 30;
		    posx = 65;
		}	
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		   // flag must be true before the thread starts, or its loop condition fails at once.
		   flag = true;
		   new Thread(new MyHeart()).start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		  // The loop sees false at its next check and exits; this method does not wait for the
		  // thread.
		  flag=false; 
	}
	
	class MyHeart implements Runnable{
		@Override
		public void run() {
			
			while (!Thread.currentThread().isInterrupted()&&flag) { 
               // A pending beat raises heartflag and is consumed; a quiet frame resets it to 1.
               // Trace: quiet gives 1 (small), a beat gives 2 (big), a second beat in a row gives
               // 3 (small), and a quiet frame returns to 1.
               if(Commonvalue.beat){
            	  heartflag++;
                  Commonvalue.setbeat(false);
               }else{
            	  heartflag = 1;  
               }
               
              if(heartflag%2==0)            	   
            	  heart = bigheart; 
              else
            	  heart = smallheart;
              
				try {    
	                c = holder.lockCanvas(null); //获得画布
		            // lockCanvas returns null while the surface is not ready; that frame is
		            // skipped but the sleep still runs.
		            if (c != null) synchronized (c) { 
		                Paint p = new Paint();
		                p.setAntiAlias(true);
		                c.drawColor(0xff353744);
		                c.drawBitmap(heartvaluebg, 0, 0, p);
		        		Paint linep = new Paint();
		        		linep.setAntiAlias(true);
		        		linep.setColor(0xff65f0e0);
		        		linep.setTextSize(heartsize);
		        		c.drawText(""+MyHeartrate.realheart, heartx, hearty, linep);
		        		linep.setTextSize(bpmsize);
		        		c.drawText("BPM", bpmx, bpmy, linep);
		        		c.drawBitmap(heart, posx, 7, p);   
		             }         
				  } finally {
					  // The finally block unlocks and posts the canvas even if drawing throws, but
					  // only when a canvas was locked.
					  if(c!=null){
		                 holder.unlockCanvasAndPost(c); //释放画布	
					  }
				}
		        // An interrupt during sleep restores the interrupt status, so the while condition
		        // ends the loop.
		        try {								
		        	 Thread.sleep(wait);	
		        	 }catch (Exception e){                        
		        		e.printStackTrace();
		        		Thread.currentThread().interrupt();		
		        	  }
			}
		
		}

	}

}
