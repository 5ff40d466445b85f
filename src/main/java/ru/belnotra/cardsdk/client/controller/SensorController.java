/*
 * Turns the proximity sensor into a click signal. When enabled it registers for readings, and a
 * reading above 0 and below 5 more than 2 s after enabling or starting calls the listener. start
 * and stop register and unregister only while enabled, so pausing keeps the enabled choice.
 */
package ru.belnotra.cardsdk.client.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

public class SensorController implements SensorEventListener {
    private static final String TAG = "SensorController";

	private final static int THRESHOLD = 5;

    private SensorManager mSensorManager;
    private Sensor mProximity;
    private boolean enable = false;


	private long timeStampLast;



	private SensorClickListener clickListener;
	private boolean processing = false;
	

	public static interface SensorClickListener{
		public void onClick();
	}

    private SensorController(Context context) {  
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);       
    }
	
	public static SensorController createSensorController (Context context){
		// The SDK string is parsed; on level 3 or lower null is returned, so callers must check.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		
		if (sdkVersion > 3){
			return new SensorController(context);
		}
		
		return null;
	}
    
    
    /**
     * getDefaultSensor gives null when the device has no proximity sensor.
     */
    public boolean isSupportProximity(){
        return mProximity != null;        
    }

    
    public void setClickListener(SensorClickListener clickListener) {
		this.clickListener = clickListener;
	}
    
    
    /**
     * Если флаг enable == true, то в фоновом режи режиме будет действовать датчик приближения.
     * Данный метод позволяет включить или отключить функцию датчика.
     */
    public void setEnable (boolean enable){
    	this.enable = enable;
		// Restarts the 2 s window in which readings are ignored.
		timeStampLast = System.currentTimeMillis();
    	
    	if(enable)
    		mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_UI);   		
    	else
    		mSensorManager.unregisterListener(this);
    	    	
    }


	public void start(){
    	if(enable){	
    		timeStampLast = System.currentTimeMillis();
    		mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_UI);
    	}
    }
    
    public void stop(){
    	if(enable){
    		mSensorManager.unregisterListener(this);   		
    	}
    }
    

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    	// Readings within 2000 ms of enabling or starting, or during the listener call, are
    	// dropped.
    	if (System.currentTimeMillis() - timeStampLast < 2000 || processing) return;
    	
    	processing = true;
		float distance = event.values[0];       
        Log.i("SensorChanged", "Distance is  " + distance + "cm");

		// 0 is excluded: a reading of 3 clicks, while 0 or 5 does not.
		if (distance < THRESHOLD && distance > 0) {
			Log.d(TAG, "Click");
			if(clickListener!=null)
				clickListener.onClick();
		}
		
		processing = false;
    }
}
