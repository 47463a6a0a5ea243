/*
 * Persists four collections (user data, tabs, documents and params) as Java-serialized files under
 * the app's files path. The constructor reloads all four, and each save method writes one.
 * writeFile stages data in a ".tmp" file and rotates the previous file to ".old". loadFile falls
 * back to those same copies, so a write cut off at any step still leaves a readable version. The
 * save methods are synchronized on the instance, so two saves never interleave their renames.
 */
package com.pelvilio.base.db;

import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.common.BlinkApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalStore {
    public HashMap<String, Object>        userData;
    public ArrayList<HashMap<String, Object>> tabs;
    public ArrayList<HashMap<String, Object>> documents;
    public HashMap<String, String>            params;

    /**
     * Field initializers run before the constructor body, so app is already set when the
     * constructor calls loadFile.
     */
    public BlinkApp app = (BlinkApp) BlinkApp.appContext;

    public LocalStore() {
        // A missing or unreadable file yields null and then an empty collection. A file holding a
        // different type fails this cast with ClassCastException.
        userData  = (HashMap<String, Object>) loadFile("user.db");
        if (userData == null)
            userData = new HashMap<String, Object>();

        tabs  = (ArrayList<HashMap<String, Object>>) loadFile("tabs.db");
        if (tabs == null)
            tabs = new ArrayList<HashMap<String, Object>>();

        documents  = (ArrayList<HashMap<String, Object>>) loadFile("docs.db");
        if (documents == null)
            documents = new ArrayList<HashMap<String, Object>>();

        params  = (HashMap<String, String>) loadFile("params.db");
        if (params == null)
            params = new HashMap<String, String>();
    }

    public Object loadFile(String fileName) {
        Object data = null;
        Exception error = null;
        // filesPath is joined by plain concatenation, so it must end with a path separator.
        File file = new File(app.filesPath + fileName);
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                data = ois.readObject();
                return data;
            } catch (Exception ex) {
                error = ex;
            }
        }

        // Fall back to the temporary and previous copies
        if (!fileName.endsWith(".tmp") && !fileName.endsWith(".old")) {
            if (data == null) data = loadFile(fileName + ".tmp");
            if (data == null) data = loadFile(fileName + ".old");
            // The error is logged only when every copy fails and the base file existed but could
            // not be read.
            if (data == null && error != null)
                BridgeUtils.logException(error, "Error al leer db " + fileName, true);
        }
        return data;
    }

    public boolean writeFile(String fileName, Object data) {
        try {
            // The data goes to ".tmp" first; it replaces the file only once it is whole.
            File file = new File(app.filesPath + fileName + ".tmp");
            try (FileOutputStream fos = new FileOutputStream(file);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(data);
            }

            // INICIO CONTROL FALLO LOCAL STORE
            File urlOriginal = new File(app.filesPath + fileName);
            File urlOld = new File(app.filesPath + fileName + ".old");
            if (urlOld.exists())
                urlOld.delete();

            if (urlOriginal.exists())
                urlOriginal.renameTo(urlOld);

            File urlTmp = new File(app.filesPath + fileName + ".tmp");
            urlTmp.renameTo(urlOriginal);
            // FIN CONTROL FALLO LOCAL STORE

            return true;
        } catch (Exception ex) {
            // Any failure, such as an element that is not Serializable, is logged and reported as
            // false. If the failure happens while writing ".tmp", the base file is untouched.
            BridgeUtils.logException(ex, "Error al salvar db " + fileName, true);
            return false;
        }
    }

    public synchronized boolean saveUser() {
        return writeFile("user.db", userData);
    }

    public synchronized boolean saveDocs() {
        return writeFile("docs.db", documents);
    }

    public synchronized boolean saveTabs() {
        return writeFile("tabs.db", tabs);
    }

    public synchronized boolean saveParams() {
        return writeFile("params.db", params);
    }
}
