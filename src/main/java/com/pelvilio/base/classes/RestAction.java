package com.pelvilio.base.classes;

import android.net.Uri;

import com.pelvilio.base.helpers.UrlHelper;

/**
 * A command parsed from a URL, holding the matched command and the full parsed URI so that query
 * parameters can be read later.
 */
public class RestAction {
	
	 public static enum Command{
		 alert,
		 media,
		 openUrl,
		 photo,
		 updateoffline,
		 updateofflineWithoutReload,
		 login,
		 version,
		 setParam,
		 getParam,
		 delParam,
		 setButton,
		 image,
		 video,
		 audio,
		 exit,
		 connection,
		 saveAnnots,
		 showWebView,
		 openPDF,
		 openUrlInExternalWindow,
		 searchWordInDictionary,
		 saveAudio,
		 closeWindow,
		 drmStatus,
		 forceCheckUpdates,
		 saveImage,
		 status,
		 offlinePackageDownload,
		 offlinePackageDownloadStop,
		 offlinePackageUninstall,
		 offlinePackagePauseDownload,
		 offlinePackageContinueDownload,
		 openQR,
		 goToTab,
		 closeAudio
	 }
	public Command action;
	public Uri uri;
	
	/**
	 * Parse string representing a RestAction
	 * @param url
	 * @return Rest action or null when fails
	 */
	public static RestAction parse(String url){
		//we must rewrite drmStatus
		if(url.contains("drm:DRMstatus")){
			// A drm:DRMstatus URL is replaced entirely by the internal drmStatus REST URL, so any
			// query it carried is dropped.
			url = UrlHelper.prependBaseUrl("/rest/drmStatus");
		}
		if (url.contains("blink:forceCheckUpdates")){
			url = UrlHelper.prependBaseUrl("/rest/forceCheckUpdates");
		}	
		// A relative "/rest/..." path is made absolute before the internal check, so that check
		// always sees a full URL.
		if (!url.contains("/rest/"))
			return null;
		if (url.startsWith("/rest/")){
			url = UrlHelper.prependBaseUrl(url);
		}
		if (!UrlHelper.isInternal(url))
			return null;
		
		//only can parse internal /rest/ URIs
		RestAction ra = null;
		Uri uri = Uri.parse(url);
		String lastPathComponent = uri.getLastPathSegment();
		if (lastPathComponent == null)
			return null;
		// The command is the last path segment, matched exactly and case-sensitively against the
		// constant names. For example, ".../rest/openPDF?x=1" gives openPDF, while
		// ".../rest/openpdf" gives null.
		for (int i=0; i<Command.values().length; i++){
			if (Command.values()[i].name().equals(lastPathComponent)){
				ra = new RestAction(Command.values()[i],uri);
				break;
			}
		}
		
		return ra;
		

	}
	
	
	/**
	 * Get a url param, empty string if not present
	 * @param param
	 * @return the param value or an empty string
	 */
	public String getQueryParameter(String param){
		if (uri == null)
			return "";
		String val = uri.getQueryParameter(param);
		if (val == null)
			val = "";
		return val;
	}
	

	
	public RestAction(Command action, Uri data){
		this.action = action;
		this.uri = data;
	}

}
