/*
 * Loads a document's pin JSON, either from the network for manuals-host sources or from a local
 * file. It reads DocID and courseID, turns each visible, non-deleted element into PinData, and
 * then builds the Pin list used for menus. An element that fails to parse is logged and skipped. A
 * failure to load the document or to read the ids is thrown from the constructor. For menu pins,
 * an empty name or description is filled from another entry that has the same URL.
 */
package com.pelvilio.base.classes;

import android.app.Application;
import android.os.Looper;

import com.pelvilio.base.StringResources;
import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.helpers.AppHelper;
import com.pelvilio.base.helpers.UrlHelper;
import com.pelvilio.base.pines.Pin;
import com.pelvilio.base.pines.PinData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Carga los pines de un documento a partir de su JSON
 */
public class PineDocumentLoader
{
    public int docId;
    public int courseId;
    public List<Pin> pineItems;
    public List<PinData> pineData;
    public String source;
    public JSONObject document = null;
    public Exception loadError = null;

    public PineDocumentLoader(String source) throws Exception
    {
        this.source = source;
        if (UrlHelper.isManualsHost(source)) {
            // Network access is not allowed on Android's main thread. On the main looper the fetch
            // therefore runs on a worker thread and the constructor blocks in join until it ends;
            // off the main thread it fetches directly.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                final String url = source;
                final Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The worker writes document and loadError, and the caller reads them
                            // only after join, which makes the writes visible to it.
                            document = AppHelper.getJson(url);
                        } catch (Exception ex) {
                            document = null;
                            loadError = ex;
                        }
                    }
                });
                thread.start();
                thread.join();
                // A null document after the join means the fetch failed; the worker's exception,
                // if there is one, becomes the cause.
                if (document == null) {
                    if (loadError != null)
                        throw new Exception("Error al obtener JSON " + url, loadError);
                    else
                        throw new Exception("Error al obtener JSON " + url);
                }
            } else
                document = AppHelper.getJson(source);
        } else
            document = new JSONObject(BridgeUtils.readFileText(this.source));
        this.docId = document.getInt("DocID");
        this.courseId = document.getInt("courseID");
        this.pineData = new ArrayList<>();
        JSONArray elementos = document.getJSONArray("elements");
        for (int i = 0; i < elementos.length(); i++) {
            try
            {
                JSONObject json_element = elementos.getJSONObject(i);

                // A missing key does not exclude an element, so only an explicit deleted or hidden
                // flag removes it.
                if ((json_element.has("borrado") && json_element.getInt("borrado") == 1) || (json_element.has("visible") && json_element.getInt("visible") == 0)) // 1 cuando está borrado, 0 cuando está oculto
                    continue;
                PinData pine = new PinData(json_element, this.courseId);
                this.pineData.add(pine);
            }
            catch (Exception ex)
            {
                BridgeUtils.logException(ex, "Error al cargar pines (docid: " + this.docId + ")", true);
            }
        }
        Application app = (BlinkApp)BlinkApp.appContext;
        this.pineItems = new ArrayList<>();
        for (PinData data : this.pineData)
        {
            PinData parent = null;
            // Entries with menu 0 produce no Pin of their own, but they can still act as the
            // parent of a menu entry.
            if (data.menu == 0)
                continue;
            // The parent is the first other entry with the same URL and a different menu value.
            // Example: a menu 1 entry with an empty name takes its name from the menu 0 entry for
            // the same URL.
            for (PinData d : this.pineData)
                if (d.menu != data.menu && d.url.equals(data.url)) {
                    parent = d;
                    break;
                }
            String name;
            String description;
            if (parent == null) {
                name = data.name;
                description = data.description;
            } else {
                if (data.name.isEmpty())
                    name = parent.name;
                else
                    name = data.name;
                if (data.description.isEmpty())
                    description = parent.description;
                else
                    description = data.description;
                if (description.isEmpty()) {
                }
            }
            // A description equal to the name is dropped so it isn't shown twice. An empty name
            // then falls back to the description, then to the kind name, then to the generic
            // annotations title.
            if (name.equals(description))
                description = "";
            if (name.isEmpty()) {
                if (!description.isEmpty()) {
                    name = description;
                    description = "";
                } else
                if (data.kindName.isEmpty())
                    name = app.getResources().getString(StringResources.titleformenuannotations);
                else
                    name = data.kindName;
            }
            // For entries that reach this point, a menu 1 entry with a parent takes the parent's
            // page as its order; every other entry keeps -1.
            int order = -1;
            if (data.menu == 0)
                order = data.page; else
            if (data.menu == 1 && parent != null)
                order = parent.page;
            this.pineItems.add(new Pin(name, description, data.iconResource, data.url, order, data.resourceKind, data.pinType, data.label, data.tag, data.specialIcon));
        }
    }
}
