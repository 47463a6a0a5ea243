/*
 * List adapter that turns Pin objects into rows with a title, an optional subtitle and an icon. A
 * row's icon comes from a drawable resource when the pin has no icon path. Otherwise, a URL is
 * built from the path, icon kind and library, and the bitmap is loaded on a background thread
 * through the shared image loader's cache, local storage or a download. It is then set on the row
 * from the UI thread.
 */
package com.pelvilio.base.pines;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvilio.base.Drawables;
import com.pelvilio.base.LayoutRes;
import com.pelvilio.base.ViewIds;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.helpers.DefaultImageLoader;
import com.pelvilio.base.helpers.ImageLoader;
import com.pelvilio.base.helpers.UrlHelper;

import java.io.File;
import java.util.List;

public class PinAdapter extends BaseAdapter
{
	
	/**
	 * The list given at construction; pins starts as the same reference.
	 */
	public final List<Pin> originalPins;
	
	/**
	 * The list every adapter query reads from.
	 */
	public List<Pin> pins;
	
	public final Activity activity;

	public PinAdapter(Activity activity, List<Pin> pins)
	{
		this.activity = activity;
		this.originalPins = pins;
		this.pins = originalPins;
	}

	@Override
	public int getCount()
	{
		return pins.size();
	}
	

	@Override
	public Object getItem(int position)
	{
		return pins.get(position);
	}
	

	@Override
	public long getItemId(int position)
	{
		// Ids are row positions, so they are stable only while the list is unchanged.
		return position;
	}
	

	@Override
	public View getView(int position, View view, ViewGroup viewGroup)
	{	
		LayoutInflater inflater = activity.getLayoutInflater();
		View resultView = inflater.inflate(LayoutRes.recurso_elemento,null,true);
		
		Pin pin = pins.get(position);

		((TextView)resultView.findViewById(ViewIds.recurso_titulo)).setText(pin.title);
		TextView et_subtitulo =  (TextView)resultView.findViewById(ViewIds.recurso_subtitulo);
		
		// Rows with an empty subtitle hide that view, so the title stands alone.
		if (pin.subtitle.isEmpty()) {
			et_subtitulo.setVisibility(View.GONE);
		} else {
			et_subtitulo.setText(pin.subtitle);
		}
		ImageView iv = (ImageView)resultView.findViewById(ViewIds.recurso_icono);

			String icon = pin.icon;
			// Pins without an icon path use their drawable resource id instead.
			if (icon != null) {
				Bitmap bmp = null;
				int iconkind = pin.iconKind;
				// Kind -1 shows the bundled empty-pin drawable, decoded synchronously with no
				// download.
				if (iconkind == -1) {
					bmp = BitmapFactory.decodeResource(((BlinkApp) BlinkApp.appContext).getResources(), Drawables.pine_vacio);
				} else {

					String iconslibrary = pin.iconLibrary;

					// Fills only the path placeholder here; the name and library placeholders are
					// filled below.
					String icon_url = UrlHelper.replaceParamWithEncoding( "{pinIconsPath}/{iconName}_{iconslibrary}_m_on.png", "pinIconsPath", icon, false) ;

					String iconName;
					// known icon kinds map to named icons, the rest to "icon_<kind>"
					if (iconkind > 0 && iconkind < 10) {
						// Kinds 1, 6 and 9 share "tareas"; 4 and 5 fall to "docu"; 0 or values
						// from 10 up give e.g. "icon_12".
						switch (iconkind) {
							case 1:
							case 6:
							case 9:
								iconName = "tareas";
								break;
							case 2:
								iconName = "video";
								break;
							case 3:
								iconName = "musica";
								break;
							case 7:
								iconName = "enlace";
								break;
							case 8:
								iconName = "imagen";
								break;
							default:
								iconName = "docu";
						}
					} else {
						iconName = "icon_" + iconkind;
					}
					icon_url = UrlHelper.replaceParam(icon_url, "iconName", iconName);
					icon_url = UrlHelper.replaceParam(icon_url, "iconslibrary", iconslibrary);
					BridgeUtils.logDebug("pin icon uri:" + icon_url);

					// The icon is read, or downloaded first, off the UI thread and shown when it
					// is ready; until then the image stays empty.
					final String iconUrl = icon_url;
					final ImageView iconView = iv;
					new Thread(new Runnable() {
						public void run() {
							// One load at a time: the rows share the loader's cache, and often an icon.
							final Bitmap loaded;
							// The lock is on the class, so loads from all adapters run one at a
							// time and the lazy loader creation in loadBitmap is not raced.
							synchronized (PinAdapter.class) {
								loaded = loadBitmap(iconUrl);
							}
							// The view can only be touched on the UI thread; a null result leaves
							// the icon empty.
							activity.runOnUiThread(new Runnable() {
								public void run() {
									iconView.setImageBitmap(loaded);
								}
							});
						}
					}, "PinIcon").start();
				}
				// For downloaded icons bmp is still null here, clearing the image. The posted
				// result cannot run before getView returns on the UI thread, so it always lands
				// after this.
				iv.setImageBitmap(bmp);
			} else {
				iv.setImageResource(pin.iconResource);
			}
		return resultView;
	}

	/**
	 * Returns the cached icon, otherwise loads it from the local copy or downloads it first.
	 */
	private Bitmap loadBitmap(String icon_url)
	{
		// Creates the shared loader on first use; callers hold the class lock.
		if (DefaultImageLoader.instance == null) {
			DefaultImageLoader.instance = new DefaultImageLoader();
		}
		ImageLoader loader = DefaultImageLoader.instance;
		// The cache is keyed by the icon URL, so rows with the same icon decode it once.
		Object bitmap = loader.cache.get(icon_url);
		if (bitmap == null) {
			BridgeUtils.logDebug("Getting resource");
			// Without storage nothing is read or cached, so the next call tries again.
			if (!((BlinkApp) BlinkApp.appContext).isStorageAvailable()) {
				return null;
			}
			File file = new File(UrlHelper.toPhysicalPath(icon_url));
			// The download goes to the host-prefixed path, which then replaces the local path as
			// the file to decode.
			if (!file.exists()) {
				String onlinePath = UrlHelper.prependHost(icon_url);
				String onlineUrl = UrlHelper.toRemoteUrl(icon_url);
				BridgeUtils.logInfo("Getting resource online path:" + onlinePath);
				BridgeUtils.logInfo("Getting resource online url:" + onlineUrl);
				if (!BridgeUtils.downloadResource(onlineUrl, onlinePath)) {
					return null;
				}
				file = new File(onlinePath);
			}
			if (file.exists()) {
				try {
					bitmap = loader.decoder.decodeFile(file);
				} catch (Exception e) {
					BridgeUtils.logError("Error Decoding from resources cache:" + e.getMessage());
					return null;
				}
				// Only decoded bitmaps are cached; failed downloads or decodes return null and are
				// retried later.
				loader.cache.put(icon_url, bitmap);
			}
		}
		return (Bitmap) bitmap;
	}
	
}
