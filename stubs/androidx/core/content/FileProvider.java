package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Stand-in for androidx.core's FileProvider: files under the app's own folders (internal files,
 * cache and external files) get {@code content://<authority>/<root>/<path>} URIs, which this
 * provider opens and types for apps that are granted them.
 */
public class FileProvider extends ContentProvider {
  /**
   * Fixed root names, where androidx reads roots and their names from the paths XML named in the
   * manifest metadata.
   */
  private static final String[] ROOTS = {"files", "cache", "external"};

  /** Maps files of one authority to URIs and back. */
  public static class PathStrategy {
    private final String authority;
    private final File[] roots;

    PathStrategy(Context context, String authority) {
      this.authority = authority;
      this.roots = new File[] {context.getFilesDir(), context.getCacheDir(),
          context.getExternalFilesDir(null)};
    }

    /** The content URI of a file under one of the roots. */
    public Uri getUriForFile(File file) {
      String path;
      try {
        path = file.getCanonicalPath();
      } catch (IOException e) {
        throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
      }
      for (int i = 0; i < roots.length; i++) {
        if (roots[i] == null) continue;
        String root = canonical(roots[i]);
        if (path.equals(root) || path.startsWith(root + "/")) {
          return new Uri.Builder().scheme("content").authority(authority)
              .encodedPath(Uri.encode(ROOTS[i]) + "/" + Uri.encode(path.substring(root.length()).replaceFirst("^/", ""), "/"))
              .build();
        }
      }
      throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    /** The file a content URI stands for. */
    public File getFileForUri(Uri uri) throws FileNotFoundException {
      String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
      for (int i = 0; i < roots.length; i++) {
        if (ROOTS[i].equals(first) && roots[i] != null) {
          String root = canonical(roots[i]);
          String rest = uri.getPath().substring(first.length() + 1);
          File file = new File(root, rest);
          // A path that escapes its root, like an unknown root, throws FileNotFoundException;
          // androidx throws SecurityException and IllegalArgumentException for these.
          if (!canonical(file).startsWith(root)) break;
          return file;
        }
      }
      throw new FileNotFoundException("No file for " + uri);
    }

    private static String canonical(File file) {
      try {
        return file.getCanonicalPath();
      } catch (IOException e) {
        return file.getAbsolutePath();
      }
    }
  }

  /**
   * Public and uncached here; in androidx this is private and cached per authority.
   */
  public static PathStrategy getPathStrategy(Context context, String authority) {
    return new PathStrategy(context, authority);
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public String getType(Uri uri) {
    String name = uri.getLastPathSegment();
    int dot = name == null ? -1 : name.lastIndexOf('.');
    if (dot >= 0) {
      String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
      if (mime != null) return mime;
    }
    return "application/octet-stream";
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    File file = getPathStrategy(getContext(), uri.getAuthority()).getFileForUri(uri);
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    File file;
    try {
      file = getPathStrategy(getContext(), uri.getAuthority()).getFileForUri(uri);
    } catch (FileNotFoundException e) {
      return null;
    }
    // The projection is ignored and both columns always come back, where androidx returns only the
    // requested ones.
    MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
    cursor.addRow(new Object[] {file.getName(), file.length()});
    return cursor;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("No external inserts");
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("No external updates");
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    File file;
    try {
      file = getPathStrategy(getContext(), uri.getAuthority()).getFileForUri(uri);
    } catch (FileNotFoundException e) {
      return 0;
    }
    return file.delete() ? 1 : 0;
  }
}
