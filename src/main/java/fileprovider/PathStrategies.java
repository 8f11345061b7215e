/*
 * Maps share names to canonical directories for one provider authority. strategyFor finds the
 * provider's paths XML through the package manager, walks its elements, and fills roots from
 * cache-path and files-path entries; every other element is skipped.
 */
package fileprovider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** The roots a file provider shares, by name, read from the paths file its manifest entry names. */
public final class PathStrategies {
  public final String authority;
  /**
   * Kept in insertion order; a repeated name replaces the earlier root but keeps the first entry's
   * position.
   */
  public final Map<String, File> roots = new LinkedHashMap<>();

  private PathStrategies(String authority) {
    this.authority = authority;
  }

  /** Reads the cache-path and files-path roots of the provider with this authority. */
  public static PathStrategies strategyFor(Context context, String authority)
      throws IOException, XmlPullParserException {
    PathStrategies strategy = new PathStrategies(authority);
    PackageManager pm = context.getPackageManager();
    ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
    XmlResourceParser in = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS");
    for (int t = in.next(); t != XmlPullParser.END_DOCUMENT; t = in.next()) {
      if (t != XmlPullParser.START_TAG) {
        continue;
      }
      File base = null;
      if (in.getName().equals("cache-path")) {
        base = context.getCacheDir();
      } else if (in.getName().equals("files-path")) {
        base = context.getFilesDir();
      }
      if (base != null) {
        String path = in.getAttributeValue(null, "path");
        // Example: name="docs" with path="pdf/" under files-path maps docs to the canonical
        // filesDir/pdf. Canonicalising resolves ".." and symbolic links, and it may throw
        // IOException.
        strategy.roots.put(in.getAttributeValue(null, "name"), new File(base, path).getCanonicalFile());
      }
    }
    return strategy;
  }

  /** Drops one trailing "/". */
  public static String trimTrailingSlash(String s) {
    // Only one slash is dropped, so "a//" becomes "a/".
    return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
  }
}
