package com.pelvilio.base.helpers;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;


import com.pelvilio.base.bridge.BridgeUtils;
import com.pelvilio.base.classes.ContentUpdater;
import com.pelvilio.base.classes.ElementDeleter;
import com.pelvilio.base.classes.ProgressNotifier;
import com.pelvilio.base.common.BlinkApp;
import com.pelvilio.base.webview.JsConsoleClient;
import com.google.android.datatransport.cct.CctTransportBackend;
import com.google.android.datatransport.runtime.retries.Function;
import com.google.android.datatransport.runtime.retries.RetryStrategy;
import com.google.android.gms.common.internal.o;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *      Clase de ayuda con varios métodos estáticos.
 */
public class HelperUtils {

    public static boolean objectsEqual(Object a, Object b) {
        // This is null-tolerant: two nulls are equal, and a null on the left never calls equals.
        return a == b || (a != null && a.equals(b));
    }

    public static void checkState(boolean z) {
        if (!z) {
            throw new IllegalStateException();
        }
    }

    public static void checkArgument(boolean z) {
        if (!z) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgumentWithMessage(boolean z, Object obj) {
        if (!z) {
            throw new IllegalArgumentException(String.valueOf(obj));
        }
    }

    public static void checkStateWithMessage(boolean z, Object obj) {
        if (!z) {
            throw new IllegalStateException(String.valueOf(obj));
        }
    }



    /**
     *      Comprueba que el hilo actual es el principal.
     *
     *      @param message Mensaje de error
     */
    public static void checkOnMainThread(String message) {
        boolean z = true;
        if (Looper.getMainLooper() != Looper.myLooper()) {
            z = false;
        }
        if (!z) throw new IllegalStateException(message);
    }



    /**
     *      Comprueba que no se esté en el hilo principal.
     *
     *      @param message Mensaje de error
     */
    public static void checkNotOnMainThread(String message) {
        boolean z = true;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            z = false;
        }
        if (!z) throw new IllegalStateException(message);
    }



    /**
     *      Comprueba si un {@param String} no está vacio
     *
     *      @param message Mensaje de error
     *      @return {@param String}
     *
     */
    public static String requireNonEmptyWithMessage(String string, Object message){
        if(TextUtils.isEmpty(string)){
            throw new IllegalArgumentException(String.valueOf(message));
        } else {
            return string;
        }

    }



    /**
     *      Extrae el tag para los logs
     *
     *      @param tag El Tag original
     *      @return El Tag a emplear en el logcat
     */
    public static String buildTag(String tag) {
        String base = "TransportRuntime.";
        // For example, "Foo" becomes "TransportRuntime.Foo". Every log helper below uses this
        // prefix.
        return base + tag;
    }

    // Intercala los caracteres de ambas cadenas; la primera puede tener como mucho un carácter más
    public static String interleave(String first, String second) {
        // Only a length difference of 0 or 1 gives lengthCheck == 0. A negative difference gives -1
        // and a difference above 1 gives 1, and both of those throw.
        int lengthCheck = first.length() - second.length() <= 1 ? first.length() - second.length() >= 0 ? 0 : -1 : 1;
        if (lengthCheck == 0) {
            StringBuilder sb = new StringBuilder(first.length() + second.length());
            // For example, "abc" and "de" give "adbec". When the lengths are equal, the last
            // character comes from the second string.
            for (int i = 0; i < first.length(); i++) {
                sb.append(first.charAt(i));
                if (second.length() > i) {
                    sb.append(second.charAt(i));
                }
            }
            return sb.toString();
        }
        throw new IllegalArgumentException("Invalid input received");
    }



    /**
     *      Comprobar que un objeto no sea nulo.
     */
    public static <T> T requireNonNull(T t) {
        if (t != null) {
            return t;
        } else {
            throw new NullPointerException("null reference");
        }
    }



    /**
     *      Comprobar que un objeto no sea nulo.
     *
     *      @param t Objeto a comprobar
     *      @param message Mensaje de error
     *      @return Objeto comprobado
     */
    public static <T> T requireNonNullWithMessage(T t, Object message) {
        if (t != null) {
            return t;
        }
        throw new NullPointerException(String.valueOf(message));
    }



    /**
     *      Comprobar que una cadena de texto no sea nula o vacia.
     *
     *      @param text Cadena con el texto a comprobar
     *      @return Cadena comprobada
     */
    public static String requireNonEmptyString(String text) {
        if (TextUtils.isEmpty(text)){
            throw new IllegalArgumentException("Given String is empty or null");
        } else {
            return text;
        }
    }



