/*
 * Checks a remote manifest for a newer release, downloads the published package with a SHA-256
 * check, and installs it by writing a Windows batch script that runs after this process ends.
 * Callers go through fetchLatestUpdate, then isNewerThanCurrent, then downloadUpdate, then
 * installUpdate, which picks the single-executable path or the ZIP path from the package type. The
 * ZIP path first checks every archive entry against the manifest's file list and the installed
 * files, and writes a report of new and modified files. It then extracts the payload into a
 * staging folder, and only after that writes the script that swaps the application folder. Both
 * install paths find the running executable through resolveApplicationExecutable and use the
 * updates folder from getUpdatesDirectory, which is recomputed on each call. Each generated script
 * loops while the current PID is still listed, so the JVM has to exit for the swap to happen.
 */
package torlabex.Update;

import torlabex.TorlaBex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class UpdateService {

  /**
   * Milliseconds, applied separately as connect timeout and as per-read timeout on the manifest
   * request, so a slow body can take longer than this in total.
   */
  private static final int MANIFEST_TIMEOUT = 12000;
  /**
   * Milliseconds for connect and for each individual read of the package download, not a limit on
   * the whole transfer.
   */
  private static final int DOWNLOAD_TIMEOUT = 60000;

  /**
   * Result handed back to the caller after an install script has been started; the counts describe
   * what the script is about to replace, not what has already been replaced.
   */
  public static class UpdateInstallPlan {
    private final String packageType;
    private final int newFilesCount;
    private final int modifiedFilesCount;
    /**
     * Text file listing the changed paths, one tab-separated line each, written in the updates
     * folder before the script is launched.
     */
    private final File reportFile;

    public UpdateInstallPlan(String packageType, int newFilesCount, int modifiedFilesCount, File reportFile) {
      this.packageType = packageType;
      this.newFilesCount = newFilesCount;
      this.modifiedFilesCount = modifiedFilesCount;
      this.reportFile = reportFile;
    }

    public String getPackageType() {
      return packageType;
    }

    public int getNewFilesCount() {
      return newFilesCount;
    }

    public int getModifiedFilesCount() {
      return modifiedFilesCount;
    }

    public int getTotalChangedFiles() {
      return newFilesCount + modifiedFilesCount;
    }

    public File getReportFile() {
      return reportFile;
    }
  }

  /**
   * One archive entry whose content differs from the installed copy; status is one of the two
   * constants below, which are also the first column of the report lines.
   */
  public static class FileChange {
    public static final String NEW = "NOUVEAU";
    public static final String MODIFIED = "MODIFIE";

    private final String path;
    private final String status;
    private final long packageSize;
    /**
     * -1 when no local file exists at that path.
     */
    private final long localSize;

    public FileChange(String path, String status, long packageSize, long localSize) {
      this.path = path;
      this.status = status;
      this.packageSize = packageSize;
      this.localSize = localSize;
    }

    public String getPath() {
      return path;
    }

    public String getStatus() {
      return status;
    }

    public long getPackageSize() {
      return packageSize;
    }

    public long getLocalSize() {
      return localSize;
    }
  }

  /**
   * Receives running totals during downloadUpdate; totalBytes is whatever the server declared as
   * content length, -1 when it sent none.
   */
  public interface ProgressListener {
    void onProgress(long bytesDone, long totalBytes);
  }

  /**
   * Carries what verifyZipUpdate learned so unzip can read the archive the same way: the payload
   * prefix that is stripped from entry names and the charset that decoded them without error.
   */
  private static class ZipVerificationResult {
    private final List<FileChange> changedFiles;
    private final File reportFile;
    private final String payloadPrefix;
    private final Charset zipCharset;

    public ZipVerificationResult(List<FileChange> changedFiles, File reportFile, String payloadPrefix, Charset zipCharset) {
      this.changedFiles = changedFiles;
      this.reportFile = reportFile;
      this.payloadPrefix = payloadPrefix;
      this.zipCharset = zipCharset;
    }

    public List<FileChange> getChangedFiles() {
      return changedFiles;
    }

    /**
     * Counted on each call by scanning the list rather than stored, so it always matches
     * changedFiles.
     */
    public int getNewFilesCount() {
      int count = 0;
      for (FileChange fileChange : changedFiles) {
        if (FileChange.NEW.equals(fileChange.getStatus())) {
          count++;
        }
      }
      return count;
    }

    public int getModifiedFilesCount() {
      int count = 0;
      for (FileChange fileChange : changedFiles) {
        if (FileChange.MODIFIED.equals(fileChange.getStatus())) {
          count++;
        }
      }
      return count;
    }

    public File getReportFile() {
      return reportFile;
    }

    public String getPayloadPrefix() {
      return payloadPrefix;
    }

    public Charset getZipCharset() {
      return zipCharset;
    }
  }

  /**
   * Returns null when the manifest body is empty or blank; HTTP status 400 and above surface as an
   * IOException from openConnection, and malformed JSON as a JSON exception.
   */
  public static UpdateInfo fetchLatestUpdate() throws Exception {
    String json = readTextUrl(TorlaBex.update_version_url, MANIFEST_TIMEOUT);
    if (json == null || json.trim().isEmpty()) {
      return null;
    }
    JSONObject object = new JSONObject(json);
    // The manifest may be wrapped in a "data" envelope
    if (object.has("data") && object.get("data") instanceof JSONObject) {
      object = object.getJSONObject("data");
    }
    // Blank download fields of the manifest are filled from the application's built-in defaults
    // before the caller sees them.
    return applyDesktopDefaults(UpdateInfo.fromJson(object));
  }

  /**
   * Only a strictly higher version counts; a missing or blank version returns false without
   * comparing. Equal and older versions are logged to standard output.
   */
  public static boolean isNewerThanCurrent(UpdateInfo info) {
    if (info == null || info.getVersion() == null || info.getVersion().trim().isEmpty()) {
      return false;
    }
    int comparison = compareVersions(info.getVersion(), TorlaBex.version_stock);
    if (comparison == 0) {
      System.out.println("Mise a jour: version publiee identique (" + info.getVersion() + ").");
      return false;
    }
    if (comparison < 0) {
      System.out.println("Mise a jour: version publiee plus ancienne (" + info.getVersion() + ").");
      return false;
    }
    return true;
  }

  /**
   * Builds a new UpdateInfo instead of changing the given one; only download URL, file name,
   * package type and product page fall back to defaults, the other fields are copied as they are.
   */
  private static UpdateInfo applyDesktopDefaults(UpdateInfo info) {
    if (info == null) {
      return null;
    }

    String downloadUrl = isBlank(info.getDownloadUrl()) ? TorlaBex.update_download_url : info.getDownloadUrl();
    String fileName = isBlank(info.getFileName()) ? TorlaBex.update_file_name : info.getFileName();
    String packageType = isBlank(info.getPackageType()) ? TorlaBex.update_package_type : info.getPackageType();
    String productPageUrl = isBlank(info.getProductPageUrl()) ? TorlaBex.link_version : info.getProductPageUrl();

    return new UpdateInfo(
        info.getVersion(),
        downloadUrl,
        fileName,
        packageType,
        info.getSha256(),
        info.getReleaseNotes(),
        productPageUrl,
        info.getLaunchFile(),
        info.isMandatory(),
        info.getFiles()
    );
  }

  private static boolean isBlank(String value) {
    return value == null || value.trim().isEmpty();
  }

  /**
   * The file goes into the updates folder under the manifest's file name, or a name guessed from
   * the URL; an existing file with that name is overwritten.
   */
  public static File downloadUpdate(UpdateInfo info, ProgressListener listener) throws Exception {
    if (info == null || info.getDownloadUrl() == null || info.getDownloadUrl().trim().isEmpty()) {
      throw new IOException("URL de telechargement introuvable.");
    }

    File folder = getUpdatesDirectory();
    if (!folder.exists() && !folder.mkdirs()) {
      throw new IOException("Impossible de creer le dossier des mises a jour.");
    }

    // openConnection has already sent the request and rejected error status codes, so the body can
    // be read straight away.
    HttpURLConnection connection = openConnection(info.getDownloadUrl(), DOWNLOAD_TIMEOUT);
    String fileName = info.getFileName();
    if (fileName == null || fileName.trim().isEmpty()) {
      // Guessing needs the open connection because its URL is tried first, ahead of the URL string
      // from the manifest.
      fileName = guessFileName(info, connection);
    }

    File file = new File(folder, fileName);
    // -1 when the server sends no length; it is passed unchanged to the listener.
    long total = connection.getContentLengthLong();
    MessageDigest digest = MessageDigest.getInstance("SHA-256");

    try (InputStream inputStream = new BufferedInputStream(connection.getInputStream());
         BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {
      byte[] buffer = new byte[64 * 1024];
      long done = 0;
      int read;
      // The hash is updated in the same loop that writes the file, so the download is read only
      // once.
      while ((read = inputStream.read(buffer)) != -1) {
        output.write(buffer, 0, read);
        digest.update(buffer, 0, read);
        done += read;
        if (listener != null) {
          listener.onProgress(done, total);
        }
      }
    } finally {
      // Runs whether the copy loop finishes or throws; on a failure the partly written file stays
      // on disk.
      connection.disconnect();
    }

    // When the manifest gives no hash, the file is accepted without any integrity check.
    if (info.getSha256() != null && !info.getSha256().trim().isEmpty()) {
      String actualHash = toHex(digest.digest());
      // Hex case and surrounding spaces in the manifest value are ignored, since toHex produces
      // lowercase.
      if (!actualHash.equalsIgnoreCase(info.getSha256().trim())) {
        file.delete();
        throw new IOException("Le controle SHA-256 de la mise a jour a echoue.");
      }
    }

    return file;
  }

  /**
   * Starts the install but does not wait for it: both paths only launch a detached script and
   * return a plan.
   */
  public static UpdateInstallPlan installUpdate(UpdateInfo info, File downloadedFile) throws Exception {
    if (info == null || downloadedFile == null || !downloadedFile.exists()) {
      throw new IOException("Fichier de mise a jour introuvable.");
    }

    // Declared type wins, then the downloaded file's extension, then the URL's extension; a result
    // such as rar or auto is refused below.
    String packageType = resolvePackageType(info, downloadedFile);
    if (!isInstallablePackageType(packageType)) {
      throw new IOException(
          "Format de mise a jour non supporte: " + packageType
              + ". Publiez un fichier .zip ou .exe sur le site."
      );
    }

    // Resolved before the dispatch because both the backup-and-move script and the folder swap
    // need the absolute path of the running executable.
    File currentExe = resolveApplicationExecutable();
    if (currentExe == null) {
      throw new IOException("Executable DG-STOCK introuvable. Lancez la mise a jour depuis l'application installee.");
    }

    if ("zip".equalsIgnoreCase(packageType)) {
      return installZipUpdate(info, downloadedFile, currentExe);
    }

    return installExeUpdate(downloadedFile, currentExe);
  }

  /**
   * Collects possible locations in a fixed priority order and returns the first that, after
   * canonicalization, is an existing file ending in .exe; returns null when none qualifies, for
   * example when run from plain jars or classes.
   */
  public static File resolveApplicationExecutable() {
    List<File> candidates = new ArrayList<>();

    // Property set by jpackage launchers to the native executable that started the JVM.
    addCandidate(candidates, System.getProperty("jpackage.app-path"));
    // Only the first token of the launch command is used; for a main-class launch it names a
    // class, which fails the file test below.
    addCandidateFromCommand(candidates, System.getProperty("sun.java.command"));
    addClasspathCandidates(candidates);
    addCodeSourceCandidate(candidates);
    // Last resort: a matching executable in the working directory, the most recently modified one.
    File workingDirectoryExe = findDGStockExeInWorkingDirectory();
    if (workingDirectoryExe != null) {
      candidates.add(workingDirectoryExe);
    }

    for (File candidate : candidates) {
      File normalized = normalize(candidate);
      if (normalized != null && normalized.isFile() && normalized.getName().toLowerCase().endsWith(".exe")) {
        return normalized;
      }
    }

    return null;
  }

  /**
   * Replaces the running executable with the downloaded one; the report is written first and
   * always names the single executable as modified.
   */
  private static UpdateInstallPlan installExeUpdate(File downloadedFile, File currentExe) throws Exception {
    File script = new File(getUpdatesDirectory(), "apply-dgstock-exe-update.cmd");
    File reportFile = new File(getUpdatesDirectory(), "verification-exe-update.txt");
    writeScript(reportFile, Collections.singletonList(FileChange.MODIFIED + "\t" + currentExe.getName()));

    // The script waits for this process to exit before replacing the executable
    List<String> lines = new ArrayList<>();
    lines.add("@echo off");
    lines.add("setlocal");
    lines.add("set \"PID=" + getCurrentPid() + "\"");
    lines.add("set \"TARGET_EXE=" + currentExe.getAbsolutePath() + "\"");
    lines.add("set \"UPDATE_FILE=" + downloadedFile.getAbsolutePath() + "\"");
    lines.add(":wait");
    lines.add("tasklist /FI \"PID eq %PID%\" | findstr /R /C:\"%PID%\" >nul");
    lines.add("if %ERRORLEVEL%==0 (");
    lines.add("  timeout /t 1 /nobreak >nul");
    lines.add("  goto wait");
    lines.add(")");
    // Keeps the old executable as .bak next to it before the move; if the move fails the script
    // exits without relaunching.
    lines.add("copy /Y \"%TARGET_EXE%\" \"%TARGET_EXE%.bak\" >nul");
    lines.add("move /Y \"%UPDATE_FILE%\" \"%TARGET_EXE%\" >nul");
    lines.add("if errorlevel 1 exit /b 1");
    lines.add("start \"\" \"%TARGET_EXE%\"");
    writeScript(script, lines);
    runScript(script);

    return new UpdateInstallPlan("exe", 0, 1, reportFile);
  }

  /**
   * The application folder is taken as the parent of the running executable, and every archive
   * path is resolved against it.
   */
  private static UpdateInstallPlan installZipUpdate(UpdateInfo info, File downloadedFile, File currentExe) throws Exception {
    File appDir = currentExe.getParentFile();
    ZipVerificationResult verification = verifyZipUpdate(info, downloadedFile, appDir, currentExe);
    // Throws when the archive matches the installed files exactly, even though the report file has
    // already been written by the verification.
    if (verification.getChangedFiles().isEmpty()) {
      throw new IOException("La version publiee est differente, mais aucun fichier du ZIP n'est modifie.");
    }

    // One staging folder per version; the version is made filesystem-safe and leftovers from an
    // earlier attempt are removed so stale files are not copied.
    File extractDir = new File(getUpdatesDirectory(), "extract-" + cleanPathPart(info.getVersion()));
    if (extractDir.exists()) {
      deleteDirectory(extractDir);
    }
    if (!extractDir.mkdirs()) {
      throw new IOException("Impossible de preparer la mise a jour.");
    }

    // Extraction uses the prefix and charset that the verification succeeded with, so the same
    // entries are read both times.
    unzip(downloadedFile, extractDir, verification.getPayloadPrefix(), verification.getZipCharset(), currentExe);

    File launchTarget = resolveLaunchFile(info, currentExe, appDir, verification);
    File updateFolder = getUpdatesDirectory();
    // The script lives in the temp folder rather than the updates folder because it deletes the
    // updates folder near its end and then deletes itself.
    File script = new File(System.getProperty("java.io.tmpdir"), "apply-dgstock-zip-update-" + getCurrentPid() + ".cmd");

    // After this process exits: clear the application folder (except the update folders), copy the extracted
    // files in, retarget shortcuts to the new executable, then relaunch and delete the script itself
    List<String> lines = new ArrayList<>();
    lines.add("@echo off");
    lines.add("setlocal");
    lines.add("set \"PID=" + getCurrentPid() + "\"");
    lines.add("set \"APP_DIR=" + appDir.getAbsolutePath() + "\"");
    lines.add("set \"SOURCE_DIR=" + extractDir.getAbsolutePath() + "\"");
    lines.add("set \"UPDATES_DIR=" + updateFolder.getAbsolutePath() + "\"");
    lines.add("set \"OLD_EXE=" + currentExe.getAbsolutePath() + "\"");
    lines.add("set \"LAUNCH_EXE=" + launchTarget.getAbsolutePath() + "\"");
    lines.add(":wait");
    lines.add("tasklist /FI \"PID eq %PID%\" | findstr /R /C:\"%PID%\" >nul");
    lines.add("if %ERRORLEVEL%==0 (");
    lines.add("  timeout /t 1 /nobreak >nul");
    lines.add("  goto wait");
    lines.add(")");
    // Moves the script's working directory out of the application folder so that folder can be
    // emptied.
    lines.add("cd /d \"%TEMP%\" >nul 2>nul");
    lines.add("if not exist \"%APP_DIR%\" exit /b 1");
    lines.add("if not exist \"%SOURCE_DIR%\" exit /b 1");
    // Read-only attributes are cleared first, otherwise the rmdir and del steps below could fail
    // on such files.
    lines.add("attrib -R \"%APP_DIR%\\*\" /S /D >nul 2>nul");
    lines.add("for /F \"delims=\" %%D in ('dir /B /A:D \"%APP_DIR%\" 2^>nul') do (");
    // These two folders survive the clearing because the portable updates folder, and so the
    // staging folder, can sit inside the application folder.
    lines.add("  if /I not \"%%D\"==\".dgstock-updates\" (");
    lines.add("    if /I not \"%%D\"==\"AutoUpdate\" (");
    lines.add("      rmdir /S /Q \"%APP_DIR%\\%%D\"");
    lines.add("      if errorlevel 1 exit /b 1");
    lines.add("    )");
    lines.add("  )");
    lines.add(")");
    lines.add("for /F \"delims=\" %%F in ('dir /B /A:-D \"%APP_DIR%\" 2^>nul') do (");
    lines.add("  del /F /Q \"%APP_DIR%\\%%F\"");
    lines.add("  if errorlevel 1 exit /b 1");
    lines.add(")");
    lines.add("robocopy \"%SOURCE_DIR%\" \"%APP_DIR%\" /E /COPY:DAT /DCOPY:DAT /R:2 /W:1 /NFL /NDL /NJH /NJS /NP");
    // Robocopy exit codes below 8 report success with differing detail, so only 8 and above abort.
    lines.add("if %ERRORLEVEL% GEQ 8 exit /b 1");
    // Rewrites each .lnk on the user and common desktops and start menus whose target equals the
    // old executable path, case-insensitively, to point at the launch executable; errors on single
    // shortcuts are swallowed.
    lines.add("powershell -NoProfile -ExecutionPolicy Bypass -Command \"$old=$env:OLD_EXE; $new=$env:LAUNCH_EXE; $shell=New-Object -ComObject WScript.Shell; $roots=@([Environment]::GetFolderPath('Desktop'),[Environment]::GetFolderPath('CommonDesktopDirectory'),[Environment]::GetFolderPath('StartMenu'),[Environment]::GetFolderPath('CommonStartMenu')); foreach($root in $roots){ if(Test-Path $root){ Get-ChildItem -LiteralPath $root -Filter *.lnk -Recurse -ErrorAction SilentlyContinue | ForEach-Object { try { $lnk=$shell.CreateShortcut($_.FullName); if($lnk.TargetPath -and ([IO.Path]::GetFullPath($lnk.TargetPath) -ieq [IO.Path]::GetFullPath($old))) { $lnk.TargetPath=$new; $lnk.WorkingDirectory=Split-Path -Parent $new; $lnk.Save() } } catch {} } } }\" >nul 2>nul");
    lines.add("if exist \"%UPDATES_DIR%\" rmdir /S /Q \"%UPDATES_DIR%\" >nul 2>nul");
    // Relaunch is skipped when the chosen executable is missing after the copy.
    lines.add("if exist \"%LAUNCH_EXE%\" start \"\" \"%LAUNCH_EXE%\"");
    // %~f0 is the script's own full path.
    lines.add("del /Q \"%~f0\" >nul 2>nul");
    writeScript(script, lines);
    runScript(script);

    return new UpdateInstallPlan("zip", verification.getNewFilesCount(), verification.getModifiedFilesCount(), verification.getReportFile());
  }

  // Tries each candidate charset until the ZIP entry names can be read
  private static ZipVerificationResult verifyZipUpdate(UpdateInfo info, File zipFile, File appDir, File currentExe) throws Exception {
    // Only decoding failures move on to the next charset; any other exception, such as a hash or
    // size mismatch, propagates at once.
    Exception lastError = null;
    for (Charset charset : getZipCharsets()) {
      try {
        return verifyZipUpdate(info, zipFile, appDir, currentExe, charset);
      } catch (IllegalArgumentException ex) {
        lastError = ex;
      } catch (ZipException ex) {
        lastError = ex;
      }
    }
    // When every charset fails, the cause of the last attempt is kept both in the message and as
    // the exception cause.
    throw new IOException("Impossible de lire le ZIP de mise a jour: " + safeMessage(lastError), lastError);
  }

  /**
   * Reads each file entry under the payload prefix once, hashing it and counting its bytes, and
   * checks it against the manifest list and the installed copy. When the manifest lists files, the
   * archive must contain exactly those files: undeclared entries and missing declared files both
   * throw. With an empty list any content is accepted.
   */
  private static ZipVerificationResult verifyZipUpdate(UpdateInfo info, File zipFile, File appDir, File currentExe, Charset charset) throws Exception {
    Map<String, UpdateFileInfo> expectedFiles = buildExpectedFilesMap(info);
    Set<String> seen = new HashSet<>();
    List<FileChange> changedFiles = new ArrayList<>();
    List<String> manifestLines = new ArrayList<>();
    // Shared by every entry of this pass; entries are read one after another.
    byte[] buffer = new byte[64 * 1024];

    String payloadPrefix;
    try (ZipFile zip = new ZipFile(zipFile, ZipFile.OPEN_READ, charset)) {
      // Detected first because it decides which entries count as payload and how their names are
      // shortened.
      payloadPrefix = detectInstallPayloadPrefix(zip);

      Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        String entryName = normalizeInstallEntryPath(entry.getName(), payloadPrefix, currentExe);
        // Entries outside the prefix, the prefix folder itself and directory entries are neither
        // checked nor recorded in seen.
        if (entryName == null || entry.isDirectory()) {
          continue;
        }

        UpdateFileInfo expectedFile = expectedFiles.get(entryName);
        if (!expectedFiles.isEmpty()) {
          if (expectedFile == null) {
            throw new IOException("Fichier non declare dans la liste des fichiers attendus: " + entryName);
          }
          seen.add(entryName);
        }

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        long packageSize = 0;

        try (InputStream entryInput = new BufferedInputStream(zip.getInputStream(entry))) {
          int read;
          while ((read = entryInput.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
            packageSize += read;
          }
        }

        String packageHash = toHex(digest.digest());
        if (expectedFile != null) {
          // A negative declared size means the size is not checked.
          if (expectedFile.getSize() >= 0 && expectedFile.getSize() != packageSize) {
            throw new IOException("Taille invalide dans le ZIP pour: " + entryName);
          }
          if (expectedFile.getSha256() != null
              && !expectedFile.getSha256().trim().isEmpty()
              && !expectedFile.getSha256().equalsIgnoreCase(packageHash)) {
            throw new IOException("SHA-256 invalide dans le ZIP pour: " + entryName);
          }
        }

        // Throws when the path would resolve outside the application folder after
        // canonicalization.
        File localFile = resolveInside(appDir, entryName);
        if (!localFile.exists()) {
          changedFiles.add(new FileChange(entryName, FileChange.NEW, packageSize, -1));
          manifestLines.add(FileChange.NEW + "\t" + entryName + "\tpackage=" + packageSize + "\tlocal=absent");
        } else if (!localFile.isFile()) {
          changedFiles.add(new FileChange(entryName, FileChange.MODIFIED, packageSize, localFile.length()));
          manifestLines.add(FileChange.MODIFIED + "\t" + entryName + "\tpackage=" + packageSize + "\tlocal=directory");
        } else {
          String localHash = hashFile(localFile);
          // Files whose hash matches the installed copy are left out of both lists, which is how
          // unchanged files are excluded from the counts.
          if (!packageHash.equalsIgnoreCase(localHash)) {
            changedFiles.add(new FileChange(entryName, FileChange.MODIFIED, packageSize, localFile.length()));
            manifestLines.add(FileChange.MODIFIED + "\t" + entryName + "\tpackage=" + packageSize + "\tlocal=" + localFile.length());
          }
        }
      }
    }

    if (!expectedFiles.isEmpty()) {
      for (String expectedPath : expectedFiles.keySet()) {
        if (!seen.contains(expectedPath)) {
          throw new IOException("Fichier declare absent du ZIP: " + expectedPath);
        }
      }
    }

    // Case-insensitive path order; resolveLaunchFile relies on this order when several executables
    // changed.
    Collections.sort(changedFiles, new Comparator<FileChange>() {
      @Override
      public int compare(FileChange first, FileChange second) {
        return first.getPath().compareToIgnoreCase(second.getPath());
      }
    });
    // The report lines are sorted as plain strings, so all NOUVEAU lines come before MODIFIE
    // lines.
    Collections.sort(manifestLines);

    File reportFile = new File(getUpdatesDirectory(), "verification-dgstock-" + cleanPathPart(info.getVersion()) + ".txt");
    // The report is never empty: a fixed marker line stands in when nothing changed.
    if (manifestLines.isEmpty()) {
      manifestLines.add("AUCUN_CHANGEMENT");
    }
    writeScript(reportFile, manifestLines);
    return new ZipVerificationResult(changedFiles, reportFile, payloadPrefix, charset);
  }

  /**
   * Picks what the script starts afterwards: the manifest's launch file relative to the
   * application folder, else a changed executable with the running one's name, else the first
   * changed executable in path order, else the current executable.
   */
  private static File resolveLaunchFile(UpdateInfo info, File currentExe, File appDir, ZipVerificationResult verification) {
    if (info.getLaunchFile() != null && !info.getLaunchFile().trim().isEmpty()) {
      return new File(appDir, info.getLaunchFile());
    }

    for (FileChange fileChange : verification.getChangedFiles()) {
      String path = fileChange.getPath();
      // Compares only the last name segment, so a renamed folder still matches; e.g. bin/App.exe
      // matches a running app.exe.
      if (path.toLowerCase().endsWith(".exe") && new File(path).getName().equalsIgnoreCase(currentExe.getName())) {
        return new File(appDir, path.replace('/', File.separatorChar));
      }
    }

    for (FileChange fileChange : verification.getChangedFiles()) {
      String path = fileChange.getPath();
      if (path.toLowerCase().endsWith(".exe")) {
        return new File(appDir, path.replace('/', File.separatorChar));
      }
    }

    return currentExe;
  }

  /**
   * Lines are concatenated without separators, which suits a JSON manifest but drops the newlines
   * of any other text.
   */
  private static String readTextUrl(String url, int timeout) throws Exception {
    HttpURLConnection connection = openConnection(url, timeout);
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
      StringBuilder builder = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
      }
      return builder.toString();
    } finally {
      connection.disconnect();
    }
  }

  /**
   * The response code is read here, which sends the request, so callers receive an already
   * connected object or an IOException for status 400 and above. Redirects are followed.
   */
  private static HttpURLConnection openConnection(String url, int timeout) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setConnectTimeout(timeout);
    connection.setReadTimeout(timeout);
    connection.setInstanceFollowRedirects(true);
    connection.setRequestProperty("Accept", "application/json, application/octet-stream, */*");
    connection.setRequestProperty("User-Agent", "DGStock-Updater/" + TorlaBex.version_stock);
    int code = connection.getResponseCode();
    if (code >= 400) {
      throw new IOException("Serveur mise a jour indisponible: HTTP " + code);
    }
    return connection;
  }

  // Prefers a writable folder next to the application, otherwise falls back to LOCALAPPDATA or the temp folder
  private static File getUpdatesDirectory() {
    File portableDirectory = resolveApplicationDirectory();
    if (portableDirectory != null) {
      File portableFolder = new File(portableDirectory, ".dgstock-updates");
      if (isUsableUpdatesDirectory(portableFolder)) {
        return portableFolder;
      }
    }

    String localAppData = System.getenv("LOCALAPPDATA");
    File base = localAppData != null && !localAppData.trim().isEmpty() ? new File(localAppData) : new File(System.getProperty("java.io.tmpdir"));
    // The fallback path uses a backslash, so it only forms nested folders on Windows.
    return new File(base, "DGStock\\updates");
  }

  /**
   * Tries the last path segment of the connection's URL, then of the manifest URL, then builds a
   * name from version and type. For example, version 2.1 with type zip yields a name ending in
   * -2.1.zip, and a blank or auto type gives the extension bin.
   */
  private static String guessFileName(UpdateInfo info, HttpURLConnection connection) {
    if (connection != null) {
      String connectionName = guessFileNameFromUrl(connection.getURL());
      if (!isBlank(connectionName)) {
        return connectionName;
      }
    }

    String urlName = guessFileNameFromUrlString(info.getDownloadUrl());
    if (!isBlank(urlName)) {
      return urlName;
    }

    String packageType = resolvePackageType(info, null);
    if (packageType == null || packageType.trim().isEmpty() || "auto".equalsIgnoreCase(packageType)) {
      packageType = "bin";
    }
    return "DGStock-" + cleanPathPart(info.getVersion()) + "." + packageType;
  }

  private static String guessFileNameFromUrlString(String url) {
    try {
      return guessFileNameFromUrl(new URL(url));
    } catch (Exception ignored) {
      return "";
    }
  }

  private static String guessFileNameFromUrl(URL url) {
    if (url == null) {
      return "";
    }
    try {
      String path = url.getPath();
      String name = new File(path).getName();
      // Percent escapes are decoded, so /files/My%20Setup.exe yields My Setup.exe.
      return isBlank(name) ? "" : URLDecoder.decode(name, "UTF-8");
    } catch (Exception ignored) {
      return "";
    }
  }

  /**
   * The downloaded file may be null, as when guessFileName calls this before any file exists; the
   * extension checks then fall through to the URL. The URL test looks at the raw string end, so a
   * trailing query such as ?v=2 defeats it.
   */
  private static String resolvePackageType(UpdateInfo info, File downloadedFile) {
    String packageType = info == null ? "" : info.getPackageType();
    // A declared exe or zip is returned with its original case, hence the case-insensitive
    // comparisons by the callers.
    if ("exe".equalsIgnoreCase(packageType) || "zip".equalsIgnoreCase(packageType)) {
      return packageType;
    }

    String fileName = downloadedFile == null ? "" : downloadedFile.getName().toLowerCase();
    if (fileName.endsWith(".zip")) {
      return "zip";
    }
    if (fileName.endsWith(".exe")) {
      return "exe";
    }
    if (fileName.endsWith(".rar")) {
      return "rar";
    }

    String url = info == null ? "" : info.getDownloadUrl().toLowerCase();
    if (url.endsWith(".zip")) {
      return "zip";
    }
    if (url.endsWith(".exe")) {
      return "exe";
    }
    if (url.endsWith(".rar")) {
      return "rar";
    }
    return isBlank(packageType) ? "auto" : packageType;
  }

  private static boolean isInstallablePackageType(String packageType) {
    return "exe".equalsIgnoreCase(packageType) || "zip".equalsIgnoreCase(packageType);
  }

  /**
   * Compares dot-separated numeric parts, padding the shorter version with zeros, and only on a
   * full tie falls back to string order. For example 1.2.10 against 1.2.9 returns 1, while 1.2
   * against 1.2.0 ties numerically and the string order then ranks 1.2 lower.
   */
  private static int compareVersions(String remote, String local) {
    String[] remoteParts = normalizeVersion(remote).split("\\.");
    String[] localParts = normalizeVersion(local).split("\\.");
    int max = Math.max(remoteParts.length, localParts.length);
    for (int i = 0; i < max; i++) {
      int remoteValue = i < remoteParts.length ? parseVersionPart(remoteParts[i]) : 0;
      int localValue = i < localParts.length ? parseVersionPart(localParts[i]) : 0;
      if (remoteValue != localValue) {
        return remoteValue - localValue;
      }
    }
    return normalizeVersion(remote).compareTo(normalizeVersion(local));
  }

  private static String normalizeVersion(String version) {
    // Dashes and underscores become separators, so 2.0-beta splits into 2, 0 and beta, and beta
    // counts as 0.
    return version == null ? "" : version.trim().replace('-', '.').replace('_', '.');
  }

  // Reads the leading digits of a version part, ignoring any suffix
  private static int parseVersionPart(String value) {
    // For example 10rc gives 10, and rc1 gives 0 because its digits are not leading.
    if (value == null || value.isEmpty()) {
      return 0;
    }
    StringBuilder digits = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      if (ch < '0' || ch > '9') {
        break;
      }
      digits.append(ch);
    }
    if (digits.length() == 0) {
      return 0;
    }
    try {
      return Integer.parseInt(digits.toString());
    } catch (NumberFormatException ex) {
      return 0;
    }
  }

  private static String toHex(byte[] bytes) {
    StringBuilder builder = new StringBuilder(bytes.length * 2);
    for (byte value : bytes) {
      // Masking with 0xff stops negative bytes from sign-extending; e.g. byte -1 becomes ff, and
      // %02x pads small values such as 0x0a to 0a.
      builder.append(String.format("%02x", value & 0xff));
    }
    return builder.toString();
  }

  /**
   * Extracts only the entries under the payload prefix, with the prefix stripped, so the staging
   * folder mirrors the layout expected in the application folder.
   */
  private static void unzip(File zipFile, File targetDir, String payloadPrefix, Charset charset, File currentExe) throws IOException {
    // The trailing separator makes the containment test exact, so a sibling folder whose name
    // merely starts with the target's name is rejected.
    String targetCanonicalPath = targetDir.getCanonicalPath() + File.separator;
    byte[] buffer = new byte[64 * 1024];

    try (ZipFile zip = new ZipFile(zipFile, ZipFile.OPEN_READ, charset)) {
      Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        String entryName = normalizeInstallEntryPath(entry.getName(), payloadPrefix, currentExe);
        if (entryName == null) {
          continue;
        }

        File outputFile = new File(targetDir, entryName.replace('/', File.separatorChar));
        String outputPath = outputFile.getCanonicalPath();
        // The check runs on the canonical path, so it also catches paths that escape through links
        // or other resolution.
        if (!outputPath.startsWith(targetCanonicalPath)) {
          throw new IOException("Archive de mise a jour invalide.");
        }

        if (entry.isDirectory()) {
          if (!outputFile.exists() && !outputFile.mkdirs()) {
            throw new IOException("Impossible de creer le dossier: " + outputFile);
          }
          continue;
        }

        File parent = outputFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
          throw new IOException("Impossible de creer le dossier: " + parent);
        }

        try (InputStream inputStream = new BufferedInputStream(zip.getInputStream(entry));
             BufferedOutputStream outputStream = new BufferedOutputStream(new java.io.FileOutputStream(outputFile))) {
          int read;
          while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
          }
        }
      }
    }
  }

  /**
   * Candidate charsets in trial order, UTF-8 first and the platform default last; names that
   * resolve to the same charset are added only once.
   */
  private static List<Charset> getZipCharsets() {
    List<Charset> charsets = new ArrayList<>();
    Set<String> names = new HashSet<>();
    addZipCharset(charsets, names, StandardCharsets.UTF_8.name());
    addZipCharset(charsets, names, "Cp437");
    addZipCharset(charsets, names, "IBM437");
    addZipCharset(charsets, names, "Cp850");
    addZipCharset(charsets, names, "IBM850");
    addZipCharset(charsets, names, "windows-1252");
    addZipCharset(charsets, names, Charset.defaultCharset().name());
    return charsets;
  }

  /**
   * Deduplicates on the canonical charset name, so aliases such as Cp437 and IBM437 yield one
   * entry; names the runtime does not support are skipped silently.
   */
  private static void addZipCharset(List<Charset> charsets, Set<String> names, String name) {
    try {
      Charset charset = Charset.forName(name);
      if (names.add(charset.name())) {
        charsets.add(charset);
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Decides which part of the archive is the install payload: a folder named logiciel is
   * preferred, then a single top-level folder that looks like an application root; an empty result
   * means the whole archive.
   */
  private static String detectInstallPayloadPrefix(ZipFile zip) throws IOException {
    List<String> entryNames = new ArrayList<>();
    Enumeration<? extends ZipEntry> entries = zip.entries();
    while (entries.hasMoreElements()) {
      ZipEntry entry = entries.nextElement();
      if (!entry.isDirectory()) {
        // normalizeEntryPath throws on empty or escaping names, so one bad entry aborts detection
        // with an IOException, which the charset loop does not retry.
        entryNames.add(normalizeEntryPath(entry.getName()));
      }
    }

    String logicielPrefix = findLogicielPayloadPrefix(entryNames);
    if (!isBlank(logicielPrefix)) {
      return logicielPrefix;
    }

    String singleRootPrefix = findSingleRootPayloadPrefix(entryNames);
    return isBlank(singleRootPrefix) ? "" : singleRootPrefix;
  }

  /**
   * For each file, only the first logiciel folder on its path counts, and the prefix reaches up to
   * that folder. For example Release/Logiciel/app.exe gives Release/Logiciel/, counted as holding
   * an executable when the file name matches the application markers.
   */
  private static String findLogicielPayloadPrefix(List<String> entryNames) {
    Map<String, Integer> prefixCount = new HashMap<>();
    Map<String, Integer> prefixExeCount = new HashMap<>();

    for (String entryName : entryNames) {
      String[] parts = entryName.split("/");
      StringBuilder prefix = new StringBuilder();
      // The last part is the file name, so a file named logiciel is not treated as a folder.
      for (int i = 0; i < parts.length - 1; i++) {
        prefix.append(parts[i]).append('/');
        if ("logiciel".equalsIgnoreCase(parts[i])) {
          String currentPrefix = prefix.toString();
          incrementCount(prefixCount, currentPrefix);

          String relative = entryName.substring(currentPrefix.length());
          if (isTopLevelDGStockExecutable(relative)) {
            incrementCount(prefixExeCount, currentPrefix);
          }
          break;
        }
      }
    }

    return chooseBestPayloadPrefix(prefixCount, prefixExeCount);
  }

  /**
   * Needs every file to sit under one shared top-level folder, compared without case, and that
   * folder to contain the application executable directly or a Fichier or lib subfolder. One file
   * at the archive root yields an empty prefix.
   */
  private static String findSingleRootPayloadPrefix(List<String> entryNames) {
    String rootName = null;
    for (String entryName : entryNames) {
      int slash = entryName.indexOf('/');
      if (slash <= 0) {
        return "";
      }
      String currentRoot = entryName.substring(0, slash);
      if (rootName == null) {
        rootName = currentRoot;
      } else if (!rootName.equalsIgnoreCase(currentRoot)) {
        return "";
      }
    }

    if (rootName == null) {
      return "";
    }

    String rootPrefix = rootName + "/";
    for (String entryName : entryNames) {
      if (!startsWithIgnoreCase(entryName, rootPrefix)) {
        continue;
      }
      String relative = entryName.substring(rootPrefix.length());
      if (isTopLevelDGStockExecutable(relative)
          || startsWithPathSegment(relative, "Fichier")
          || startsWithPathSegment(relative, "lib")) {
        return rootPrefix;
      }
    }

    return "";
  }

  // Prefers a prefix holding a DG-STOCK executable, then the one with the most files
  private static String chooseBestPayloadPrefix(Map<String, Integer> prefixCount, Map<String, Integer> prefixExeCount) {
    // The first prefix visited always takes the slot, so with equal flags and counts the winner
    // depends on HashMap iteration order.
    String bestPrefix = "";
    int bestCount = -1;
    boolean bestHasExe = false;

    for (Map.Entry<String, Integer> entry : prefixCount.entrySet()) {
      String prefix = entry.getKey();
      int count = entry.getValue();
      boolean hasExe = prefixExeCount.containsKey(prefix) && prefixExeCount.get(prefix) > 0;

      // For example, A/logiciel/ with five files and no executable loses to B/logiciel/ with two
      // files and an executable.
      if (bestPrefix.isEmpty()
          || (hasExe && !bestHasExe)
          || ((hasExe == bestHasExe) && count > bestCount)) {
        bestPrefix = prefix;
        bestCount = count;
        bestHasExe = hasExe;
      }
    }

    return bestPrefix;
  }

  private static void incrementCount(Map<String, Integer> counts, String key) {
    Integer value = counts.get(key);
    counts.put(key, value == null ? 1 : value + 1);
  }

  /**
   * Returns null for entries outside the prefix and for the prefix folder itself, whose remainder
   * is empty; the prefix is matched without case, but the remainder keeps its case.
   */
  private static String normalizeInstallEntryPath(String entryName, String payloadPrefix, File currentExe) throws IOException {
    String entryPath = normalizeEntryPath(entryName);
    String prefix = payloadPrefix == null ? "" : payloadPrefix;

    if (!prefix.isEmpty()) {
      if (!startsWithIgnoreCase(entryPath, prefix)) {
        return null;
      }
      entryPath = entryPath.substring(prefix.length());
    }

    if (entryPath.isEmpty()) {
      return null;
    }

    return entryPath;
  }

  /**
   * True only for a file directly in the given folder, ending in .exe, whose name carries one of
   * the markers tested by isDGStockExecutableName.
   */
  private static boolean isTopLevelDGStockExecutable(String relativePath) {
    return relativePath != null
        && relativePath.indexOf('/') < 0
        && relativePath.toLowerCase().endsWith(".exe")
        && isDGStockExecutableName(relativePath);
  }

  private static boolean isDGStockExecutableName(String fileNameOrPath) {
    if (fileNameOrPath == null) {
      return false;
    }
    String lower = fileNameOrPath.toLowerCase();
    return lower.contains("dg-stock") || lower.contains("dgstock");
  }

  /**
   * Needs at least one character after the segment and a slash right after it: lib/x.jar matches
   * lib, while lib alone and library/x do not.
   */
  private static boolean startsWithPathSegment(String path, String segment) {
    return path != null
        && path.length() > segment.length()
        && path.regionMatches(true, 0, segment, 0, segment.length())
        && path.charAt(segment.length()) == '/';
  }

  private static boolean startsWithIgnoreCase(String value, String prefix) {
    return value != null
        && prefix != null
        && value.length() >= prefix.length()
        && value.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  private static String safeMessage(Exception ex) {
    if (ex == null || ex.getMessage() == null || ex.getMessage().trim().isEmpty()) {
      return "format invalide";
    }
    return ex.getMessage();
  }

  /**
   * Keys are normalized like archive entries, so a manifest path written as \lib\a.jar matches the
   * entry lib/a.jar. A duplicate path keeps the later record, and lookups are case-sensitive.
   */
  private static Map<String, UpdateFileInfo> buildExpectedFilesMap(UpdateInfo info) throws IOException {
    Map<String, UpdateFileInfo> expectedFiles = new HashMap<>();
    for (UpdateFileInfo fileInfo : info.getFiles()) {
      String path = normalizeEntryPath(fileInfo.getPath());
      expectedFiles.put(path, fileInfo);
    }
    return expectedFiles;
  }

  // Rejects absolute, drive-qualified and parent-relative paths
  private static String normalizeEntryPath(String path) throws IOException {
    if (path == null || path.trim().isEmpty()) {
      throw new IOException("Chemin vide dans le ZIP.");
    }
    // Backslashes become slashes and leading slashes are stripped, so \lib\a.jar becomes
    // lib/a.jar.
    String normalized = path.replace('\\', '/').trim();
    while (normalized.startsWith("/")) {
      normalized = normalized.substring(1);
    }
    // Any colon is refused, which covers drive letters such as C:/x, and a .. segment in any
    // position is refused too, e.g. a/../b.
    if (normalized.contains(":")
        || normalized.equals("..")
        || normalized.startsWith("../")
        || normalized.contains("/../")
        || normalized.endsWith("/..")) {
      throw new IOException("Chemin invalide dans le ZIP: " + path);
    }
    return normalized;
  }

  /**
   * Guards against relative paths that land outside the base after canonicalization; the trailing
   * separator keeps C:\App2\x from passing for base C:\App.
   */
  private static File resolveInside(File baseDir, String relativePath) throws IOException {
    File result = new File(baseDir, relativePath.replace('/', File.separatorChar));
    String basePath = baseDir.getCanonicalPath() + File.separator;
    String resultPath = result.getCanonicalPath();
    if (!resultPath.startsWith(basePath)) {
      throw new IOException("Chemin de mise a jour hors dossier application: " + relativePath);
    }
    return result;
  }

  private static String hashFile(File file) throws Exception {
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    byte[] buffer = new byte[64 * 1024];
    try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
      int read;
      while ((read = inputStream.read(buffer)) != -1) {
        digest.update(buffer, 0, read);
      }
    }
    return toHex(digest.digest());
  }

  private static String toWindowsPath(String relativePath) {
    return relativePath.replace('/', '\\');
  }

  private static String getWindowsDirectory(String relativePath) {
    int slash = relativePath.lastIndexOf('\\');
    return slash < 0 ? "" : relativePath.substring(0, slash);
  }

  /**
   * Used for the reports and the batch scripts alike; newLine writes the platform line separator.
   */
  private static void writeScript(File script, List<String> lines) throws IOException {
    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new java.io.FileOutputStream(script), StandardCharsets.UTF_8))) {
      for (String line : lines) {
        writer.write(line);
        writer.newLine();
      }
    }
  }

  private static void runScript(File script) throws IOException {
    // start treats the first quoted argument as the window title, hence the empty string. The
    // process is not waited for, so the method returns once cmd has launched the minimized script.
    new ProcessBuilder("cmd.exe", "/c", "start", "", "/min", script.getAbsolutePath()).start();
  }

  // The runtime name has the form "pid@host"
  private static String getCurrentPid() {
    String value = ManagementFactory.getRuntimeMXBean().getName();
    int index = value.indexOf('@');
    // For example 1234@host gives 1234; without an @ the whole name is returned.
    return index > 0 ? value.substring(0, index) : value;
  }

  private static void addCandidate(List<File> candidates, String path) {
    if (path == null || path.trim().isEmpty()) {
      return;
    }
    candidates.add(new File(path.trim()));
  }

  /**
   * Takes the first token of the launch command: a quoted token up to its closing quote, else up
   * to the first space. For example "C:\My App\x.exe" --flag yields C:\My App\x.exe.
   */
  private static void addCandidateFromCommand(List<File> candidates, String command) {
    if (command == null || command.trim().isEmpty()) {
      return;
    }
    String first = command.trim();
    if (first.startsWith("\"")) {
      int end = first.indexOf('"', 1);
      // Without a closing quote the string is kept whole, opening quote included.
      if (end > 1) {
        first = first.substring(1, end);
      }
    } else {
      int space = first.indexOf(' ');
      if (space > 0) {
        first = first.substring(0, space);
      }
    }
    addCandidate(candidates, first);
  }

  private static void addClasspathCandidates(List<File> candidates) {
    String classpath = System.getProperty("java.class.path");
    if (classpath == null || classpath.trim().isEmpty()) {
      return;
    }
    // Each entry becomes a candidate; usually jars or folders, which the .exe filter later drops.
    String[] entries = classpath.split(File.pathSeparator);
    for (String entry : entries) {
      addCandidate(candidates, entry);
    }
  }

  private static void addCodeSourceCandidate(List<File> candidates) {
    try {
      // Location of the jar or class folder holding the main class; any failure just adds no
      // candidate.
      URI uri = TorlaBex.class.getProtectionDomain().getCodeSource().getLocation().toURI();
      candidates.add(new File(uri));
    } catch (Exception ignored) {
    }
  }

  /**
   * Falls back from the executable's folder to the code source (the jar's folder or the class
   * folder itself) and finally to the working directory, so it never returns null.
   */
  private static File resolveApplicationDirectory() {
    File mainExe = resolveApplicationExecutable();
    if (mainExe != null && mainExe.getParentFile() != null) {
      return mainExe.getParentFile();
    }

    try {
      URI uri = TorlaBex.class.getProtectionDomain().getCodeSource().getLocation().toURI();
      File source = new File(uri);
      if (source.isFile() && source.getParentFile() != null) {
        return source.getParentFile();
      }
      if (source.isDirectory()) {
        return source;
      }
    } catch (Exception ignored) {
    }

    return new File(System.getProperty("user.dir"));
  }

  private static boolean isUsableUpdatesDirectory(File folder) {
    if (folder == null) {
      return false;
    }
    try {
      if (!folder.exists() && !folder.mkdirs()) {
        return false;
      }
      if (!folder.isDirectory() || !folder.canWrite()) {
        return false;
      }
      // A real file is created and deleted, since the canWrite flag alone may not show whether
      // writing succeeds; a failed delete counts as unusable.
      File probe = File.createTempFile("write-test", ".tmp", folder);
      return probe.delete();
    } catch (Exception ex) {
      return false;
    }
  }

  // Returns the most recently modified DG-STOCK executable in the working directory
  private static File findDGStockExeInWorkingDirectory() {
    File current = new File(System.getProperty("user.dir"));
    // listFiles returns null when the folder cannot be listed, handled right below.
    File[] files = current.listFiles(new java.io.FileFilter() {
      @Override
      public boolean accept(File file) {
        String name = file.getName().toLowerCase();
        return name.endsWith(".exe") && (name.contains("dg-stock") || name.contains("dgstock"));
      }
    });
    if (files == null || files.length == 0) {
      return null;
    }
    List<File> list = new ArrayList<>();
    Collections.addAll(list, files);
    Collections.sort(list, new Comparator<File>() {
      @Override
      public int compare(File first, File second) {
        // Arguments are swapped to sort newest first.
        return Long.compare(second.lastModified(), first.lastModified());
      }
    });
    return list.get(0);
  }

  private static File normalize(File file) {
    if (file == null) {
      return null;
    }
    try {
      // Canonical form resolves links and case so the .exe test sees the real file; on failure the
      // absolute path is used as is.
      return file.getCanonicalFile();
    } catch (IOException ignored) {
      return file.getAbsoluteFile();
    }
  }

  /**
   * Recursive delete that stops at the first failure and throws, which can leave the tree partly
   * removed.
   */
  private static void deleteDirectory(File root) throws IOException {
    if (root == null || !root.exists()) {
      return;
    }
    File[] children = root.listFiles();
    if (children != null) {
      for (File child : children) {
        if (child.isDirectory()) {
          deleteDirectory(child);
        } else if (!child.delete()) {
          throw new IOException("Impossible de supprimer: " + child);
        }
      }
    }
    if (!root.delete()) {
      throw new IOException("Impossible de supprimer: " + root);
    }
  }

  private static String cleanPathPart(String value) {
    if (value == null || value.trim().isEmpty()) {
      return "latest";
    }
    // Every character outside letters, digits, dot, underscore and dash becomes an underscore;
    // e.g. 1.4 beta/2 gives 1.4_beta_2.
    return value.replaceAll("[^A-Za-z0-9._-]", "_");
  }
}
