/*
 * Runs a content sync on one background thread at a time. It uploads locally changed data, asks
 * the server for a diff bundle, downloads the listed archives and resources, unpacks them into a
 * staging folder and moves the result into the app data folder. startElementUpdate fills the
 * shared fields (scope, handler, folders, element identity) and starts the thread. The thread then
 * calls sendPendingMessages, uploadLocalChanges, verifyFiles, confirmLargeDownload and
 * performDownloads in that order, and performDownloads goes on through extractArchives and
 * moveDirectory. The status field carries the result from step to step, and setConnectionState and
 * sendStatusMessage report progress and outcome to the caller as Handler messages. A ".completed"
 * marker beside each archive lets a later run skip work that is already done.
 */
package com.pelvilio.base.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.pelvilio.base.Drawables;
import com.pelvilio.base.StringResources;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.common.WebCacheClearer;
import com.pelvilio.base.config.AppConfig;
import com.pelvilio.base.config.AppConfig.CourseScope;
import com.pelvilio.base.config.AppConfig.NetworkType;
import com.pelvilio.base.exceptions.CodedException;
import com.pelvilio.base.helpers.AppHelper;
import com.pelvilio.base.helpers.FileSizeFormatter;
import com.pelvilio.base.helpers.HelperUtils;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.http.HttpTask;
import com.pelvilio.base.structs.ContentBundle;
import com.pelvilio.base.structs.ContentFile;
import com.pelvilio.base.structs.FileEntry;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class ContentUpdater
{
	/**
	 * Sync step sent in the server acknowledgement. It is 0 while uploading and fetching the diff,
	 * 1 once a bundle is parsed, and 2 once downloads end. It is -1 before any run.
	 */
	public	int     phase = -1;

	public	BlinkApp				app;
	/**
	 * Answer from the size dialog. The listeners write it on the UI thread, and the sync thread
	 * reads it after the semaphore is released.
	 */
	public	boolean					downloadConfirmed;
	public	Dialog					dialog = null;
	/**
	 * Bundle parsed from the diff response. A failed parse stores null here, because the parse
	 * result is assigned inside the condition.
	 */
	public	ContentBundle			updateInfo;
	public	AppConfig.CourseScope	scope;
	public	Handler					handler;
	public	Activity				activity;
	public	String					uniqueId = null;
	/**
	 * Element identity stays -1 and null for whole-scope syncs. sendStatusMessage and
	 * setConnectionState read elementType.ordinal() only when uniqueId is set.
	 */
	public	int						elementId = -1;
	public	DownloadElement.ElementKind	elementType = null;
	public	DownloadElement.DownloadType		syncMode = DownloadElement.DownloadType.TRADITIONAL;
	public	DownloadElement.Phase			connectionState = DownloadElement.Phase.CONNECTING;
	/**
	 * Server version the diff is requested from. A value of -1 passed in is replaced from the
	 * session before the thread starts.
	 */
	public	long					lastUpdateTime = -1;
	public	boolean					fullUpdate;
	public	AppConfig.SyncStatus	status;
		
	/**
	 * Shared instance created by getInstance. moveFile reads uniqueId through it.
	 */
	public	static ContentUpdater instance = null;

	/**
	 * basePath holds the downloaded archives, downloadPath holds loose resources, and extractPath
	 * holds unpacked content until it moves to app.dataPath. startElementUpdate may append a
	 * subfolder to each of them.
	 */
	public String basePath;
	public String extractPath;
	/** The folder the current moveDirectory moves from; moveFile measures paths below it. */
	public String moveRoot;
	public String downloadPath;
	public String genericFolder = "generic";
	
	public Thread updateThread = null;
	public ProgressNotifier progressNotifier;
	/**
	 * While true, setStatus turns ABORTED into PAUSE_INTERNAL. restartDownload raises it around
	 * stopThread.
	 */
	public boolean pauseRequested = false;
	
	
	/**
	 * Set to 1 when the thread starts, 2 when it reaches the final status message, and 4 when the
	 * server reports the user as blocked.
	 */
	public int state = 0;
		
	public	static	ContentUpdater getInstance() {
		if(instance==null){
			instance=new ContentUpdater();
		}
		
		return instance;
	}
	
	/**
	 * Takes the default folders from BlinkApp.appContext, so the application context must already
	 * be set when the instance is first created.
	 */
	public ContentUpdater(){
	
		this.app                = (BlinkApp)BlinkApp.appContext;
		this.basePath        	= ((BlinkApp)BlinkApp.appContext).downloadsPath;
		this.extractPath        = ((BlinkApp)BlinkApp.appContext).unzipPath;
		this.downloadPath       = ((BlinkApp)BlinkApp.appContext).tmpFilesPath;	
		
	}		
	
	/**
	 * Starts a whole-scope sync with no element. Selective download mode picks the LIGHT sync
	 * mode, otherwise TRADITIONAL is used. A time of -1 means the update time is taken from the
	 * session.
	 */
	public void startDownload(CourseScope scope, boolean fullUpdate, Handler handler, ProgressNotifier progressNotifier, Activity activity)
	{
		boolean isSelective = DownloadManager.getInstance().selectiveDownload;
		DownloadElement.DownloadType syncMode = (isSelective)?DownloadElement.DownloadType.LIGHT : DownloadElement.DownloadType.TRADITIONAL;
		this.startElementUpdate(scope, fullUpdate, handler, progressNotifier, activity, null, -1, null, syncMode, -1);
	}    
              
	/**
	 * HttpTask.enabled stays false from before the interrupt until the thread has ended. Requests
	 * are cancelled so the thread can leave a network call, and HttpTask is re-enabled even when
	 * join is interrupted.
	 */
	public void stopThread()
	{
		if (isRunning())
		{
			HttpTask.enabled = false;
			HttpTask.cancelAll();

			try
			{
				updateThread.interrupt();
				updateThread.join();
			}
			catch(InterruptedException e)
			{
			}

			HttpTask.enabled = true;
		}
	}       

	/**
	 * Checks the MD5 of every listed archive, but only when at least one of them already exists in
	 * basePath. Progress is i*100/total, so four archives report 0, 25, 50 and 75, followed by a
	 * fixed 99.
	 */
	public final void verifyFiles()
	{
		boolean download = false;

		for(ContentFile file : updateInfo.files)
		{
			String filePath = basePath + file.fileName;

			if(new File(filePath).exists())
			{
				download = true;
				break;
			}
		}
		
		if (download)
		{
			progressNotifier.start(app.getString(StringResources.downloader_progress_label_5), app.getString(StringResources.per_completed), 0);

			int totalFiles = updateInfo.files.size();

			for(int i = 0; i < totalFiles; i++)
			{
				ContentFile file = updateInfo.files.get(i);
				String zipPath = basePath + file.fileName;

				checkMd5(zipPath, file.md5);
				progressNotifier.reportProgress((int)((float)(i * 100) / totalFiles));
			}

			progressNotifier.reportProgress(99);
		}
	}

	/**
	 * Runs after an OK or NO_UPDATES result. In selective mode it empties the current three
	 * working folders, which may be element or generic subfolders. Otherwise it calls
	 * app.deleteLocalFiles.
	 */
	public void cleanElementFolders(){
		if(DownloadManager.getInstance().selectiveDownload){
			BridgeUtils.logDebug("Deleting element folders:"+basePath+" "+extractPath+" "+downloadPath );
			BridgeUtils.clearFolder(new File(basePath),false);
			BridgeUtils.clearFolder(new File(extractPath),false);
			BridgeUtils.clearFolder(new File(downloadPath),false);
		}else{
			app.deleteLocalFiles();
		}
	}
		
	public boolean hasUniqueId()
	{
		return this.uniqueId!=null;
	}
	
	public boolean isRunning()
	{
		return this.updateThread!=null&&this.updateThread.isAlive();
	}
	
	public final boolean isErrorStatus()
	{
		return isErrorStatus(this.status);
	}

	/**
	 * OK, UPLOADED, NO_UPDATES and WORKING are not errors. Every other value counts as an error,
	 * null included.
	 */
	public static boolean isErrorStatus(AppConfig.SyncStatus status)
	{
		return status!= AppConfig.SyncStatus.OK&&status!= AppConfig.SyncStatus.UPLOADED&&status!=AppConfig.SyncStatus.NO_UPDATES&&status!=(AppConfig.SyncStatus.WORKING);
	}
		
	/**
	 * Posts the final outcome as FROM_BUPDATER_TRADITIONAL_DOWNLOAD, carrying the scope and status
	 * ordinals. scope and status must be non-null. Element extras and the bundle version are added
	 * only for element syncs.
	 */
	public final void sendStatusMessage()
	{
		progressNotifier.cancel();
		
		if (handler != null)
		{
			Message message = new Message();
			message.what = AppConfig.UpdateEvent.FROM_BUPDATER_TRADITIONAL_DOWNLOAD.ordinal();

			Bundle extras = new Bundle();
			extras.putInt("scope", scope.ordinal());
			extras.putInt("status", status.ordinal());
			if (hasUniqueId()){
				extras.putString("idUnique", this.uniqueId);
				extras.putInt("elemid",this.elementId);
				extras.putInt("elem",this.elementType.ordinal());
				extras.putInt("synchromode",this.syncMode.ordinal());
				extras.putInt("phase", this.connectionState.ordinal());
				
				if (updateInfo != null){
					BridgeUtils.logDebug("++++++++++ SENDING MESSAGE Last update: " + updateInfo.version);
					extras.putLong("lastUpdate", updateInfo.version);
				}
				
			}
			message.setData(extras);
			
			handler.sendMessage(message);
		}
	}
                                     
	/**
	 * lastSync > 0 marks an unsent notice. It is cleared and saved only after the fetch succeeds,
	 * so a failure retries on the next pass. Errors are logged, not thrown.
	 */
	public final void sendPendingMessages()
	{
		if (app.session.lastSync > 0)
		{
			String sLastMessagesUpdate;
			Exception ex;

			try
			{
				this.setConnectionState(DownloadElement.Phase.UPLOADING);

				sLastMessagesUpdate = UrlHelper.buildLastSyncUrl(app.session.lastSync);
				HttpTask.fetch(sLastMessagesUpdate, 20);
				app.session.lastSync = 0;
				BridgeUtils.saveSession();
			}
			catch (Exception e)
			{
				ex = e;
				// lastSync still holds the unsent value here, so the log records the timestamp
				// that the next pass will retry.
				BridgeUtils.logException(ex, "Fallo al enviar op=lastmessagesupdate con " + app.session.lastSync, true);
			}
		}
	}

	/**
	 * LMS and LMS2 scopes advance only lastUpdateLms. The scope for the next pass is stored in
	 * courseScope: LMS or LMS2 leads to COURSES, and COURSES leads to ALL. A negative count leaves
	 * newMessages unchanged.
	 */
	public final void updateLastUpdateTimes()
	{                
		// This is the time that uploadLocalChanges compares file modification times against on the
		// next pass.
		app.session.updateExecutionTime = System.currentTimeMillis();
		app.session.lastUpdateLms = updateInfo.version;

		if (this.scope != CourseScope.LMS && this.scope != CourseScope.LMS2)
			app.session.lastUpdate = updateInfo.version;

		// Any other scope, ALL included, leaves courseScope as it is.
		if (this.scope == CourseScope.LMS || this.scope == CourseScope.LMS2)
			app.session.courseScope = CourseScope.COURSES;
		else if (this.scope == CourseScope.COURSES)
			app.session.courseScope = CourseScope.ALL;

		if (updateInfo.newMessages >= 0)
			app.session.newMessages = updateInfo.newMessages;

		BridgeUtils.saveSession();
	}
                              
    /**
     * Collects files modified after session.updateExecutionTime: .dat files in localdata, scormAPI*.js, the
     * user avatar, and files one level inside each r/w subfolder. Names are relative to localdata.
     * Returns true only when a zip was sent.
     */
    public boolean uploadLocalChanges() throws Exception
    {
        long lastUploadTime = app.session.updateExecutionTime;

        String btkDataPath = UrlHelper.prependDataPath("/localdata/");
        // This is the length of the absolute localdata path, which File gives without a trailing
        // separator. substring(dirLenToCut + 1) drops that path and one separator, so
        // ".../localdata/a.dat" becomes "a.dat".
        int dirLenToCut = new File(btkDataPath).getAbsolutePath().length();

        ArrayList<String> files = new ArrayList<String>();
        File oneDir;
        int i;
        String sPathTransform;

        oneDir = new File(UrlHelper.prependDataPath("/localdata/"));

        if (oneDir.exists())
        {
            File[] localFiles = oneDir.listFiles();

            for (File localFile : localFiles)
            {
                if (localFile.getName().endsWith(".dat") && localFile.lastModified() > lastUploadTime)
                {
                    sPathTransform = localFile.getAbsolutePath().substring(dirLenToCut + 1);
                    files.add(sPathTransform);
                }
            }
        }

        oneDir = new File(UrlHelper.prependDataPath("/localdata/include/javascript"));

        if(oneDir.exists()){
            File[] localFiles = oneDir.listFiles();

            for(File localFile : localFiles)
            {
                String localFileName = localFile.getName();

                if (localFileName.startsWith("scormAPI") && localFileName.endsWith(".js") && localFile.lastModified() > lastUploadTime)
                {
                    sPathTransform = localFile.getAbsolutePath().substring(dirLenToCut + 1);

                    files.add(sPathTransform);
                }
            }
        }

        {
            // The avatar name comes from the session userId, so only the current user's image is
            // considered.
            String avatar = UrlHelper.replaceParam("/localdata//images_gen/u{userid}.png", "userid", String.valueOf(app.session.userId));
            File localFile = new File(UrlHelper.prependDataPath(avatar));

            if (localFile.exists() && localFile.lastModified() > lastUploadTime)
            {
                sPathTransform = localFile.getAbsolutePath().substring(dirLenToCut + 1);
                files.add(sPathTransform);
            }
        }

        // Files lying directly in r/w are skipped. Only entries one level inside its subfolders
        // are compared with the last upload time.
        oneDir = new File(UrlHelper.prependDataPath("localdata/r/w/"));

        if (oneDir.exists())
        {
            BridgeUtils.logDebug("adding /r/w resources to upload");

            File[] rwfiles = oneDir.listFiles();

            for(File file : rwfiles)
            {
                if (file.isDirectory())
                {
                    File[] files_in_r_w = file.listFiles();

                    for(File rwfile: files_in_r_w)
                    {
                        if (rwfile.lastModified() > lastUploadTime)
                        {
                            sPathTransform = rwfile.getAbsolutePath().substring(dirLenToCut + 1);
                            files.add(sPathTransform);
                            BridgeUtils.logDebug("adding:" + rwfile.getAbsolutePath().substring(dirLenToCut + 1));
                        }
                    }
                }
            }
        }

        if (!files.isEmpty())
        {
            BridgeUtils.logInfo("Subir update.zip data");
            // Any update.zip left from an earlier run is deleted before the new one is written.
            File zip = new File(UrlHelper.prependHost("/update.zip"));

            if(zip.exists())
            {
                zip.delete();
            }

            byte[] buffer = new byte[1024];
            // The try block closes the zip stream, which finishes the archive before the upload
            // reads the file.
            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip)))
            {
                for(i = 0; i < files.size(); i++)
                {
                    BridgeUtils.logVerbose("Add " + files.get(i));

                    ZipEntry ze = new ZipEntry(files.get(i));
                    zos.putNextEntry(ze);

                    // btkDataPath ends with "/" and the stored names are relative to it, so
                    // joining the two rebuilds each file's full path.
                    try (FileInputStream in = new FileInputStream(btkDataPath + files.get(i)))
                    {
                        int bytesRead = 0;

                        // read returns -1 at end of stream, which ends the loop. A zero-length
                        // read writes nothing and reads again.
                        do
                        {
                            bytesRead = in.read(buffer);

                            if (bytesRead > 0)
                                zos.write(buffer, 0, bytesRead);
                        }
                        while (bytesRead >= 0);
                    }
                    zos.closeEntry();
                }
            }

            String uploadUrl = UrlHelper.toAbsoluteUrl("/LMS/uploaderPlus.php?op=sendzip&clientTimeStamp={clientTimeStamp}");
            // The client timestamp is sent in whole seconds, so 12 345 ms becomes 12.
            uploadUrl = UrlHelper.replaceParam(uploadUrl, "clientTimeStamp", String.valueOf(System.currentTimeMillis() / 1000));

            // A failed upload throws out of this method and update.zip stays on disk. The thread's
            // catch then sets UNKNOWN.
            HttpTask.downloadFile(uploadUrl, 200, zip, true);
            zip.delete();
            return true;
        }
        
        return false;
    }
    
	/**
	 * Asks only on MOBILE or ROAMING. It sums the sizes of files not already valid and divides by
	 * 1048576 with integer division, so 1.9 MiB counts as 1. Above session.maxSizeOver3g it blocks the
	 * sync thread until a dialog button releases the zero-permit semaphore. An interrupt while
	 * waiting returns false.
	 */
	public final boolean confirmLargeDownload()
	{
		boolean confirmed = true;
		NetworkType type = ((BlinkApp)BlinkApp.appContext).getConnectionType();

		if (type == NetworkType.MOBILE || type == NetworkType.ROAMING)
		{
			long totalBytes = 0;

			for(ContentFile file : updateInfo.files)
			{
				if (isFileValid(file))
					continue;

				totalBytes += file.size;
			}
			
			// For example, three files of 700 000 bytes make 2 100 000 bytes, which gives 2.
			long totalMegaBytes= totalBytes/(1024*1024);

			// Preset to true, so a download that needs no dialog counts as confirmed. The
			// listeners overwrite it when the dialog is shown.
			this.downloadConfirmed = true;
			
			if(totalMegaBytes>((BlinkApp)BlinkApp.appContext).session.maxSizeOver3g){
				progressNotifier.cancel();

				Semaphore semaphore = new Semaphore(0);
				// The prompt runs on the current activity's UI thread while this thread waits in
				// acquire.
				app.getCurrentActivity().runOnUiThread(new DownloadSizePrompt(this, totalMegaBytes, semaphore));

				try
				{
					semaphore.acquire();
				}
				catch(InterruptedException e)
				{
					return false;
				}
				
				confirmed = this.downloadConfirmed;
			}
		}

		return confirmed;
	}
	
	/**
	 * Syncs a whole scope, or a single element when elemUniqueId is given. It does nothing when no
	 * user is logged in. When a sync is already running, it only posts WORKING for the scope, with
	 * no element extras, and starts nothing.
	 */
	public void startElementUpdate(CourseScope scope, boolean fullUpdate, Handler handler, ProgressNotifier progressNotifier, Activity activity, String elemUniqueId, int elemId, DownloadElement.ElementKind elemType, DownloadElement.DownloadType syncMode, long lastUpdateTime)
	{  
		BridgeUtils.logDebug("- Calling update elem:" + elemId);
		
		if(!app.isLoggedIn())
			return;
		if(!isRunning()){
		BridgeUtils.logVerbose("  update not running");
		this.scope = scope;
		this.handler = handler;
		this.progressNotifier = progressNotifier;
		this.activity = activity;
		this.fullUpdate = fullUpdate;
		this.uniqueId=elemUniqueId;
		this.elementId=elemId;
		this.elementType=elemType;
		this.syncMode=syncMode;
		this.lastUpdateTime=lastUpdateTime;
		// -1 means the time is taken from the session: lastUpdateLms for LMS2, lastUpdate for other
		// scopes.
		if(lastUpdateTime==-1)
			this.lastUpdateTime = (this.scope == AppConfig.CourseScope.LMS2) ? app.session.lastUpdateLms : app.session.lastUpdate;
		
		 if(elemUniqueId!=null){
			 this.progressNotifier.elementUniqueId=this.uniqueId;
		 }
		
		String basePath 	= app.downloadsPath;
		String extractPath 	= app.unzipPath;
		String downloadPath = app.tmpFilesPath;
		
		// An element gets subfolders named after its uniqueId, so id "x1" downloads into
		// downloadsPath + "x1/". Selective syncs without an element share the "generic"
		// subfolders, and other syncs use the app folders as they are.
		if(this.hasUniqueId()){
			basePath 	= this.app.downloadsPath			.concat(this.uniqueId).concat("/");
			extractPath = this.app.unzipPath				.concat(this.uniqueId).concat("/");
			downloadPath=this.app.tmpFilesPath				.concat(this.uniqueId).concat("/");
			this.ensureDirectories(basePath, extractPath,downloadPath);
		}else if(DownloadManager.getInstance().selectiveDownload){
			basePath 	= this.app.downloadsPath			.concat(this.genericFolder).concat("/");
			extractPath = this.app.unzipPath				.concat(this.genericFolder).concat("/");
			downloadPath=this.app.tmpFilesPath				.concat(this.genericFolder).concat("/");
			this.ensureDirectories(basePath, extractPath,downloadPath);
		}
		// Stored on the instance because performDownloads, extractArchives, moveDirectory and the
		// validity checks read these fields, not the locals.
		this.basePath 		= basePath;
		this.extractPath 	= extractPath;
		this.downloadPath	=downloadPath;
		
		
		this.updateThread = new Thread(new Runnable()
		{	
			@Override
			public void run()
			{	
				BridgeUtils.logVerbose("  update run2");
				// Status starts as OK, and each later step overwrites it. Setting it before the
				// first setConnectionState matters because that method reads status.ordinal().
				setStatus(AppConfig.SyncStatus.OK);
				state=1;
				boolean hasNetwork = app.isOnline();
				boolean dataSent = false;
				long version = 0;
				// When offline, the run gets NO_CONNECTION and reports it here. The final block
				// below sends the same status again, because NO_CONNECTION skips only the
				// acknowledgement.
				if (!hasNetwork)
				{
					setStatus(AppConfig.SyncStatus.NO_CONNECTION);
					sendStatusMessage();
				}
				else
				{
					progressNotifier.start(app.getString(StringResources.downloader_progress_label_0), app.getString(StringResources.please_wait), 0);
					progressNotifier.setIndeterminate(true);
		
					try
					{
						phase = 0;
						
						// Pending notices and local changes are sent for whole-scope syncs, never
						// for single elements.
						if(!hasUniqueId()){
							sendPendingMessages();
							dataSent = uploadLocalChanges();
						}

					    // Thread.interrupted clears the flag as it checks it, so each check point
					    // that sees an interrupt handles the abort itself.
					    if(Thread.interrupted())
					    {
					    	setStatus(AppConfig.SyncStatus.ABORTED);
					    	sendStatusMessage();
					    	return;
					    }

				    	setConnectionState(DownloadElement.Phase.CONNECTING);
				    	
	          		    // When resources are not downloaded, an LMS2 request is sent as LMS. Every
	          		    // other case keeps the requested scope.
	          		    CourseScope adapatedScope=AppConfig.CourseScope.LMS;
						if(!BridgeUtils.createBridge().shouldDownloadResources()&&scope==AppConfig.CourseScope.LMS2){
							adapatedScope=AppConfig.CourseScope.LMS;
						}else{
							adapatedScope=scope;
						}
	                    String sDownloaderInfoUrl   = UrlHelper.buildDiffUrl(ContentUpdater.this.lastUpdateTime,adapatedScope,fullUpdate,elementId,elementType,syncMode);
	          		    
	    				// LMS2 diffs pass 20 as the timeout argument and other scopes pass 90.
	    				String json = HttpTask.getString(sDownloaderInfoUrl, (scope==AppConfig.CourseScope.LMS2) ? 20 : 90);
	                    if(Thread.interrupted())
	                    {
	                    	setStatus(AppConfig.SyncStatus.ABORTED);
	                    	sendStatusMessage();
	                    	return;
	                    }
	                    // A null parse means the response is not a content bundle, so it is
	                    // checked for a block notice. Invalid JSON throws here and ends in
	                    // UNKNOWN. A response that is neither a bundle nor a block runs on to the
	                    // final block with status OK and version 0.
	                    if((updateInfo = AppHelper.parseContentBundle(json)) == null)
	                 	{
	                     	// Check for block/unblock
	                      	JSONObject obj = new JSONObject(json);
	                  		if (AppHelper.isBlocked(obj))
	                  		{
	                  			BridgeUtils.logDebug("-> Blocked user");
	                       		 	
	                  		 	String  msg = "";

	                            try
	                            {
	                                if (obj.has("msg")) msg = obj.getString("msg");
	                            }
	                            catch(JSONException e) {}

	                         	// A blocked user gets ABORTED and state 4. With a handler, the
	                         	// thread returns after USER_BLOCKED and skips the final block.
	                         	// Without one, it falls through to that block.
	                         	setStatus(AppConfig.SyncStatus.ABORTED);
	                           	state=4;
	                         	                                
	                            if (handler != null)
	                            {     
	                            	BridgeUtils.logDebug("HANDLER callback:"+handler.getClass().getName());
	                                Message message = new Message();
	                                Bundle  extras = new Bundle();

	                                message.what = AppConfig.UpdateEvent.USER_BLOCKED.ordinal();
	                                extras.putString("errorMessage", msg);

	                                message.setData(extras);
	                                handler.sendMessage(message);
	                                return;
	                            }
	                        }
	                    }
	                    else
	                    {
			            	//Sumamos al tiempo actual el tiempo que tiene restante la sesión
				           app.session.modeExpiration = (app.session.modeExpirationPeriod<=0) ? 0 : (System.currentTimeMillis() + app.session.modeExpirationPeriod * 1000L);
				           
				           BridgeUtils.saveSession();
				           
			               // The element list goes to the handler only when the bundle carries
			               // one.
			               if(updateInfo.elements!=null && handler != null) {
								 Message message=new Message();
								 Bundle extras= new Bundle();
								 
								 message.what= AppConfig.UpdateEvent.SET_UPDATE_ELEMENTS.ordinal();
								 extras.putParcelableArrayList("elementsToCheckUpdate",updateInfo.elements);
								 message.setData(extras);
								 handler.sendMessage(message); 
			            	  } 	
			                if (handler != null)
			                {     
			                    Message message = new Message();
			                    Bundle  extras = new Bundle();

			                    message.what = AppConfig.UpdateEvent.NEW_MESSAGES.ordinal();
			                    extras.putInt("newMessages", updateInfo.newMessages);

			                    message.setData(extras);
			                    handler.sendMessage(message);
			                }

			                phase = 1;
					    	verifyFiles();

			            	if (!confirmLargeDownload())
			            	{
			            		setStatus(AppConfig.SyncStatus.ABORTED);
			            		sendStatusMessage();
			            		return;
			            	}

		                	// version stays 0 in the acknowledgement when no bundle was parsed or
		                	// a step threw before this line.
		                	version = updateInfo.version;
		                    setStatus(performDownloads());
		
		                 	// Only an OK or NO_UPDATES result saves the new times and empties the
		                 	// working folders. Error results leave files and ".completed" markers
		                 	// in place for the next run.
		                 	if (status == AppConfig.SyncStatus.OK || status == AppConfig.SyncStatus.NO_UPDATES)
		                 	{	
		                 		if(!hasUniqueId()) updateLastUpdateTimes();
		                 		cleanElementFolders();

		                 		// Asynchronously clean media cache
				                if(status==AppConfig.SyncStatus.OK)
				                	activity.runOnUiThread(new WebCacheClearer((BlinkApp)BlinkApp.appContext));
		                	}
					        else
					        {
			                    BridgeUtils.logWarning("Error en la actualización del contenido: " + status.name());
			                }
			            }
				    }
			        catch (Exception ex)
			        {
			             // Any exception from the steps above is logged, sent as a LogEntry and
			             // turned into UNKNOWN, which is then acknowledged as ERROR.
			             BridgeUtils.logException(ex, "Error update():" + ex.getMessage(), true);
			             String errorMsg = ex.getMessage();
			           	 LogEntry logEntry = new LogEntry(LogEntry.LogType.LOG_APP_SYNCHRONIZE, errorMsg);
			             logEntry.send();
			             setStatus(AppConfig.SyncStatus.UNKNOWN);
			     	}

				    progressNotifier.cancel();
				}
				 
				// An interrupt found here skips the acknowledgement and reports ABORTED.
				if(Thread.interrupted())
				{
					setStatus(AppConfig.SyncStatus.ABORTED);
					sendStatusMessage();
		    	}
				else
			    {
					// The server is acknowledged for OK and for error statuses. PAUSE_INTERNAL is
					// not excluded, so a paused run is acknowledged as ERROR.
					if (status != AppConfig.SyncStatus.NO_UPDATES && status != AppConfig.SyncStatus.NO_CONNECTION && status != AppConfig.SyncStatus.ABORTED)
					{
			    		String statusParam = status == AppConfig.SyncStatus.OK ? "OK" : "ERROR";
			    		int realPhase = phase;
		        
			    		CourseScope ackScope = ContentUpdater.this.scope;
			    		
			    		// LMS2 is reported as "lms". Other scope names are sent lower-cased, so
			    		// COURSES becomes "courses".
			    		if (ackScope == CourseScope.LMS2){
			    			ackScope = CourseScope.LMS;
			    		}
	
			    		String ackUrl  = UrlHelper.toAbsoluteUrl("/LMS/downloaderOK.php?last_update={last_update}&UUID={uuid}&status={status}&scope={scope}&phase={phase}&downloadsZipsTime={downloadsZipsTime}");
			    		ackUrl = UrlHelper.replaceParam(ackUrl, "status", statusParam);
			    		ackUrl = UrlHelper.replaceParam(ackUrl, "last_update", String.valueOf(version));
			    		ackUrl = UrlHelper.replaceParam(ackUrl, "scope", UrlHelper.toLowerCase(ackScope.name()));
			    		ackUrl = UrlHelper.replaceParam(ackUrl, "phase", String.valueOf(realPhase));
			    		
			    		ackUrl = UrlHelper.replaceParam(ackUrl, "downloadsZipsTime", String.valueOf(app.session.downloadsZipsTime));
	
			    		// The accumulated download seconds go out with this acknowledgement and
			    		// are reset only after an OK run, so other runs keep adding to the total.
			    		// The reset happens before the request is made.
			    		if (status == AppConfig.SyncStatus.OK) 
			    		{
			    			app.session.downloadsZipsTime = 0;
			    			BridgeUtils.saveSession();
			    		}

			    		try
			    		{
			    			HttpTask.fetch(ackUrl, 20);
			    		}
			    		catch (Exception e)
			    		{
			    			Exception ex = e;
			    			BridgeUtils.logException(ex, "Error ack", false);
			    		}
	    			}
	
	                // A run that uploaded data but found nothing to download reports UPLOADED
	                // instead of NO_UPDATES.
	                if (dataSent && status==AppConfig.SyncStatus.NO_UPDATES) status=AppConfig.SyncStatus.UPLOADED;
	
		            BridgeUtils.logDebug("  update end status:" + status);
			        state=2;
			        sendStatusMessage();
				}		
			}
		}, "SynchThread");
		
		updateThread.setPriority(Thread.MIN_PRIORITY);
		// As a daemon, the thread does not hold up JVM shutdown.
		updateThread.setDaemon(true);
		updateThread.start();
		}else{
			if(handler!=null){
			BridgeUtils.logDebug("  update already running"+"  elem:"+this.elementId);
			Message message=new Message();
			message.what = AppConfig.UpdateEvent.FROM_BUPDATER_TRADITIONAL_DOWNLOAD.ordinal();
			Bundle extras= new Bundle();
			
			extras.putInt("scope",(int)scope.ordinal());
			extras.putInt("status",AppConfig.SyncStatus.WORKING.ordinal());
			message.setData(extras);
			handler.sendMessage(message);
			}
		}
	}

     
     /**
      * Moves each entry of fromPath into toPath through moveFile. fromPath must end with a
      * separator because names are appended to it directly. A failure on one entry sets
      * ERROR_UNZIP, is logged and sent, and the loop continues with the next entry.
      */
     public final void moveDirectory(String fromPath, String toPath)
    {
    	int i;
    	String fromFileFullName;
    	File fromFile, toFile;

		BridgeUtils.logVerbose("<-- Move " + fromPath + " to " + toPath);
		// moveFile measures directory paths against moveRoot, so it must be set before the first
		// move.
		moveRoot = fromPath;

		File dir = new File(fromPath);
		String[] fromFileNames = dir.list();
		// A missing or unreadable folder lists as null and is treated as empty.
		int l = fromFileNames != null ? fromFileNames.length : 0;
                        
		for(i = 0; i < l; i++)
		{
			// The flag is raised again after the check, and the loop keeps going. moveFile then
			// sees the flag and returns at once for each remaining entry.
			if(Thread.interrupted())
			{
				Thread.currentThread().interrupt();
				this.setStatus(AppConfig.SyncStatus.ABORTED);
			}
			
			fromFileFullName = fromPath + fromFileNames[i];
			fromFile = new File(fromFileFullName);
			toFile = new File(toPath, fromFileNames[i]);

			try
			{
				this.moveFile(fromFile, toFile);
			}
			catch(Exception ex)
			{
				this.setStatus(AppConfig.SyncStatus.ERROR_UNZIP);
				BridgeUtils.logException(ex, "Error al mover " + fromFile.getAbsolutePath() + " a " + toFile.getAbsolutePath(), true);
				
				String errorMsg = ex.getMessage();
				new LogEntry(LogEntry.LogType.LOG_APP_SYNCHRONIZE, errorMsg).send();
			}
		}
	}                  

	/**
	 * Stops any running sync as a pause, so an abort there becomes PAUSE_INTERNAL. It then starts
	 * a full LMS2 sync and blocks the caller until that thread ends.
	 */
	public void restartDownload(Handler handler, ProgressNotifier progressNotifier, Activity activity)
	{
		BlinkApp app = (BlinkApp)BlinkApp.appContext;
		
		if (!app.isLoggedIn())
			return;
		
		pauseRequested = true;
		this.stopThread();
		// The pause flag is cleared only after stopThread has waited for the old thread.
		pauseRequested = false;
		
		app.session.courseScope = AppConfig.CourseScope.LMS2;
		BridgeUtils.saveSession();
		
		startDownload(AppConfig.CourseScope.LMS2, true, handler, progressNotifier, activity);
		
		if (this.isRunning())
		{
			try
			{
				updateThread.join();
			}
			catch(InterruptedException e)
			{
			}
		}
	}

	/**
	 * Checks free space, then downloads archives into basePath and resources into downloadPath
	 * with up to three tries each. It then unpacks and moves the result while holding
	 * DownloadManager's semaphore. It returns NO_SPACE or NO_UPDATES before any download, ABORTED
	 * on interrupt, NO_CONNECTION when offline mid-run, and otherwise the status field.
	 */
	public final AppConfig.SyncStatus performDownloads()
	{
        long freeBytes, zipAndFilesSize;
        boolean isEnough=true;
        setConnectionState(DownloadElement.Phase.DOWNLOADING);
		ArrayList<ContentFile> files   = updateInfo.files;
		ArrayList<FileEntry>   resources = updateInfo.resources;
		int                    totalFiles = files.size(), totalResources = resources.size();

		// Archives fill 0–100 on their own, or 0–80 when resources exist. Resources fill 0–20, or
		// 0–100 when there are no archives. With four archives and some resources, the second
		// archive spans 20–40.
		int maxFilesProgress = 100, maxResourcesProgress = 20;

		if (totalResources != 0)
		{
			maxFilesProgress = 80;
			maxResourcesProgress = totalFiles == 0 ? 100 : 20;
		}

        //If not a Chromebook, check that there is enough space
	 	if(this.app.appType!=AppConfig.PlatformType.chromebook){
	 		//Calculate needed space
            zipAndFilesSize=0;
            //Files to download
            for(ContentFile file:files){
                if (isFileValid(file))
                    continue;
                // An archive not marked local reserves three times its size, so a 10 000 000-byte
                // remote archive needs 30 000 000 bytes and a local one needs 10 000 000.
                zipAndFilesSize += file.local ? file.size : file.size * 3;
             }
            //Resources to download
	 		for(FileEntry entry : resources)
            {
                if (isEntryValid(entry))
                    continue;

                //Zip space required*3
                zipAndFilesSize =(entry.local)?zipAndFilesSize +entry.size:(zipAndFilesSize + entry.size*3);
               }
            //Some space extra
	 		zipAndFilesSize+=50000000L;

	 		SharedPreferences prefs = this.app.getSharedPreferences("freeSpacePreference", Context.MODE_PRIVATE);
	 		if (FileSizeFormatter.instance == null)
	 			FileSizeFormatter.instance = new FileSizeFormatter();
            // Editor.clear runs before the puts when the edit is applied, so zipSize is the only
            // value left in these preferences.
            prefs.edit().putString("zipSize",FileSizeFormatter.instance.formatSize(zipAndFilesSize)).clear().apply();
	 		//Calculate free space
	 		freeBytes=-1;
	 		try{
	 		 BlinkApp app=(BlinkApp)BlinkApp.appContext;
           	 String extDir =null;
            
           	 // Free space is measured on the external SD card when the package path contains
           	 // "asec". Otherwise it is measured on the app's external files folder.
           	 if(app.getPackageResourcePath().contains("asec")) extDir = BlinkApp.getExternalSdCardPath();
             else extDir =app.getExternalFilesDir(null).getAbsolutePath();
             StatFs extStats = new StatFs(extDir);
             freeBytes = extStats.getAvailableBlocksLong() *extStats.getBlockSizeLong();

	        }catch(Exception ex){
            	BridgeUtils.logError("Imposible to get the free space");
            }
       
            BridgeUtils.logDebug("ZIPS & FILES SIZE:"+zipAndFilesSize);
            BridgeUtils.logDebug("FREE SIZE:"+freeBytes);
            // Space counts as too little when free space is unknown (-1) or not strictly larger
            // than the need. A need of 80 000 000 against 80 000 000 free fails.
            isEnough =!(freeBytes==-1||zipAndFilesSize>=freeBytes);
	 	}
      // NO SPACE
	 	if(!isEnough){
            return AppConfig.SyncStatus.NO_SPACE;
		}else if (totalFiles == 0 && totalResources == 0)
			return AppConfig.SyncStatus.NO_UPDATES;
            
		// A failed item below changes this to ERROR_CONNECTION, which skips extraction.
		setStatus(AppConfig.SyncStatus.OK);
		progressNotifier.start(app.getString(StringResources.downloader_progress_label_2), app.getString(StringResources.per_completed), Drawables.download_icon);

		BlinkApp app =(BlinkApp)BlinkApp.appContext;
		// Only the first download failure in the whole call, archive or resource, is logged and
		// sent.
		boolean errorWriteLog = true;

		for(int i = 0; i < totalFiles; i++)
		{
			if(Thread.interrupted())
			{
				Thread.currentThread().interrupt();
				return AppConfig.SyncStatus.ABORTED;
			}

			ContentFile file = files.get(i);
			
			String zipPath = basePath + file.fileName;

			// Skips archives that are already valid, and archives already unpacked by an earlier
			// run, whose ".completed" marker remains.
			if (isFileValid(file) || new File(zipPath + ".completed").exists())
				continue;

			progressNotifier.minProgress = (int)(i / (float)totalFiles * maxFilesProgress);
			progressNotifier.maxProgress = (int)((i + 1) / (float)totalFiles * maxFilesProgress);
			String zipUrl = file.path;

			long t = System.currentTimeMillis();
			boolean downloaded = false;

			// Up to three tries. An interrupt inside the download raises the flag again, and the
			// next try's check returns ABORTED.
			for(int j = 0; j < 3; j++)
			{
				if(Thread.interrupted())
				{
					Thread.currentThread().interrupt();
					return AppConfig.SyncStatus.ABORTED;
				}
				
				if (!app.isOnline())
					return AppConfig.SyncStatus.NO_CONNECTION;

				try
				{
					// A name that resolves outside basePath, such as one containing "../", fails
					// the try like a download error.
					if (!isInsideFolder(basePath, zipPath))
						throw new Exception("Ruta fuera de la carpeta de descargas: " + file.fileName);

					HttpTask.downloadToFileVerified(zipUrl, 30, zipPath, this.progressNotifier, null);
					BridgeUtils.logVerbose("<-- ZipUrl: " + file.path);
					BridgeUtils.logVerbose("<-- ZipPath: " + zipPath);
					
					downloaded = true;
					break;
				}
				catch(InterruptedException ex)
				{
					// The flag is raised again, so the next pass sees it and aborts
					Thread.currentThread().interrupt();
				}
				catch(Exception ex)
				{
					if (errorWriteLog)
					{
						BridgeUtils.logException(ex, "Error al intentar descargar zip " + file.path, true);
						
						String errorMsg = ex.getMessage();
						LogEntry logEntry = new LogEntry(LogEntry.LogType.LOG_APP_SYNCHRONIZE, file.path);
						logEntry.errorCode = errorMsg;
						logEntry.send();
	
						errorWriteLog = false;
					}
				}
			}

			t = System.currentTimeMillis() - t;
			
			// Whole seconds per file add to session.downloadsZipsTime. The fraction is dropped, so 2.7 s
			// counts as 2.
			app.session.downloadsZipsTime += t / 1000;
			BridgeUtils.saveSession();

			// An item that fails all three tries stops its loop. After the archive loop, resources
			// are still attempted, but status is no longer OK, so extraction is skipped.
			if (!downloaded)
			{
				BridgeUtils.logWarning("No se pudo descargar el archivo '" + file.path);
				setStatus(AppConfig.SyncStatus.ERROR_CONNECTION);
				break;
			}
		}
		
		for(int i = 0; i < totalResources; i++)
		{
			if(Thread.interrupted())
			{
				Thread.currentThread().interrupt();
				return AppConfig.SyncStatus.ABORTED;
			}

			FileEntry entry = resources.get(i);
			// The local path is downloadPath plus the URL after stripQuery and normalizeSlashes.
			// The request goes to the URL produced by toUserUploadUrl.
			String filePath = downloadPath + UrlHelper.normalizeSlashes(UrlHelper.stripQuery(entry.url));
			String fileUrl = UrlHelper.toUserUploadUrl(entry.url);

			if (isEntryValid(entry) || new File(filePath + ".completed").exists())
				continue;

			progressNotifier.minProgress = (int)(i / (float)totalResources * maxResourcesProgress);
			progressNotifier.maxProgress = (int)((i + 1) / (float)totalResources * maxResourcesProgress);
			
			long t = System.currentTimeMillis();
			boolean downloaded = false;

			for(int j = 0; j < 3; j++)
			{
				if(Thread.interrupted())
				{
					Thread.currentThread().interrupt();
					return AppConfig.SyncStatus.ABORTED;
				}
				
				if (!app.isOnline())
					return AppConfig.SyncStatus.NO_CONNECTION;

				try
				{
					if (!isInsideFolder(downloadPath, filePath))
						throw new Exception("Ruta fuera de la carpeta de descargas: " + entry.url);

					HttpTask.downloadToFileVerified(fileUrl, 30, filePath, this.progressNotifier, null);
					BridgeUtils.logVerbose("<-- FileUrl: " + entry.path);
					BridgeUtils.logVerbose("<-- FileUrlTransformed: " + fileUrl);
					BridgeUtils.logVerbose("<-- FilePath: " + entry.url);
					BridgeUtils.logVerbose("<-- FilePathTransformed: " + filePath);                            

					downloaded = true;
					break;
				}
				catch(InterruptedException ex)
				{
					// The flag is raised again, so the next pass sees it and aborts
					Thread.currentThread().interrupt();
				}
				catch(Exception ex)
				{
					if (errorWriteLog)
					{
						BridgeUtils.logException(ex, "Error al intentar descargar file " + entry.path, true);
						
						String errorMsg = ex.getMessage();
						LogEntry logEntry = new LogEntry(LogEntry.LogType.LOG_APP_SYNCHRONIZE, entry.path);
						logEntry.errorCode = errorMsg;
						logEntry.send();
						
						errorWriteLog = false;
					}
				}
			}

			t = System.currentTimeMillis() - t;
			
			app.session.downloadsZipsTime += t / 1000;
			BridgeUtils.saveSession();
			

			if (!downloaded)
			{
				BridgeUtils.logWarning("No se pudo descargar el archivo '" + entry.path);
				setStatus(AppConfig.SyncStatus.ERROR_CONNECTION);
				break;
			}
		}

		// Phase 2 is set even when a download failed, so the acknowledgement reports it.
		this.phase = 2;

		if(status == AppConfig.SyncStatus.OK)
		{
			try
			{
				// releaseLock in the finally block runs on every exit from this block, aborts
				// included.
				DownloadManager.getInstance().semaphore.acquire();
				int totalEntries = extractArchives(files, this.progressNotifier);
				
				if(Thread.interrupted())
				{
					Thread.currentThread().interrupt();
					return AppConfig.SyncStatus.ABORTED;
				}
				
				// Loose resources join the unpacked archives in extractPath before everything
				// moves to dataPath.
				moveDirectory(this.downloadPath, this.extractPath);

				File extractDir = new File(this.extractPath);

				// -1 means an archive failed, a path was rejected, or extraction was interrupted.
				if (totalEntries == -1)
				{
					this.setStatus(AppConfig.SyncStatus.ERROR_UNZIP);
				}
				else if (totalEntries == 0 && extractDir.isDirectory() && extractDir.list().length > 0)
				{
					// When the archives report no entries but extractPath still holds files, 10000
					// is used as the count, so progress moves in steps of 0.01.
					totalEntries = 10000;
				}
				
				if(totalEntries > 0)
				{
					setConnectionState(DownloadElement.Phase.MOVING_FILES);
					progressNotifier.start(app.getString(StringResources.downloader_progress_label_6), app.getString(StringResources.per_completed), Drawables.uncompress_icon);	
					// Each moved file adds progressBase. For example, 400 entries add 0.25 per
					// file and reach 100 after all of them.
					progressNotifier.progressBase = 100.f / totalEntries;
					progressNotifier.progressScale = 0;

					this.moveDirectory(this.extractPath, app.dataPath);
				}
			 }
			 catch(InterruptedException e)
			 {
				Thread.currentThread().interrupt();
				return AppConfig.SyncStatus.ABORTED;
			 }
			 finally
			 {
				 DownloadManager.getInstance().releaseLock();
			 }
		}

		progressNotifier.cancel();
		return this.status;
	}

	public final boolean isFileValid(ContentFile file)
	{
		return checkFileSize(basePath + file.fileName, file.size, file.md5);
	}

	public final boolean isEntryValid(FileEntry entry)
	{
		return checkFileSize(basePath + entry.fileName, entry.size, entry.md5);
	}

	/**
	 * The file must exist, match the length exactly and match the MD5. The digest is computed only
	 * after the cheaper checks have passed.
	 */
	public final boolean checkFileSize(String fileName, long fileSize, String md5)
	{
		File file = new File(fileName);
		boolean result = file.exists() && file.length() == fileSize && checkMd5(fileName, md5);

		BridgeUtils.logVerbose("Downloaded:" + fileName + " ->" + result);

 		return result;
	}

	/**
	 * Comparison is exact string equality, so the digest's letter case matters. In testMode, an
	 * expected value of the literal text "null" accepts any file and is reported to Crashlytics.
	 */
	public final boolean checkMd5(String fileName, String expectedMd5)
	{
		String readMd5 = AppHelper.fileMd5(fileName);
		boolean result = expectedMd5.equals(readMd5);
		
		if (!result && expectedMd5.equals("null") && AppConfig.testMode)
		{
			result = true;
			
			CodedException crashlytics_ex = new CodedException("MD5 null but allowed in " + fileName);
			FirebaseCrashlytics.getInstance().recordException(crashlytics_ex);
			BridgeUtils.logDebug("MD5 null but allowed in " + fileName);
		}
		
		return result;
	}
                
	/**
	 * Directories are moved only if their path below moveRoot starts with "localdata" or is
	 * made of two-character segments: "ab" (length 2), "ab/cd" (length 5), or longer with '/' at
	 * indexes 2 and 5, like "ab/cd/ef". Any other directory is skipped silently and left where it
	 * is.
	 */
	public final void moveFile(File fromFile, File toFile) throws Exception
	{
		// An interrupt leaves this entry in place and raises the flag again, so every caller up
		// the stack sees it.
		if (Thread.interrupted())
		{
			Thread.currentThread().interrupt();
			return;
		}

		if(fromFile.isDirectory())
		{
			// This is the path below moveRoot without the leading separator. For example, root
			// "/x/" and folder "/x/ab/cd" give "ab/cd".
			String subFixPath = fromFile.getAbsolutePath().substring(new File(this.moveRoot).getAbsolutePath().length() + 1);
			boolean valid     = subFixPath.startsWith("localdata");

			if(!valid)
			{
				int len = subFixPath.length();

				valid = (len == 2)                                          ||
					    (len == 5 && subFixPath.charAt(2) == '/')           ||
					    (len > 5  && subFixPath.charAt(2) == '/' && subFixPath.charAt(5) == '/');
			}

			if(!valid)
			{
				return;
			}

			if(!toFile.exists())
			{
				toFile.mkdirs();
			}

			// A folder that cannot be listed throws, and the exception passes up through every
			// parent call to moveDirectory.
			String[] children = fromFile.list();

			if (children == null)
				throw new Exception("Imposible listar carpeta " + fromFile.getAbsolutePath());

			for(int i = 0; i < children.length; i++)
			{
				try
				{
					this.moveFile(new File(fromFile, children[i]), new File(toFile, children[i]));
				}
				catch(Exception e)
				{
					throw e;
				}
			}

			// The source folder is removed after its children. File.delete fails quietly when
			// anything is left inside, such as a skipped subfolder.
			fromFile.delete();
		}
		else
		{
			// An existing target file is deleted first, so the rename can take its place.
			if(toFile.exists())
			{
				toFile.delete();
			}

			fromFile.renameTo(toFile);

			if(this.uniqueId!=null){
				// save elements downloaded for delete
				String path = toFile.getAbsolutePath().substring(this.app.storageRoot.length());

				ElementDeleter.getInstance().addElementToDatabase(ContentUpdater.getInstance().uniqueId,path);
			}
			
			progressNotifier.progressScale += progressNotifier.progressBase;
			progressNotifier.reportProgress((int)progressNotifier.progressScale);
		}
	}
		
	/**
	 * Unpacks the archives in list order and returns the number of entries placed under
	 * extractPath. It returns -1 on interrupt, on a path outside its folder, or on any unpack
	 * error. A local archive must pass its MD5 check, is unpacked straight into dataPath and
	 * counts 0. Each finished archive gets a ".completed" file holding its count and is then
	 * deleted, so a rerun adds the stored count instead of unpacking again.
	 */
	public final int extractArchives(ArrayList<ContentFile> files, ProgressNotifier progressNotifier)
	{
		File extractDir = new File(this.extractPath);
		File dataDir    = new File(app.dataPath);
		int totalEntries = 0;
		int totalFiles = files.size();
		int i;

		progressNotifier.start(app.getString(StringResources.downloader_progress_label_3), app.getString(StringResources.per_completed), Drawables.uncompress_icon);
		setConnectionState(DownloadElement.Phase.INSTALLING);

		for(i = 0; i < totalFiles; i++)
		{
			if(Thread.interrupted())
			{
				Thread.currentThread().interrupt();
				return -1;
			}

			ContentFile file     = files.get(i);
			String zipPath  = this.basePath + file.fileName;
			File zipFile    = new File(zipPath);
			File unzipDir   = extractDir;
			File destDir    = dataDir;

			if(file.label != null)
			{
				BridgeUtils.logVerbose("Adding prefix:" + file.label);

				// A labelled archive unpacks into a subfolder of that name, both in extractPath
				// and in dataPath.
				unzipDir = new File(extractPath + "/" +file.label);
				destDir  = new File(app.dataPath + "/" + file.label);
			}

			// All three paths must resolve inside their folders, so a label such as "../x" stops
			// extraction with -1.
			if (!isInsideFolder(this.basePath, zipPath)
					|| !isInsideFolder(this.extractPath, unzipDir.getPath())
					|| !isInsideFolder(app.dataPath, destDir.getPath()))
			{
				BridgeUtils.logWarning("Ruta fuera de la carpeta de destino: " + file.fileName);
				return -1;
			}

			progressNotifier.minProgress = (int)((float)i / totalFiles * 100.0f);
			progressNotifier.maxProgress = (int)((float)(i + 1) / totalFiles * 100.0f);

			File zipFileDone = new File(zipPath + ".completed");

			if (zipFileDone.exists())
			{
				int tmpReadFiles = 0;
				InputStream fis = null;
				ObjectInputStream ois = null;

				try
				{
					fis = new FileInputStream(zipFileDone);
					ois = new ObjectInputStream(fis);
					tmpReadFiles = ois.readInt();
				}
				catch(Exception ex)
				{
					BridgeUtils.logException(ex, "error readEntries " + zipFileDone.getName(), false);

					// A marker that cannot be read counts 0 entries, and the archive is not
					// unpacked again.
					tmpReadFiles = 0;
				}
				finally
				{
					BridgeUtils.closeQuietly(ois);
					BridgeUtils.closeQuietly(fis);
				}

				totalEntries += tmpReadFiles;
				progressNotifier.reportProgress(100);
			}
			else
			{
				BridgeUtils.logVerbose("Descomprimir " + zipFile.getName());

				try
				{
					int result;

					if (file.local)
					{
						if (!checkMd5(zipPath, file.md5))
							throw new Exception("MD5 de " + file.fileName + " incorrecto");

						HelperUtils.unzipAndDecrypt(zipFile, destDir, file.keyBytes(), app.session.decryptKey(), progressNotifier);
						result = 0;
					}
					else
					{
						result = HelperUtils.unzipAndDecrypt(zipFile, unzipDir, file.keyBytes(), app.session.decryptKey(), progressNotifier);
						totalEntries += result;
					}
					
					// The marker is written before the archive is deleted.
					writeEntryCount(zipFileDone, result);
					zipFile.delete();
				}
				catch(InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return -1;
				}
				catch(Exception ex)
				{
					BridgeUtils.logException(ex, "Error unzip() " + file.fileName, true);
					
					String errorMsg = ex.getMessage();
					LogEntry logEntry = new LogEntry(LogEntry.LogType.LOG_APP_UNZIP, file.fileName);
					logEntry.errorCode = errorMsg;
					logEntry.send();
					
					return -1;
				}
			}
		}

		return totalEntries;
	}
                             
    /**
     * Writes the count as an ObjectOutputStream int, the format the marker reader above reads back
     * with readInt. Failures are logged, not thrown.
     */
    public final void writeEntryCount(File file, int data)
    {
    	OutputStream fos = null;
    	ObjectOutputStream oos = null;
    	
		try
		{
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			
			oos.writeInt(data);
		}
		catch(Exception ex)
		{
			BridgeUtils.logException(ex, "error writeEntries " + file.getName(), false);
		}
		finally
		{
			BridgeUtils.closeQuietly(oos);
			BridgeUtils.closeQuietly(fos);
		}
    }

	/**
	 * getCanonicalPath resolves ".." and symbolic links on both paths. The base itself, or
	 * anything under the base plus a separator, is accepted, so base "/d" rejects "/d2/x". An
	 * IOException counts as outside.
	 */
	private static boolean isInsideFolder(String base, String path)
	{
		try
		{
			String basePathCanonical = new File(base).getCanonicalPath();
			String pathCanonical = new File(path).getCanonicalPath();
			String prefix = basePathCanonical.endsWith(File.separator) ? basePathCanonical : basePathCanonical + File.separator;

			return pathCanonical.equals(basePathCanonical) || pathCanonical.startsWith(prefix);
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * Turns ABORTED into PAUSE_INTERNAL while restartDownload is pausing. Other values are stored
	 * as given.
	 */
	public final void setStatus(AppConfig.SyncStatus value)
	{
		if (value == AppConfig.SyncStatus.ABORTED && this.pauseRequested)
			value = AppConfig.SyncStatus.PAUSE_INTERNAL;
		
		this.status = value;
	}

	/**
	 * Records the phase and posts FROM_BUPDATER_SELECTIVE_DOWNLOAD with the same extras as
	 * sendStatusMessage. scope and status must already be set, which run does before its first
	 * call.
	 */
	public void setConnectionState(DownloadElement.Phase value)
	{
		this.connectionState = value;
		if (handler != null)
		{
			Message message = new Message();
			message.what = AppConfig.UpdateEvent.FROM_BUPDATER_SELECTIVE_DOWNLOAD.ordinal();

			Bundle extras = new Bundle();
			extras.putInt("scope", this.scope.ordinal());
			extras.putInt("status", this.status.ordinal());
			if(this.hasUniqueId()){
				extras.putString("idUnique", this.uniqueId);
				extras.putInt("elemid",this.elementId);
				extras.putInt("elem",this.elementType.ordinal());
				extras.putInt("synchromode",this.syncMode.ordinal());
				extras.putInt("phase", this.connectionState.ordinal());
				
				if (updateInfo != null){
					BridgeUtils.logDebug("++++++++++ SENDING MESSAGE Last update: " + updateInfo.version);
					extras.putLong("lastUpdate", updateInfo.version);
				}
				
			}
			message.setData(extras);
			
			handler.sendMessage(message);
		}
	}
	
	
	/**
	 * Creates each of the three folders that does not exist yet, parent folders included.
	 */
	public final void ensureDirectories(String basePath, String extractPath,String downloadPath)
	{
		File baseDir = new File(basePath);
		File extractDir = new File(extractPath);
		File downloadDir = new File(downloadPath);

		if(!baseDir.exists())
		{
			baseDir.mkdirs();
		}

		if(!extractDir.exists())
		{
			extractDir.mkdirs();
		}

		if(!downloadDir.exists())
		{
			downloadDir.mkdirs();
		}
	}
}
