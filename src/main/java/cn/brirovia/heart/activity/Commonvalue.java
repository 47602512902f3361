/*
 * Holds shared tuning values and two beat flags as static fields; the static block picks
 * density-specific deviations and heart-rate bounds once, when the class is first used.
 */
package cn.brirovia.heart.activity;

public class Commonvalue {
	
    public static int DEVIATION = 3;	
	
	public static int DRAWDEVIATION = 3;
	
	public static int Maxheart = 150;
	
	public static int Minheart = 40;
	
	public static int Normalheart = 60;   
	
	public final  static  int fingervalue = 140;
	
	public static boolean hasbeat;	
	
	public static boolean beat;
	
	
    
    /**
     * Stores the flag and returns the new value, so a call can sit inside a condition.
     */
    public static boolean sethasbeat(boolean b){
    	hasbeat = b;
    	return hasbeat;
    }

    public static boolean setbeat(boolean f){
    	beat = f;
    	return beat;
    }
    
	public static final int high= 4;
	
	public static final int wait= 1;

    
    static {
    	 
    	// Runs once at class load, so HeartrateActivity.dm must already hold display metrics; a
    	// density other than exactly 1.5, 1 or 0.75 keeps the initializer values 3, 3, 150, 40 and
    	// 60.
    	if(HeartrateActivity.dm.density == (float)1.5){    	     
    	        
    	  	  DEVIATION = 3;	
    		  DRAWDEVIATION = 3;
    		  Maxheart = 150;
    		  Minheart = 40;
    		  Normalheart = 60;
    	}else if(HeartrateActivity.dm.density == (float)1){
    		  DEVIATION = 1;	
    		  DRAWDEVIATION = 1;
    		  Maxheart = 150;
    		  Minheart = 50;
    		  Normalheart = 70;
    		
    		
    	}else if(HeartrateActivity.dm.density == (float)0.75){
    		     DEVIATION = 0;	
    		     DRAWDEVIATION = 0;
    		     Maxheart = 150;
    			 Minheart = 50;
    			 Normalheart = 75;
    	}
    	
    
    	// Both flags start false; HeartView clears beat each time it consumes one.
    	hasbeat = false;	
    	beat = false;
    }
}
