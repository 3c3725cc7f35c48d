/*
 * Holds one release description read from JSON and says whether it can be installed automatically.
 * fromJson reads each field through lenient helpers that fall back to defaults when a key is
 * missing or a lookup fails. It parses the optional files array into UpdateFileInfo entries and,
 * when no package type is given, infers one from the file name or the download URL. Instances
 * cannot be changed after construction: the file list is copied and wrapped as unmodifiable.
 */
package torlabex.Update;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateInfo
{
    private final String version;
    private final String downloadUrl;
    private final String fileName;
    private final String packageType;
    private final String sha256;
    private final String releaseNotes;
    private final String productPageUrl;
    private final String launchFile;
    private final boolean mandatory;
    private final List<UpdateFileInfo> files;

    public UpdateInfo(String version,
                      String downloadUrl,
                      String fileName,
                      String packageType,
                      String sha256,
                      String releaseNotes,
                      String productPageUrl,
                      String launchFile,
                      boolean mandatory,
                      List<UpdateFileInfo> files)
    {
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.packageType = packageType;
        this.sha256 = sha256;
        this.releaseNotes = releaseNotes;
        this.productPageUrl = productPageUrl;
        this.launchFile = launchFile;
        this.mandatory = mandatory;
        // Copying before wrapping means later changes to the caller's list do not show through,
        // and a null list becomes an empty one.
        this.files = files == null ? Collections.<UpdateFileInfo>emptyList() : Collections.unmodifiableList(new ArrayList<UpdateFileInfo>(files));
    }

    /**
     * Missing keys give empty strings, false, or an empty file list rather than null, so callers
     * can trim and compare fields without null checks.
     */
    public static UpdateInfo fromJson(JSONObject json)
    {
        String version = getString(json, "version", "");
        String downloadUrl = getString(json, "downloadUrl", "");
        String fileName = getString(json, "fileName", "");
        String packageType = getString(json, "packageType", "");
        String sha256 = getString(json, "sha256", "");
        String releaseNotes = getString(json, "releaseNotes", "");
        String productPageUrl = getString(json, "productPageUrl", "");
        String launchFile = getString(json, "launchFile", "");
        boolean mandatory = getBoolean(json, "mandatory", false);
        List<UpdateFileInfo> files = getFiles(json);

        // An explicit packageType is kept as given; only a blank one is inferred. For example,
        // fileName "app.ZIP" becomes "app.zip" and gives zip.
        if (packageType.trim().isEmpty())
        {
            packageType = guessPackageType(downloadUrl, fileName);
        }

        return new UpdateInfo(version, downloadUrl, fileName, packageType, sha256, releaseNotes, productPageUrl, launchFile, mandatory, files);
    }

    public String getVersion()
    {
        return version;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getPackageType()
    {
        return packageType;
    }

    public String getSha256()
    {
        return sha256;
    }

    public String getReleaseNotes()
    {
        return releaseNotes;
    }

    public String getProductPageUrl()
    {
        return productPageUrl;
    }

    public String getLaunchFile()
    {
        return launchFile;
    }

    public boolean isMandatory()
    {
        return mandatory;
    }

    public List<UpdateFileInfo> getFiles()
    {
        return files;
    }

    public boolean isInstallablePackage()
    {
        // The comparison ignores case, so "ZIP" counts. "rar" and empty types return false and
        // lead AutoUpdateManager to its manual-download dialog.
        return "auto".equalsIgnoreCase(packageType) || "exe".equalsIgnoreCase(packageType) || "zip".equalsIgnoreCase(packageType);
    }

    /**
     * Any present value is turned into text with toString, so a number or boolean in the JSON
     * comes back as a string. A failed lookup returns the default.
     */
    private static String getString(JSONObject json, String key, String defaultValue)
    {
        if (!json.has(key))
        {
            return defaultValue;
        }

        try
        {
            Object value = json.get(key);
            return value == null ? defaultValue : value.toString();
        }
        catch (Exception ex)
        {
            return defaultValue;
        }
    }

    private static boolean getBoolean(JSONObject json, String key, boolean defaultValue)
    {
        if (!json.has(key))
        {
            return defaultValue;
        }

        try
        {
            Object value = json.get(key);
            if (value instanceof Boolean)
            {
                return ((Boolean) value).booleanValue();
            }
            // Non-boolean values are parsed as text, where only a case-insensitive "true" gives
            // true; for example "yes" gives false.
            return Boolean.parseBoolean(value.toString());
        }
        catch (Exception ex)
        {
            return defaultValue;
        }
    }

    /**
     * Entries with a blank path are skipped. If any element fails to read (for example one that is
     * not an object), the whole list is discarded and an empty list is returned, so this method
     * never returns a partial list.
     */
    private static List<UpdateFileInfo> getFiles(JSONObject json)
    {
        List<UpdateFileInfo> files = new ArrayList<UpdateFileInfo>();
        if (!json.has("files"))
        {
            return files;
        }

        try
        {
            JSONArray array = json.getJSONArray("files");
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject item = array.getJSONObject(i);
                String path = getString(item, "path", "");
                if (path.trim().isEmpty())
                {
                    continue;
                }

                String sha256 = getString(item, "sha256", "");
                // -1 marks a size that is absent or cannot be parsed.
                long size = getLong(item, "size", -1);
                files.add(new UpdateFileInfo(path, sha256, size));
            }
        }
        catch (Exception ex)
        {
            return Collections.emptyList();
        }

        return files;
    }

    private static long getLong(JSONObject json, String key, long defaultValue)
    {
        if (!json.has(key))
        {
            return defaultValue;
        }

        try
        {
            Object value = json.get(key);
            if (value instanceof Number)
            {
                return ((Number) value).longValue();
            }
            // Text such as "1024" is parsed. Text like "1.5" throws and falls back to the default,
            // while a numeric 1.9 is cut to 1 by longValue.
            return Long.parseLong(value.toString());
        }
        catch (Exception ex)
        {
            return defaultValue;
        }
    }

    private static String guessPackageType(String downloadUrl, String fileName)
    {
        // fileName is used when it has text; otherwise the download URL is used. For example, a
        // blank fileName and a URL ending in "/App.EXE" give exe after lowercasing.
        String value = fileName != null && !fileName.trim().isEmpty() ? fileName : downloadUrl;
        if (value == null)
        {
            return "";
        }

        value = value.toLowerCase();
        if (value.endsWith(".zip"))
        {
            return "zip";
        }
        if (value.endsWith(".exe"))
        {
            return "exe";
        }
        if (value.endsWith(".rar"))
        {
            return "rar";
        }
        // Any other or missing suffix gives an empty type, which isInstallablePackage rejects.
        return "";
    }
}
