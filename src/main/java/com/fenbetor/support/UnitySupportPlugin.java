/*
 * Provides device and app helpers to the Unity side from one singleton built around the host
 * activity. These cover market checks, paid/free and test checks based on the package name,
 * resource lookup by name through reflection, a launcher shortcut, store and page links, a stored
 * accelerometer reading, and a shutter sound made by taking a real picture. Create stores the
 * activity and builds the instance once. The constructor and most methods read the static
 * m_activity, so Create must run before them. The shutter sound runs as a chain of camera
 * callbacks whose result goes to ShutterEffectEndFromPlugin on the GUIPhotoTakeShotCustum object.
 */
package com.fenbetor.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class UnitySupportPlugin implements SensorEventListener 
{
	private static UnitySupportPlugin m_instance = null;
	public static Activity m_activity = null;
	private static Bundle m_savedInstanceState = null;
    
    private final static String serviceMarket_Olleh = "OLLEH";
    private final static String serviceMarket_Google = "GOOGLE";
    private final static String serviceMarket_TStore = "TSTORE";
    private final static String serviceMarket_NStore = "NSTORE";
    private final static String serviceMarket_LGUStore = "LGUSTORE";
    
    
    Camera camera;
    
    /**
     * 현재 서비스 마켓을 지정.
     * 나왔거나 서비스 계획중인 마켓들을 표기해두되 현재 마켓 1개만 지정해서 사용한다.
     */
    private final static String currentServiceMarket = serviceMarket_Google;

    UnitySupportPlugin()
	{
		// Reads m_activity, so it only works when reached through Create after the activity is
		// stored; registering at SENSOR_DELAY_GAME keeps onSensorChanged updating vAccel.
		sensorManager = (SensorManager) m_activity.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
		Log.d("UnitySupportPlugin", "mAccelerometer.getMaximumRange() -> " + mAccelerometer.getMaximumRange());
		Log.d("UnitySupportPlugin", "mAccelerometer.getResolution() -> " + mAccelerometer.getResolution());
		Log.d("UnitySupportPlugin", "mAccelerometer.getPower() -> " + mAccelerometer.getPower());
        Log.d("UnitySupportPlugin", "onCreate called!");
	}

	public static String getCurrentlanguage() 
	{
		// Locale.toString joins language and country with an underscore, e.g. "ko_KR", or gives
		// just "en" when there is no country.
		return Locale.getDefault().toString();
	}
    
    public static boolean serviceMarketIsOlleh()
    {
        // With currentServiceMarket set to the Google value, serviceMarketIsGooglePlay is the only
        // one of these checks that returns true, so shootSound takes its immediate-success branch.
        if( serviceMarket_Olleh.equals(currentServiceMarket) )
            return true;
        return false;
    }
    
    public static boolean serviceMarketIsGooglePlay()
    {
        if( serviceMarket_Google.equals(currentServiceMarket) )
            return true;
        return false;
    }

    public static boolean serviceMarketIsTStore()
    {
        if( serviceMarket_TStore.equals(currentServiceMarket) )
            return true;
        return false;
    }
    
    public static boolean serviceMarketIsNStore()
    {
        if( serviceMarket_NStore.equals(currentServiceMarket) )
            return true;
        return false;
    }

    public static boolean serviceMarketIsLGUStore()
    {
        if( serviceMarket_LGUStore.equals(currentServiceMarket) )
            return true;
        return false;
    }
	
	public static void Create(Activity root, Bundle savedInstanceState)
	{
		// m_activity is replaced on every call, but the instance is built only on the first, so
		// later calls keep the first sensor registration.
		m_activity = root;
		m_savedInstanceState = savedInstanceState;
		if (m_instance == null) 
		{
			m_instance = new UnitySupportPlugin();
		}
	}
		
	public static UnitySupportPlugin instance()
	{
		return m_instance;
	}
	
	public static String getResourseStringByName(Context context, String name)
    {
        // Same lookup as the one-argument overload, but against the given context's package and
        // resources.
        int stringID = getResourseIdByName( context.getPackageName(), "string", name);
        return context.getResources().getString( stringID );
    }

    /**
    * String 을 프로젝트에서 검색하여 String 으로 반환한다.
    */
    public static String getResourseStringByName( String name )
    {
        int stringID = getResourseIdByName( m_activity.getPackageName(), "string", name);
        return m_activity.getResources().getString( stringID );
    }

    /**
    * 현재 액티비티를 기준으로 class 와 details (필드명?)를 가지고 Package 안의 R 클래스를 탐색해서 ID 값을 반환한다.
    */
    public static int getResourseIdByClassAndName( String className, String name )
    {
        return getResourseIdByName( m_activity.getPackageName(), className, name);
    }
    
    /**
     * Finds the nested class of packageName.R that matches className and reads the named static
     * int field. Example: className "string" and name "app_name" match R$string and return the
     * value of its app_name field. Returns 0 when the R class, the nested class or the field is
     * missing; the exception is only printed.
     */
    public static int getResourseIdByName(String packageName, String className, String name)
    {
        int id = 0;
        try
        {
            Class r = Class.forName(packageName + ".R");

            Class[] classes = r.getClasses();
            Class desireClass = null;
            
            for(int i = 0; i < classes.length; i ++){
                // Nested class names have the form outer$inner, so splitting "pkg.R$string" on $
                // leaves "string" at index 1.
                if(classes[i].getName().split("\\$")[1].equals(className)){
                    desireClass = classes[i];break;
                }
            }
            
            // If no nested class matched, id stays 0; for a static field, getInt ignores the
            // object argument.
            if(desireClass != null)
                id = desireClass.getField(name).getInt(desireClass);
            
        }
        catch (ClassNotFoundException e) {e.printStackTrace();}
        catch (IllegalArgumentException e) {e.printStackTrace();}
        catch (SecurityException e) {e.printStackTrace();}
        catch (IllegalAccessException e) {e.printStackTrace();}
        catch (NoSuchFieldException e) {e.printStackTrace();}

        return id;
    }

	public String getPackageName()
	{
		return m_activity.getPackageName();
	}

	public boolean isPaidVersion()
	{
		// Paid means the package name lacks "free": "com.example.game" counts as paid and
		// "com.example.game.free" does not.
		return !getPackageName().contains("free");
	}

    public boolean isCommercialVersion()
    {
        // A package name containing "test" marks a non-commercial build; any other name counts as
        // commercial.
        if( getPackageName().contains("test") )
        	return false;
        
        return true;
    }

    public void CreateShortCut()
    {
        // The broadcast asks the home launcher to add an icon that opens the activity set below.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // 바탕화면에 중복 생성 되지 않도록 false 속성 지정
        shortcutIntent.putExtra("duplicate", false);

        // 바로가기 실행시 start할 intent 속성에 대한 지정
        Intent intent = new Intent();
        // The target is the package name plus .BigFish2Activity, started as a MAIN action with the
        // LAUNCHER category.
        intent.setClassName(getPackageName(), getPackageName() + ".BigFish2Activity");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        // The name and icon are resolved by name through reflection; a missing resource gives an
        // id of 0.
        int app_name = getResourseIdByName(getPackageName(), "string", "app_name");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, m_activity.getResources().getString(app_name));
        int app_icon = getResourseIdByName(getPackageName(), "drawable", "app_icon");
		Parcelable icon = Intent.ShortcutIconResource.fromContext(m_activity, app_icon);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        // intent 정보에 대한 브로드케스팅 실행
        m_activity.sendBroadcast(shortcutIntent);

        Log.d("UnitySupportPlugin", "CreateShortCut called!");
    }

    /**
     * bTakePictureCalled keeps autofocus from starting more than once per shot; textures holds the
     * one GL texture name behind the offscreen preview and is deleted when the shot ends.
     */
    boolean bTakePictureCalled = false;
    int textures[] = new int[1];

	/**
	 * Makes the shutter sound by taking an actual picture on the markets checked here; the others
	 * report success at once. The steps are: open the camera and start the preview, the first
	 * preview frame starts autofocus, autofocus takes the picture, and the picture callback
	 * releases everything and reports "success".
	 */
	public void shootSound()
    {
        if( serviceMarketIsOlleh() || serviceMarketIsTStore() || serviceMarketIsNStore() )
        {
            if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ) // 2.3.3 (Gingerbread)
            {
                // 낮은 버전에서는 camera setPreviewTexture 함수를 지원하지 않음으로 카메라 미리보기를 먼저 띄우지 않는다.
                // 그리고 셔터 사운드가 나야하는 상황에서는 실패했다면 아예 파일을 저장하지 않으므로 셔터사운드도 실행하지 않는다.
                UnityPlayer.UnitySendMessage("GUIPhotoTakeShotCustum", "ShutterEffectEndFromPlugin", "failed. low sdk" );
            }
            else
            {
                // Reset for each shot so that this shot's first preview frame can start autofocus.
                bTakePictureCalled = false;
                camera = Camera.open();
                try
                {
                    camera.reconnect();
                    // 혹시나 비동기 호출을 방지하기 위해 매번 리셋
                    camera.setPreviewCallback(preview);
                    camera.setPreviewDisplay(null);
                    // The preview needs a target; a SurfaceTexture on a new GL texture gives it
                    // one without showing anything on screen.
                    GLES20.glGenTextures(1, textures, 0);
                    camera.setPreviewTexture(new SurfaceTexture(textures[0]));
                    camera.startPreview();
                }
                catch (Exception e)
                {
                    Log.d("shootSound", "exception - 1");

                    UnityPlayer.UnitySendMessage("GUIPhotoTakeShotCustum", "ShutterEffectEndFromPlugin", "failed" );
                    // On failure the camera is released and nulled, and Unity has already been
                    // told "failed". Camera.open() gives null when there is no back camera.
                    if( camera != null )
                        camera.release();
                    camera = null;
                }
            }

        }
        else
        {
            // 구글플레이 마켓의 경우, 기존처럼 바로 성공처리 진행한다
            UnityPlayer.UnitySendMessage( "GUIPhotoTakeShotCustum", "ShutterEffectEndFromPlugin", "success" );
        }	
    }

	// 초점이 잡히면 사진을 찍어 셔터음을 낸다
	Camera.AutoFocusCallback autoFocus = new Camera.AutoFocusCallback()
	{
		@Override
		public void onAutoFocus(boolean success, Camera camera)
		{
			Log.d("shootSound", "onAutoFocus");

			// Clearing the preview callback stops further frames from reaching onPreviewFrame
			// while the picture is being taken.
			camera.setPreviewCallback( null );

			// picture is passed as the raw-data callback, and no JPEG callback is given.
			camera.takePicture(shutterCallback, picture, null);
		}
	};

	Camera.PictureCallback picture = new Camera.PictureCallback()
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			Log.d("shootSound", "onPictureTaken");

			// Ends the shot by stopping the preview, releasing the camera and deleting the GL
			// texture before reporting success; the image bytes are not used.
			camera.stopPreview();
			try
			{
				camera.setPreviewDisplay( null );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			camera.release();

            GLES20.glDeleteTextures(1, textures, 0);

			UnityPlayer.UnitySendMessage( "GUIPhotoTakeShotCustum", "ShutterEffectEndFromPlugin", "success" );
		}
	};

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
	{
		@Override
		public void onShutter()
		{
			Log.d("shootSound", "onShutter");
			// do nothing
		}
	};

	Camera.PreviewCallback preview = new Camera.PreviewCallback()
	{
		@Override
		public void onPreviewFrame(byte[] data, Camera camera)
		{
			Log.d("shootSound", "onPreviewFrame");
			// Autofocus starts on the first frame only; later frames that arrive before
			// onAutoFocus clears this callback do nothing.
			if( !bTakePictureCalled )
			{
				bTakePictureCalled = true;

				try
				{
					camera.autoFocus(autoFocus);
				}
				catch( Exception e )
				{
					// If autofocus fails to start, the shot ends as a failure: the preview stops,
					// the camera and texture are released, and Unity hears "failed".
					camera.stopPreview();
					camera.release();
					GLES20.glDeleteTextures(1, textures, 0);
					UnityPlayer.UnitySendMessage( "GUIPhotoTakeShotCustum", "ShutterEffectEndFromPlugin", "failed" );
				}
			}
		}
	};

	public boolean isSupportCamera()
	{
		// FEATURE_CAMERA refers to a back-facing camera, so a device with only a front camera
		// reports false.
		return m_activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

    public void OpenGooglePlayStore()
    {
        try
        {
        	// Tries the store app's market scheme first; ActivityNotFoundException means no app
        	// handles it, so the web page is opened instead.
        	m_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game")));
        }
        catch (android.content.ActivityNotFoundException anfe)
        {
        	m_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.game")));
        }
    }
    

	// KT 올레 마켓의 상세 화면을 열어 자체 업데이트를 확인한다
	public void OllehMarket_SelfUpdateCheck()
	{ 
		// The storefront screen is chosen by this MIME type and the extras below; P_ID picks the
		// paid or free product with the same package-name test as isPaidVersion.
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setType("vnd.kt.olleh.storefront/detail.kt.olleh.storefront"); 

		// 어플리케이션, 만화 구분 
		intent.putExtra("CONTENT_TYPE", "APPLICATION"); 

		// 게임전용 
		intent.putExtra("P_TYPE", "C"); 
		if (isPaidVersion())
		{
			// Product ID는 고정으로 할당.
			intent.putExtra("P_ID", "YOUR_OLLEH_PRODUCT_ID_PAID");  
		}
		else
		{
			// Product ID는 고정으로 할당.
			intent.putExtra("P_ID", "YOUR_OLLEH_PRODUCT_ID_FREE");  
		}

		// Portal ID	
		intent.putExtra("N_ID", "A001007"); 
		intent.putExtra("IS_ADULT", "");

		// 게임 카테고리 
		intent.putExtra("CAT_TYPE", "GAME"); 
		// true 항시적으로 자체 업데이트 체크 가능하도록 함 
		intent.putExtra("IS_UPDATE", "true"); 
		
		m_activity.startActivity(intent);
	}


	/**
	 * Latest accelerometer values as x, y, z; all zeros until the first sensor event arrives.
	 */
	float[] vAccel = {0, 0, 0};
	float[] getAccel()
	{
		return vAccel;
	}

	float[] getAccelerometer()
	{
		return null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensorEvent, int accuracy)
	{
	}

	SensorManager sensorManager;
	Sensor mAccelerometer = null;
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			// Stores the event's values array as the reading that getAccel returns.
			vAccel = event.values;
		}
	}

	/**
	 * Page ID를 갖고 해당 페이지에 접속할 수 있게 만들어줌
	 * 
	 * @param facebookPageID Page ID
	 */
	void openFacebookPage(String facebookPageID)
	{
		// The app scheme is tried first; when no app handles it, startActivity throws
		// ActivityNotFoundException and the web page for the same ID opens instead.
		String facebookURL = "fb://page/" + facebookPageID;

		try
		{
			//페북주소로 이동
			Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookURL));
			m_activity.startActivity(appIntent);
		} 
		catch (ActivityNotFoundException e)
		{
			//페북주소가 없으면 링크 주소로이동
			facebookURL = "http://www.facebook.com/pages/x/" + facebookPageID;
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookURL));
			m_activity.startActivity(i);
		}
	}
}
