/*
 * Runs the camera-based heart-rate measurement screen. onCreate stores the screen size and density
 * metrics in static fields that other classes read. onResume rebuilds the layout and database
 * objects. The start button toggles between startpre, which opens the camera with the torch and a
 * density-based frame rate, and stop, which releases the camera and saves a nonzero reading. Each
 * preview frame passes through onPreviewFrame, which stores the red average and shows
 * MyHeartrate's text on the tip button.
 */
package cn.brirovia.heart.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import cn.brirovia.heart.db.RecordBean;
import cn.brirovia.heart.db.Recorddao;
import cn.brirovia.heart.db.Recorddbhelper;
import cn.brirovia.heart.util.CameraManager;
import cn.brirovia.heart.util.ImageProcessing;
import cn.brirovia.heart.util.MyHeartrate;
import cn.brirovia.heart.util.VoiceUtil;

import com.mobclick.android.MobclickAgent;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeartrateActivity extends Activity implements PreviewCallback,OnClickListener{
   /**
    * isdraw marks a running measurement; haveled is cleared when flash support looks absent.
    */
   public static boolean isdraw=false,haveled = true;
   Camera mcamera;
   public static VoiceUtil voice;
   public boolean hasread = false;
   private Button  start,help,tip;
   /**
    * Red average of the latest preview frame, reset to 0 by stop.
    */
   public static int red;
   public static int screenx,screeny;
   /**数据库相关*/
   private Recorddao dao;//数据库对象
   private Recorddbhelper dbhelper;
   /**
    * 0 means no back press is pending; 1 means the next key event passes through.
    */
   private int haveclickback = 0;
   public static DisplayMetrics dm;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
	   requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
	   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉状态栏
	   getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	   screenx = getWindowManager().getDefaultDisplay().getWidth();
	   screeny = getWindowManager().getDefaultDisplay().getHeight();	
	   // dm must be filled here, before HeartView or Commonvalue first read its density.
	   dm = new DisplayMetrics();    
	   getWindowManager().getDefaultDisplay().getMetrics(dm);
	   voice = new VoiceUtil(this);

   }
      
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Called for each preview frame; the preview size is read from the camera parameters on
		// every call.
		red = ImageProcessing.decodeYUV420SPtoRedAvg(data, camera.getParameters().getPreviewSize().width,camera.getParameters().getPreviewSize().height);
        tip.setText(MyHeartrate.getheart(data,camera,HeartrateActivity.this));
        
	 }
	
	
	/**
	 * Works with no camera open; the preview callback is removed before stopping, so no frame
	 * arrives after release.
	 */
	private void stop(){
		if(mcamera!=null){
			mcamera.setPreviewCallback(null);
			mcamera.stopPreview();
			mcamera.release();
			mcamera=null;  
		}
        // Only a nonzero reading is stored, and realheart is zeroed afterward, so a second stop
        // call, as from onPause and then onDestroy, adds no duplicate row.
        if(MyHeartrate.realheart!=0){
			RecordBean r = new RecordBean();
			r.setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			r.setTime(new SimpleDateFormat("HH:mm a").format(new Date()));
			r.setHeartrate(MyHeartrate.realheart);
			dao.add(dbhelper, r);
        }
        MyHeartrate.realheart = 0;
		start.setBackgroundResource(R.drawable.start);
		isdraw = false;	
		red = 0;
		// Resetting to 0 makes the next start press odd, so it starts a new measurement.
		startcount=0;
		MyHeartrate.sample.clear();
		voice.stop();
		CameraManager.closeled(mcamera);   
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stop();
		this.finish();
	}
		
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	   	stop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The layout and button references are rebuilt on every resume, after onPause has stopped
		// any measurement.
		init();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Counts start-button presses: an odd count starts a measurement and an even count stops it.
	 */
	private int startcount = 0;
	
	/**初始化*/
	private void init(){
		   setContentView(R.layout.heartrate);
		   dbhelper = new Recorddbhelper(this);
		   dao = new Recorddao();
		   help = (Button) this.findViewById(R.id.help);	
		   start = (Button) this.findViewById(R.id.start);	
		   tip = (Button) this.findViewById(R.id.tip);	
		   start.setOnClickListener(this);
		   help.setOnClickListener(this);

	}
	
	
	private void startpre(){
		// haveled is set true first, so judgeled can clear it for this run only.
		haveled = true;
		isdraw = true;
		start.setBackgroundResource(R.drawable.stop);
		// Reuses an open camera, otherwise opens the default one; if Camera.open throws, onClick
		// catches it and shows the error toast.
		if(mcamera==null)  
        	mcamera=Camera.open();		
		
		mcamera.setPreviewCallback(this);
		mcamera.setErrorCallback(new ErrorCallback() {  
			@Override
			public void onError(int error, Camera camera) {  
				Toast.makeText(HeartrateActivity.this, R.string.camera_error_tip, Toast.LENGTH_LONG).show();
				stop();
			}  
        });	
		Parameters parameters = mcamera.getParameters();
		// Flash support is judged before the torch is requested; openled runs either way.
		judgeled(parameters);
		openled(parameters);
		// The frame rate depends on the exact density: 3 fps at 1.5, 60 at 1 and 80 at 0.75. Any
		// other density keeps the camera's default.
		if(dm.density == (float)1.5){
			parameters.setPreviewFrameRate(3);
		}else if(dm.density == (float)1){
			parameters.setPreviewFrameRate(60);
		}else if(dm.density == (float)0.75){
			parameters.setPreviewFrameRate(80);
		}
		mcamera.setParameters(parameters);   	   	
		mcamera.startPreview();
		
	}
	
	/**
	 * Looks up getSupportedFlashModes by reflection; a null list, a list with one mode or fewer,
	 * or any reflection failure calls lederror.
	 */
	private void judgeled(Parameters parameters){
		try{
			Method m = Parameters.class.getMethod("getSupportedFlashModes");   
			List<String> ls = (List<String>) m.invoke(parameters);
			if(ls!=null){
				if (ls.size() <= 1) {
					lederror();
				}			
			}else{
				lederror();
			}
			
		}catch(Exception e){
		  	e.printStackTrace();
		  	lederror();
		}
	}
	private void lederror(){
		haveled = false;
		Toast.makeText(this, R.string.led_error_tip, Toast.LENGTH_LONG).show();
	}
	/**打开闪光灯*/
	private void openled(Parameters parameters){
		// Sets torch mode through reflection on the parameters, which startpre then applies with
		// setParameters; if reflection fails, CameraManager.openled is tried on the camera
		// instead.
		try{
			Method m = Parameters.class.getMethod("setFlashMode",String.class);   
			m.invoke(parameters,Parameters.FLASH_MODE_TORCH);   
		}catch(Exception e2){
            CameraManager.openled(mcamera);             
			e2.printStackTrace();
		}
		
	}
	public void onClick(View v) {
		if (v.getId() == R.id.start) {
			// The first press makes startcount 1 (odd) and starts; the second makes it 2 and
			// stops.
			startcount++;
			if (startcount % 2 != 0){
				try{
				   startpre();		  
				}catch (Exception e) {
					Toast.makeText(HeartrateActivity.this, R.string.camera_error_tip, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}else{
				
				stop();
				tip.setText(getString(R.string.please_start));
			}				   
		}else if(v.getId() == R.id.help){
			   Intent i = new Intent(HeartrateActivity.this,Help.class);              
			   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);              
			   startActivity(i);	
		}
	 }

	
	/**得到第一个支持的预览尺寸*/
	private static Size getFirstPreviewSize(Parameters parameters) {
		List<Size> ls = new ArrayList<Size>();
		try{
			Method m = Parameters.class.getMethod("getSupportedPreviewSizes");   
			ls = (List<Size>) m.invoke(parameters);
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(ls.size()==0){
			return null;
		}else{
			return ls.get(0);
		}	
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The first back press shows a toast and consumes the key. The next key event of any kind
    	// resets the counter and is passed on, so back must be pressed twice in a row to leave.
    	if((keyCode == KeyEvent.KEYCODE_BACK)&&haveclickback == 0){  
    			tip();
        		haveclickback = 1;
        		return true;
    	}else{
    		haveclickback = 0;
    		return super.onKeyDown(keyCode, event);
    	}		
    }
    
    private void tip(){
    	Toast.makeText(this, getString(R.string.click), Toast.LENGTH_SHORT).show();
    }   
}