    /**
     *      Comprueba que el handler se esté usando dentro del hilo correcto.
     *
     *      @param handler Handler usado
     */
    public static void checkHandlerThread(Handler handler) {
        // Passing a null handler throws NullPointerException before the thread is compared.
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Must be called on the handler thread");
        }
    }



    @SuppressLint({"SetJavaScriptEnabled", "DefaultLocale"})
    public static void configureWebView(WebView webView, boolean loadOverview) {

        // Asignar el WebChromeClient del webview
        webView.setWebChromeClient(new JsConsoleClient());

        // Obtener los ajustes del webview y habilitar JavaScript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // Configurar el comportamiento del viewport, salvo en dispositivos Toshiba
        if (loadOverview && !Build.MANUFACTURER.toLowerCase().equals("toshiba")) {
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }
    }



    /**
     *      Crea un objeto {@link o} que envuelve el objeto indicado.
     *
     *      @param object Objeto a envolver
     *      @return Objeto contenedor
     */
    public static o wrapObject(Object object){
        return new o(object, null);
    }



    /**
     *      Despliega el fichero ZIP del contenido con la protección pertinente.
     *
     *      @param zipFile Fichero a desplegar
     *      @param dst Directorio destino de despliegue
     *      @param libKey Clave para desencriptar contenido
     *      @param librKey Segunda clave, usada al des/encriptar los archivos
     *      @param notifier Objeto para notificar el progreso de la descompresión
     *      @return int Número de archivos no vacíos del ZIP
     */
    public static int unzipAndDecrypt(File zipFile, File dst, byte[] libKey, byte[] librKey, ProgressNotifier notifier) throws Exception {

        FileInputStream fileInputStream = new FileInputStream(zipFile);
        ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
        int totalFiles = 0;

        // Contar los elementos en el zip y comprobar que sus rutas quedan dentro del destino
        ZipEntry zipEntry;
        // The first pass validates every entry before the native unzip writes anything, so an
        // entry that escapes the destination aborts with nothing extracted. The pass does not
        // check for interruption.
        try {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (!isInsideDirectory(dst, new File(dst, zipEntry.getName()))) {
                    throw new Exception("Entrada del zip fuera del directorio destino: " + zipEntry.getName());
                }
                // Entries with size 0 are not counted. An entry whose size the stream cannot know
                // reports -1, so it is counted. The returned total therefore excludes empty files even
                // though they are created.
                if ( zipEntry.getSize() == 0 || zipEntry.isDirectory()){
                    continue;
                }
                totalFiles++;
            }
        } finally {
            zipInputStream.close();
            fileInputStream.close();
        }

        // Descomprimir el fichero con código nativo
        byte[] zipN = zipFile.getAbsolutePath().getBytes();
        byte[] dstN = dst.getAbsolutePath().getBytes();
        boolean result = BlinkApp.Unzip(zipN, dstN);
        if(!result){
            throw new Exception("Error al descomprimir zip de forma nativa.");
        }



        // The ZIP is reopened because the first pass consumed the stream. The second pass walks
        // the entries in the same order.
        fileInputStream = new FileInputStream(zipFile);
        zipInputStream = new ZipInputStream(fileInputStream);
        int processedFiles = 0;

        try {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                // Si el hilo se interrumpe
                if (Thread.interrupted()){
                    throw new InterruptedException("Hilo de descarga interrumpido en el unzip");
                }

                if (zipEntry.isDirectory()) {
                    continue;
                } else {
                    // Archivos encriptados en el ZIP
                    String en = new File(dst, zipEntry.getName()).getAbsolutePath();
                    // Nombre final de los archivos encriptados en el ZIP
                    String out = new File(dst, AppHelper.toStoredPath(zipEntry.getName())).getAbsolutePath();

                    // Both paths are checked because the renamed output name may differ from the raw
                    // entry name.
                    if (!isInsideDirectory(dst, new File(en)) || !isInsideDirectory(dst, new File(out))) {
                        throw new Exception("Entrada del zip fuera del directorio destino: " + zipEntry.getName());
                    }

                    new File(out).getParentFile().mkdirs();

                    // Si el tamaño del elemento es 0 creamos el archivo y continuamos
                    if (zipEntry.getSize() == 0){
                        new File(out).createNewFile();
                        continue;
                    }


                    // Des/Encriptar el archivo según su extensión
                    boolean ok;
                    // PDFs are read from the entry path itself, and the keys are passed as librKey
                    // then libKey. Other files are read from the entry path plus ".tmp", and libKey
                    // comes first.
                    if(en.endsWith(".pdf")){
                        ok = BridgeUtils.createBridge().onDecryptEncryptPDFFromUnzip(en, out, librKey, libKey);
                    } else {
                        if(AppHelper.isEncryptedPath(out)){
                            ok = BlinkApp.DecryptEncryptFile((en + ".tmp").getBytes(), out.getBytes(), libKey, librKey);
                        } else {
                            ok = BlinkApp.DecryptFile((en + ".tmp").getBytes(), out.getBytes(), libKey);
                        }
                    }

                    // Guardar los archivos descomprimidos en base de datos
                    if(ContentUpdater.getInstance().hasUniqueId() && !out.contains("unzip")){
                        try {
                            String temp = out.substring(((BlinkApp) BlinkApp.appContext).storageRoot.length());
                            String elementId = ContentUpdater.getInstance().uniqueId;

                            ElementDeleter.getInstance().addElementToDatabase(elementId, temp);
                        } catch (Exception e){
                            BridgeUtils.logException(e, "Error adding element to BBDD", false);
                        }
                    }

                    // Borrar archivos temporales
                    new File(en + ".tmp").delete();
                    new File(en + ".tmp2").delete();

                    if (!ok) {
                        new File(out).delete();
                        throw new Exception("Error al des/encriptar archivo " + en);
                    }

                    processedFiles++;
                    // totalFiles cannot be 0 here, because this line is reached only for the non-empty
                    // entries the first pass counted. For example, 3 of 8 gives 37.
                    int percentage = processedFiles * 100 / totalFiles;

                    if ( notifier != null){
                        notifier.reportProgress(percentage);
                    }
                }
            }
        } finally {
            zipInputStream.close();
            fileInputStream.close();
        }


        return totalFiles;
    }



    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links before comparing.
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator is appended so that a sibling such as "/data/app2" does not match the base
        // "/data/app". The base itself also counts as inside.
        return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }



    /**
     *      Ejecuta un script en un webview
     *
     *      @param webView {@link WebView} que ejecuta el script
     *      @param script El JavaScript a ejecutar
     */
    public static void runJavascript(WebView webView, String script){
        // Wrapping the script in a function keeps its declarations local. The added ";" ends a
        // script that lacks one. For example, "a=1" becomes "javascript:(function(){a=1;})()".
        // Because the wrapper returns undefined, the page is not replaced by the script's result.
        String javascript = "(function(){" + script + ";})()";
        webView.loadUrl("javascript:" + javascript);
    }



    /**
     *      Escribe en el logcat con el prefijo TransportRuntime.
     *
     *      @param tag TAG original
     *      @param message Formato del mensaje de log
     *      @param format Argumento del formato
     */
    public static void logDebugFormatted(String tag, String message, Object format) {
        Log.d(buildTag(tag), String.format(message, format));
    }



    /**
     *      Escribe en el logcat con el prefijo TransportRuntime.
     *
     *      @param tag TAG original
     *      @param message Formato del mensaje de log
     *      @param format Argumentos
     */
    public static void logDebugArgs(String tag, String message, Object... format){
        Log.d(buildTag(tag), String.format(message, format));
    }



    /**
     *      Escribe en el logcat con el prefijo TransportRuntime
     *
     *      @param tag TAG original
     *      @param message Mensaje de log
     */
    public static void logInfo(String tag, String message) {
        Log.i(buildTag(tag), message);
    }



    /**
     *      Escribe en el logcat con el prefijo TransportRuntime
     *
     *      @param tag TAG original
     *      @param message Mensaje de log
     *      @param throwable Excepción generada
     */
    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(buildTag(tag), message, throwable);
    }



    /**
     *      Envia un contenido al backend y obtiene una respuesta, siguiendo las redirecciones
     *      hasta el máximo de intentos.
     *
     *      @param maxRetries  Máximo número de intentos
     *      @param input Información a enviar
     *      @param originalCall Llamada al backend
     *      @param retryPolicy Modo de reintentos
     *      @return Resultado obtenido del servidor
     */
    public static <TInput, TResult, TException extends Throwable> TResult sendWithRetries(
            int maxRetries,
            TInput input,
            Function<TInput, TResult, TException> originalCall,
            RetryStrategy<TInput, TResult> retryPolicy) {
        // With maxRetries below 1, the call is made once and redirects are not followed.
        if (maxRetries < 1) {
            return originalCall.apply(input);
        }
        int i = 0;
        while (true) {
            i++;
            // The call is made at most maxRetries times. For example, maxRetries 3 allows the
            // original call plus two redirects.
            TResult result = originalCall.apply(input);
            CctTransportBackend.RedirectStrategy redirectStrategy = (CctTransportBackend.RedirectStrategy) retryPolicy;
            if (redirectStrategy == null) {
                throw null;
            }
            CctTransportBackend.HttpRequest request = (CctTransportBackend.HttpRequest) input;
            CctTransportBackend.HttpResponse response = (CctTransportBackend.HttpResponse) result;
            CctTransportBackend.HttpRequest redirectRequest = null;
            URL url = response.redirectUrl;
            if (url != null) {
                logDebugFormatted("CctTransportBackend", "Following redirect to: %s", url);
                // A redirect keeps the request's other fields and replaces only the URL.
                redirectRequest = new CctTransportBackend.HttpRequest(response.redirectUrl, request.requestBody, request.apiKey);
            }
            if (redirectRequest == null) {
                return result;
            }
            // Once the limit is reached, the last response is returned even if it still points to
            // a redirect.
            if (i >= maxRetries) {
                return result;
            }
            input = (TInput) redirectRequest;
        }
    }
}
