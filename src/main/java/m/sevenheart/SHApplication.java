/*
 * Sets up app-wide libraries when the process starts and holds shared state: a static self
 * reference, a static map and a slot for a RentCarActivity handler.
 */
package m.sevenheart;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.util.HashMap;
import java.util.Map;

import m.sevenheart.rentcar.RentCarActivity;

public class SHApplication extends Application {
    private static SHApplication mApplication;
	public static Map user_get_map;
    private RentCarActivity.MyHandler handler = null;

    public void onCreate() {
    	super.onCreate();
    	// Set first so that getIntance returns this instance; getIntance returns null before
    	// onCreate runs.
    	mApplication = this;
        // Downsampling lets Fresco decode images scaled down toward their display size.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .build();

        Fresco.initialize(this, config);

    	JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    	
    	// A new empty map on every process start, so its contents last only as long as the
    	// process.
    	user_get_map = new HashMap();
    }

    /**
     * Stores whatever handler is given, null included; getHandler returns it unchanged.
     */
    public void setHandler(RentCarActivity.MyHandler handler) {
        this.handler = handler;
    }

    public RentCarActivity.MyHandler getHandler() {
        return handler;
    }
    
    public static SHApplication getIntance() {
    	return mApplication;
    
    }
}
