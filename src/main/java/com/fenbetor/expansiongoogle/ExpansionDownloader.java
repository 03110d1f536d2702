/*
 * Bridges the Google Play expansion-file downloader to Unity, sending outcomes by UnitySendMessage
 * to the object ExpansionGoogleDownloader. Create stores the host activity in static fields, then
 * checkExpansionFiles_In either reports the main expansion file as present or starts the download
 * service from the UI thread. The service answers through onServiceConnected,
 * onDownloadStateChanged and onDownloadProgress. A marker file in the app's files folder holds the
 * version code once the file has been downloaded or has passed the CRC check in
 * validateXAPKZipFiles, and a missing or stale marker sends the check down the download path. The
 * host must call Create before any other method and forward onStart, onResume and onStop.
 */
package com.fenbetor.expansiongoogle;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.CRC32;

//-----------------------------------------------------------------------------------------------------------
public class ExpansionDownloader implements IDownloaderClient
{
    private static String LOG_TAG = "ExpansionDownloader";
    /**
     * Set once by Create and kept for the life of the process; instance() returns null until then.
     */
    private static ExpansionDownloader m_instance = null;
    private static Bundle m_savedInstanceState;
    /**
     * Replaced on every Create call; package lookups, file paths and the UI thread all come from
     * this activity.
     */
    private static Activity m_activity;
    /**
     * Created lazily in checkExpansionFiles_In; until then the lifecycle methods do nothing.
     */
    private IStub mDownloaderClientStub;
    /**
     * Weight of each new speed sample in the moving average of validateXAPKZipFiles; a small value
     * makes the estimate change slowly.
     */
    private static final float SMOOTHING_FACTOR = 0.005f;
    private boolean bCompleteValidateCheck = false;
    /**
     * Name of the last state seen by onDownloadStateChanged, returned by GetState; it reads
     * STATE_IDLE until the first callback.
     */
    private String lastState = "STATE_IDLE";

    /**
     * Proxy to the download service, set in onServiceConnected.
     */
    private IDownloaderService mRemoteService;

    /**
     * Stores the host activity and creates the singleton instance if needed.
     * @param root
     * @param savedInstanceState
     */
    public static void Create( Activity root, Bundle savedInstanceState )
    {
        // Each call replaces the activity and bundle, even when the instance already exists.
        m_activity = root;
        m_savedInstanceState = savedInstanceState;

        if( m_instance == null )
        {
            m_instance = new ExpansionDownloader();
        }
    }

    /**
     * @return the singleton instance, or null before Create was called
     */
    public static ExpansionDownloader instance()
    {
        return m_instance;
    }

    //-----------------------------------------------------------------------------------------------------------
    boolean expansionFilesDelivered()
    {
        boolean isDelivered = false;

        try
        {
            PackageInfo pi = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0 );
            // Names the main expansion file for the installed version code, so a file left from an
            // older version code does not count as delivered.
            String fileName = Helpers.getExpansionAPKFileName( m_activity, true, pi.versionCode );
            isDelivered = Helpers.doesFileExist( m_activity, fileName, -1, false );
        }
        catch( PackageManager.NameNotFoundException e )
        {
            // A failed lookup of the own package leaves the result false.
            e.printStackTrace();
        }

        return isDelivered;
    }

    //-----------------------------------------------------------------------------------------------------------------------------

    // A test version marks the current files as validated before checking.
    public void checkExpansionFiles( boolean bTestVersion )
    {
        // Writing the marker first makes GetbValidateInfo succeed, so checkExpansionFiles_In
        // reports the files as on whenever the main file exists, instead of starting the
        // downloader.
        if( bTestVersion ) SaveValidateInfo( true );

        checkExpansionFiles_In( false );
    }

    //-----------------------------------------------------------------------------------------------------------------------------

    // last state getter
    public String GetState()
    {
        return lastState;
    }

    //-----------------------------------------------------------------------------------------------------------------------------

    // get Path
    public String GetMainOBBPath()
    {
        // Returned when any step below throws.
        String strPath = "unknown";

        try
        {
            PackageInfo pi = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0 );
            String fileName = Helpers.getExpansionAPKFileName( m_activity, true, pi.versionCode );
            strPath = Helpers.generateSaveFileName( m_activity, fileName );
        }
        catch( Exception e )
        {
        }

        return strPath;
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    
    public void checkExpansionFiles_In( final boolean bMustDownload )
    {
        // All work runs on the UI thread; the call returns before the check is done, and results
        // come back only as Unity messages.
        m_activity.runOnUiThread(new Runnable()
        {
            public void run() {
                //-----------------------------------------------------------
                if ( mDownloaderClientStub == null )
                {
                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub( ExpansionDownloader.this, ExpansionDownloaderService.class);
                }

                mDownloaderClientStub.connect(m_activity);

                // check version and status.
                if ( false == bMustDownload && GetbValidateInfo() && expansionFilesDelivered() )
                {
                    Log.e( LOG_TAG, "file on" );
                    UnityPlayer.UnitySendMessage("ExpansionGoogleDownloader", "ExpansionFilesOn" ,"");
                }
                else
                {
                    try
                    {
                        Log.e( LOG_TAG, "download try" );
                        // Clears the marker first, so the files count as unchecked until
                        // STATE_COMPLETED or a passed validation saves it again.
                        SaveValidateInfo( false );

                        Intent launchIntent = m_activity.getIntent();
                        // The notification reopens this same activity with the action and
                        // categories of the original launch intent; CLEAR_TOP brings a running
                        // instance forward instead of stacking a new one.
                        Intent intentToLaunchThisActivityFromNotification = new Intent( m_activity, m_activity.getClass());
                        intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                        if (launchIntent.getCategories() != null)
                        {
                            for ( String category : launchIntent.getCategories() )
                            {
                                intentToLaunchThisActivityFromNotification.addCategory(category);
                            }
                        }

                        // FLAG_UPDATE_CURRENT reuses an existing pending intent with request code
                        // 0 and replaces its extras.
                        PendingIntent pendingIntent = PendingIntent.getActivity( m_activity, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT );
                        // When a download starts, its completion arrives later through
                        // onDownloadStateChanged, not here.
                        int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired( m_activity, pendingIntent, ExpansionDownloaderService.class);

                        if ( startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED )
                        {
                            // The DownloaderService has started downloading the files
                        	Log.e( LOG_TAG, "downloading" );
                        }
                        else
                        {
                            // The files are already present
                            Log.e( LOG_TAG, "no need download" );
                            // No callback will follow in this case, so Unity is told directly.
                            UnityPlayer.UnitySendMessage("ExpansionGoogleDownloader", "ExpansionFilesOn" ,"");
                        }
                    }
                    catch( PackageManager.NameNotFoundException e )
                    {
                        Log.e( LOG_TAG, "Cannot find own package! MAYDAY!" );
                        e.printStackTrace();
                    }
                }
                //---------------------------------------------------------
            }
        });
    }

    //-----------------------------------------------------------------------------------------------------------------------------

    // Checks the CRC of every entry in the main expansion file; on failure the download is started again.
    void validateXAPKZipFiles( final boolean bCompleteValidateCheck )
    {
        // Unity hears of the start before the task is queued; the result comes later as "true" or
        // "false" from Boolean.toString.
        UnityPlayer.UnitySendMessage("ExpansionGoogleDownloader", "validateXAPKZipFiles_Start" ,"");

        // The CRC pass runs on a background thread while progress and the result are handled on
        // the UI thread; the parameter passed to execute is ignored.
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask  = new AsyncTask<Object, DownloadProgressInfo, Boolean>()
        {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                try
                {
                    PackageInfo pi = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0 );
                    String fileName = Helpers.getExpansionAPKFileName( m_activity, true, pi.versionCode );

                    // A missing main file counts as a failed check, which makes onPostExecute
                    // force a new download.
                    if ( !Helpers.doesFileExist(m_activity, fileName, -1, false ) )
                    {
                        return false;
                    }

                    // Turns the bare file name into its full path on storage.
                    fileName = Helpers.generateSaveFileName( m_activity, fileName );
                    ZipResourceFile zrf;
                    // 256 KiB read buffer, reused for every entry.
                    byte[] buf = new byte[1024 * 256];

                    try
                    {
                        zrf = new ZipResourceFile( fileName );
                        ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();

                        /**
                         * First calculate the total compressed length
                         */
                        long totalCompressedLength = 0;
                        // Summed first so progress can be reported as a share of the whole
                        // archive.
                        for( ZipResourceFile.ZipEntryRO entry : entries )
                        {
                            totalCompressedLength += entry.mCompressedLength;
                        }

                        float averageVerifySpeed = 0;
                        long totalBytesRemaining = totalCompressedLength;
                        long timeRemaining;

                        /**
                         * Then calculate a CRC for every file in the Zip file, comparing it to what is
                         * reported in the Zip entry.
                         */
                        for( ZipResourceFile.ZipEntryRO entry : entries )
                        {
                            // Entries recorded with a CRC of -1 are not read or checked.
                            if( -1 != entry.mCRC32 )
                            {
                                long length = entry.mUncompressedLength;
                                CRC32 crc = new CRC32();
                                DataInputStream dis = null;
                                try
                                {
                                    dis = new DataInputStream( zrf.getInputStream( entry.mFileName ) );

                                    long startTime = SystemClock.uptimeMillis();
                                    while( length > 0 )
                                    {
                                        // Reads at most one buffer per pass; e.g. an entry of
                                        // 600000 bytes is read as 262144, 262144 and 75712.
                                        int seek = (int)( length > buf.length ? buf.length : length );
                                        // readFully throws EOFException, an IOException, if the
                                        // entry ends early, which fails the whole check.
                                        dis.readFully( buf, 0, seek );
                                        crc.update( buf, 0, seek );
                                        length -= seek;
                                        long currentTime = SystemClock.uptimeMillis();
                                        long timePassed = currentTime - startTime;
                                        // A chunk read within the same millisecond gives no speed
                                        // sample and no progress update, which also keeps the
                                        // division below from dividing by zero.
                                        if( timePassed > 0 )
                                        {
                                            // Speed is in bytes per millisecond, e.g. 262144 bytes
                                            // in 100 ms gives 2621.44.
                                            float currentSpeedSample = (float)seek / (float)timePassed;
                                            if( 0 != averageVerifySpeed )
                                            {
                                                // Exponential moving average: with an average of
                                                // 2000 and a sample of 3000 the new value is 0.005 *
                                                // 3000 + 0.995 * 2000 = 2005.
                                                averageVerifySpeed = SMOOTHING_FACTOR * currentSpeedSample + ( 1 - SMOOTHING_FACTOR ) * averageVerifySpeed;
                                            }
                                            else
                                            {
                                                averageVerifySpeed = currentSpeedSample;
                                            }
                                            totalBytesRemaining -= seek;
                                            // Bytes divided by bytes per millisecond gives
                                            // milliseconds, e.g. 1000000 bytes at 2000 gives 500.
                                            timeRemaining = (long)( totalBytesRemaining / averageVerifySpeed );
                                            this.publishProgress( new DownloadProgressInfo( totalCompressedLength
                                                    ,totalCompressedLength - totalBytesRemaining
                                                    ,timeRemaining
                                                    ,averageVerifySpeed ) );
                                        }
                                        // Resetting the start time makes each sample measure only
                                        // the latest chunk.
                                        startTime = currentTime;
                                    }

                                    // The first mismatch ends the check with false; later entries
                                    // are not read.
                                    if( crc.getValue() != entry.mCRC32 )
                                    {
                                        Log.e( "LVLDL", "CRC does not match for entry: " + entry.mFileName );
                                        Log.e( "LVLDL", "In file: " + entry.getZipFileName() );
                                        return false;
                                    }
                                }
                                finally
                                {
                                    if( null != dis )
                                    {
                                        // Closing in finally releases the stream on a mismatch
                                        // return or a read error as well.
                                        dis.close();
                                    }
                                }
                            }
                        }
                    }
                    catch( IOException e )
                    {
                        e.printStackTrace();
                        // Any error opening or reading the archive fails the check.
                        return false;
                    }
                }
                catch( PackageManager.NameNotFoundException e )
                {
                    // Here the exception is only printed, and control falls through to return
                    // true.
                    e.printStackTrace();
                }

                return true;
            }

            @Override
            protected void onProgressUpdate( DownloadProgressInfo... values )
            {
                // Validation progress reuses the download progress message, so Unity receives both
                // in one format.
                onDownloadProgress( values[0] );
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                // Unity gets the result before any forced download begins.
                UnityPlayer.UnitySendMessage("ExpansionGoogleDownloader", "validateXAPKZipFiles_Result" , result.toString());

                if( !result )
                {
                    // Forces the download path, which also clears the marker.
                    checkExpansionFiles_In( true );
                }
                else
                {
                    // Saving the marker lets the next checkExpansionFiles_In report the files as
                    // on without downloading.
                    SaveValidateInfo( true );
                }

                super.onPostExecute(result);
            }
        };
        validationTask.execute( new Object() );
    }
    
    //-----------------------------------------------------------------------------------------------------------------------------

    // Returns whether the stored validation marker matches the current version code.
    boolean GetbValidateInfo()
    {
        boolean bValidateInfo = false;

    	try
    	{
	    	PackageInfo pi = m_activity.getPackageManager().getPackageInfo( m_activity.getPackageName(), 0 );
			// Same marker path as in SaveValidateInfo; the two must stay in step.
			String filePath = m_activity.getApplicationContext().getFilesDir().getCanonicalPath() + "/expainsionValidate";

			BufferedReader input = new BufferedReader(new FileReader( filePath ));
			// The marker is the version code as text on one line; an empty file gives null, and a
			// missing file throws and leaves the result false.
			String version = input.readLine();
			// Compared as text, e.g. version code 12 matches only a first line of exactly "12".
			if( String.valueOf( pi.versionCode ).equals( version ) )
			{
				bValidateInfo = true;
			}
			else
			{
				bValidateInfo = false;
			}

			input.close();
    	}
		catch( PackageManager.NameNotFoundException e )  
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
		    Log.e( LOG_TAG, "GetValidateInfo ReadFile Exception! : " + e );
		}
		
		return bValidateInfo;
    }

    //-----------------------------------------------------------------------------------------------------------------------------

    // Stores the current version code as validation marker, or -1 when not validated.
    void SaveValidateInfo( boolean bValidate )
    {
    	try
    	{
	    	PackageInfo pi = m_activity.getPackageManager().getPackageInfo( m_activity.getPackageName(), 0 );
			String filePath = m_activity.getApplicationContext().getFilesDir().getCanonicalPath() + "/expainsionValidate";

			// Append false truncates the file, so the marker is replaced, never added to.
			BufferedWriter output = new BufferedWriter(new FileWriter(filePath, false));
			if( bValidate )
			{
				// Written as text, so version codes of 65536 and more are kept whole for the
				// readLine() in GetbValidateInfo.
				output.write(String.valueOf(pi.versionCode));
			}
			else
			{
				output.write(-1);
			}

			output.close();
    	}
		catch( PackageManager.NameNotFoundException e )  
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
		    Log.e( LOG_TAG, "SaveValidateInfo WriteFile Exception! : " + e );
		}
    }


    //-----------------------------------------------------------------------------------------------------------------------------
    // application methods
    //-----------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onServiceConnected( Messenger m )
    {
        // Called by the library once the stub is connected; the proxy forwards calls to the
        // service over the given Messenger.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy( m );
        // Lets the service download over cellular networks as well as wifi.
        mRemoteService.setDownloadFlags( IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR );
        // Hands this client's messenger to the service so that state and progress updates reach
        // this class.
        mRemoteService.onClientUpdated( mDownloaderClientStub.getMessenger() );
    }

    //-----------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onDownloadStateChanged( int newState )
    {
        // Codes not listed below are reported as STATE_UNKNOWN.
        String strStateType = "STATE_UNKNOWN";

        switch( newState )
        {
            case IDownloaderClient.STATE_IDLE:
                // STATE_IDLE means the service is listening, so it's
                // safe to start making remote service calls.
                strStateType = "STATE_IDLE";
                break;
            case IDownloaderClient.STATE_CONNECTING:
                strStateType = "STATE_CONNECTING";
                break;
            case IDownloaderClient.STATE_FETCHING_URL:
                strStateType = "STATE_FETCHING_URL";
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                strStateType = "STATE_DOWNLOADING";
                break;
            case IDownloaderClient.STATE_FAILED_CANCELED:
                strStateType = "STATE_FAILED_CANCELED";
                break;
            case IDownloaderClient.STATE_FAILED:
                strStateType = "STATE_FAILED";
                break;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                strStateType = "STATE_FAILED_FETCHING_URL";
                break;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                strStateType = "STATE_FAILED_UNLICENSED";
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                strStateType = "STATE_PAUSED_NEED_CELLULAR_PERMISSION";
                break;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                strStateType = "STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION";
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                strStateType = "STATE_PAUSED_NEED_WIFI";
                break;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
                strStateType = "STATE_PAUSED_WIFI_DISABLED";
                break;
            case IDownloaderClient.STATE_COMPLETED:
                strStateType = "STATE_COMPLETED";

                // delete old expansion files.

                deleteOldExpansionFile();

                SaveValidateInfo( true );

                UnityPlayer.UnitySendMessage("ExpansionGoogleDownloader", "ExpansionFilesOn" ,"");
                break;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                strStateType = "STATE_PAUSED_BY_REQUEST";
                break;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
                strStateType = "STATE_PAUSED_ROAMING";
                break;
            case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
                strStateType = "STATE_PAUSED_NETWORK_SETUP_FAILURE";
                break;
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
                strStateType = "STATE_PAUSED_NETWORK_UNAVAILABLE";
                break;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                strStateType = "STATE_PAUSED_SDCARD_UNAVAILABLE";
                break;
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                strStateType = "STATE_FAILED_SDCARD_FULL";
                break;
            default:
                strStateType = "STATE_UNKNOWN";
        }

        // Every callback, the unknown case included, updates lastState and sends the name to
        // Unity; for STATE_COMPLETED this comes after ExpansionFilesOn.
        lastState = strStateType;
        UnityPlayer.UnitySendMessage("ExpansionGoogleDownloader", "onDownloadStateChanged" ,strStateType);
    }

    //-----------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onDownloadProgress( DownloadProgressInfo progress )
    {
        float fSpeed = progress.mCurrentSpeed;
        float fRemainingTime = progress.mTimeRemaining;
        // Shifting right by 10 divides by 1024, e.g. 1048576 gives 1024.
        long lTotalKBytes = progress.mOverallTotal >> 10;
        long lProgressKBytes = progress.mOverallProgress >> 10;
        // Percent as a float, e.g. 524288 of 2097152 bytes gives 25.0; the division is done in
        // float, so a total of 0 gives NaN or Infinity instead of throwing.
        float fProgress = (float)progress.mOverallProgress * 100 / progress.mOverallTotal;

        // Fields are joined by "|", e.g. speed|time|2048|512|25.0, and the Unity side must split
        // them in this order.
        UnityPlayer.UnitySendMessage("ExpansionGoogleDownloader", "onDownloadProgress" ,fSpeed + "|" + fRemainingTime + "|" + lTotalKBytes + "|" + lProgressKBytes + "|" + fProgress );
    }

    //-----------------------------------------------------------------------------------------------------------------------------
    // activity lifecycle forwarding
    //-----------------------------------------------------------------------------------------------------------------------------

    public void onStart()
    {
        // Does nothing until checkExpansionFiles_In has created the stub.
        if( null != mDownloaderClientStub )
        {
            mDownloaderClientStub.connect(m_activity);
        }
    }


    //-----------------------------------------------------------------------------------------------------------------------------

    public void onResume()
    {
        if( null != mDownloaderClientStub )
        {
            mDownloaderClientStub.connect(m_activity);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------

    public void onStop()
    {
        if( null != mDownloaderClientStub )
        {
            // Pairs with the connects in onStart and onResume, which only happen if the host
            // forwards these lifecycle calls.
            mDownloaderClientStub.disconnect(m_activity);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------

    // Deletes every file in the expansion folder whose name does not start with the current main expansion file name.
    private void deleteOldExpansionFile()
    {
        int fileVersion;
        try
        {
            PackageInfo pinfo = m_activity.getPackageManager().getPackageInfo( m_activity.getPackageName(), 0);
            fileVersion = pinfo.versionCode;
        }
        catch( Exception e )
        {
            // With the lookup failed, version 0 names the file to keep.
            fileVersion = 0;
        }

        String fileName = Helpers.getExpansionAPKFileName( m_activity, true, fileVersion );
        File newFile = new File( Helpers.generateSaveFileName( m_activity, fileName ) );

        // Every file in the folder that holds the main expansion file is examined.
        File[] listFiles = newFile.getParentFile().listFiles();

        for( File file : listFiles )
        {
            String fileFullName = file.getName();

            // Keeps names that begin with the current file name, such as the file itself or one
            // with an added suffix; any other file in that folder, including one named for another
            // version code, is deleted.
            if( !fileFullName.startsWith( fileName ) )
            {
            	// The result of delete is ignored, so a file that cannot be removed is left
            	// silently.
            	file.delete();
            }
        }
    }

    /**
     * Starts ExpansionVirtualActivity with request code 0; its result reaches the host activity's
     * onActivityResult.
     */
    public void ExpansionVirtualActivity()
    {
    	Intent newIntent = new Intent();
    	
    	newIntent.setClass(m_activity.getApplicationContext(), ExpansionVirtualActivity.class);
    	
    	m_activity.startActivityForResult(newIntent, 0);
    }
}
