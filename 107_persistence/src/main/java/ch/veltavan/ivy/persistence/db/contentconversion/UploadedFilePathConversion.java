/*
 * Rewrites each stored upload path in IWA_UploadedFile so it is relative to its application's file
 * area instead of absolute. doConversion first loads every application row into ApplicationBean
 * objects, each of which precomputes its absolute upload prefix. It then streams every upload row
 * through convertFilePath, which looks for the first application whose prefix starts the path. On
 * a match it updates the row's path and application id. Rows that match no application, or fail
 * for any reason, are collected in failedConversions and reported in one warning at the end.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Migrates all the uploaded file paths in table 'IWA_UploadedFile' so that they no longer contain
 * the application file area prefix [application_file_directory]/files/application/
 */
public class UploadedFilePathConversion extends AbstractDatabaseContentConversion
{
  private static final Logger LOGGER = Logger.getLogger(UploadedFilePathConversion.class);
  /**
   * Content version this conversion brings the UploadedFile table to; handed to the base class and
   * returned by getVersion.
   */
  private static final int LATEST_VERSION = 1;
  private static final String UPLOAD_TABLE = "UploadedFile";

  static final String FULL_APP_TABLE = "IWA_Application";
  static final String FULL_UPLOAD_TABLE = "IWA_UploadedFile";
  static final String FILE_ID_COL = "FileId";
  static final String FILE_PATH_COL = "FilePath";
  static final String APPLICATION_ID_COL = "ApplicationId";
  static final String NAME_COL = "Name";
  static final String APP_FILEDIR_COL = "FileDirectory";
  /**
   * Fixed part appended to an application's file directory to form the prefix that is stripped
   * from each path.
   */
  static final String APPLICATION_FILE_AREA_DIRECTORY_PART = "files/application/";

  /**
   * Collects one line per unconverted row for the whole run; it is only logged, never thrown, so
   * the conversion still completes.
   */
  private StringBuilder failedConversions = new StringBuilder();

  public UploadedFilePathConversion(DatabasePersistencyService databasePersistencyService)
  {
    super(databasePersistencyService, UPLOAD_TABLE, LATEST_VERSION);
  }

  @Override
  protected void doConversion(IPersistentTransaction transaction, IDatabaseConnection connection) throws Exception
  {
    // Applications are loaded once up front so the per-row converter only compares strings and
    // does not query the application table again.
    List<ApplicationBean> allApps = loadAllApplications(connection);
    String sql = new StringBuilder()
            .append("SELECT ").append(quote(FILE_ID_COL))
            .append(", ").append(quote(FILE_PATH_COL))
            .append(" FROM ").append(quote(FULL_UPLOAD_TABLE))
            .toString();
    // The converter reads the id and path of the current upload row and delegates to
    // convertFilePath with the preloaded application list.
    Converter converter = (con, rs) -> convertFilePath(con, allApps, rs.getLong(FILE_ID_COL), rs.getString(FILE_PATH_COL));
    convertWithLog(connection, sql, converter, "file paths");

    // An empty builder means every row matched some application and was stored.
    if (failedConversions.length() > 0)
    {
      LOGGER.warn(new StringBuilder()
              .append("Could NOT convert all file paths. The following files could NOT be converted:\n")
              .append(failedConversions.toString())
              .toString());
    }
  }

  private void convertFilePath(Connection connection, List<ApplicationBean> allApps, long fileId, String filePath)
  {
    try
    {
      API.checkParameterNotNull(filePath, "filePath");
      // Backslashes are normalised to slashes so Windows-style paths compare against the
      // slash-only prefixes built in ApplicationBean.
      final String pathToTest = StringUtils.replace(filePath, "\\", "/");
      // The first application whose prefix matches wins, so iteration order decides if prefixes
      // overlap; no match leaves the row as a failure.
      for (ApplicationBean app : allApps)
      {
        if (pathToTest.startsWith(app.uploadFileDir))
        {
          // The prefix is cut off, e.g. prefix "/srv/demo/files/application/" and path
          // "\srv\demo\files\application\docs\a.pdf" become "docs/a.pdf".
          String newPath = StringUtils.replace(pathToTest.substring(app.uploadFileDir.length()), "\\", "/");
          storeConvertedPath(connection, app, fileId, newPath);
          // Returning here skips the failure entry below, which is reached both when no prefix
          // matched and when an exception was caught.
          return;
        }
      }
    }
    catch (Exception ex)
    {
      // nothing to do. just go to end of method and log a failed conversion.
    }
    failedConversions
        .append("\tID = ").append(fileId)
        .append(", path = ").append(filePath)
        .append("\n");
  }

  /**
   * Writes the stripped path and also reassigns the row to the matching application's id.
   */
  private void storeConvertedPath(Connection connection, ApplicationBean app, long fileId, final String filePath) throws SQLException
  {
    final String sql =
            new StringBuilder()
            .append("UPDATE ").append(quote(FULL_UPLOAD_TABLE))
            .append(" SET ").append(quote(APPLICATION_ID_COL)).append(" = ?, ").append(quote(FILE_PATH_COL)).append(" = ?")
            .append(" WHERE ").append(quote(FILE_ID_COL)).append(" = ?")
            .toString();
    try (PreparedStatement preparedStatement =  connection.prepareStatement(sql))
    {
      preparedStatement.setLong(1, app.appId);
      preparedStatement.setString(2, filePath);
      preparedStatement.setLong(3, fileId);
      preparedStatement.execute();
      // Each row is committed on its own, so rows already converted stay stored even if a later
      // row fails.
      connection.commit();
    }
  }

  /**
   * Reads id, name and file directory of every application; an empty table yields an empty list,
   * and every upload row then ends up as a failure.
   */
  private List<ApplicationBean> loadAllApplications(IDatabaseConnection connection) throws Exception
  {
    List<ApplicationBean> allApps = new ArrayList<>();
    String sql = new StringBuilder()
            .append("SELECT ").append(quote(APPLICATION_ID_COL))
            .append(", ").append(quote(NAME_COL))
            .append(", ").append(quote(APP_FILEDIR_COL))
            .append(" FROM ").append(quote(FULL_APP_TABLE))
            .toString();
    try (PreparedStatement preparedStatement = connection.getConnection().prepareStatement(sql);
            ResultSet rs = preparedStatement.executeQuery())
    {
      while (rs.next())
      {
        Long appId = rs.getLong(APPLICATION_ID_COL);
        String appName = rs.getString(NAME_COL);
        String appFileDir = rs.getString(APP_FILEDIR_COL);
        ApplicationBean appBean = new ApplicationBean(appId, appName, appFileDir);
        allApps.add(appBean);
      }
    }
    return allApps;
  }

  /**
   * Holds one application row plus its derived upload prefix; uploadFileDir is computed once in
   * the constructor.
   */
  static class ApplicationBean
  {
    final Long appId;
    final String appName;
    final String appFileDir;
    final String uploadFileDir;

    ApplicationBean(long appId, String appName, String appFileDir)
    {
      this.appId = appId;
      this.appName = appName;
      this.appFileDir = appFileDir;
      // The prefix is normalised to slashes to match the normalised paths in convertFilePath.
      this.uploadFileDir = StringUtils.replace(getFileArea(), "\\", "/");
    }

    /**
     * Result always ends in "/files/application/", e.g. "/srv/demo" gives
     * "/srv/demo/files/application/".
     */
    private String getFileArea()
    {
      // File Area: [appFileDirectory]/files/application/
      return new StringBuilder()
              .append(this.getAppFileDirectory())
              .append("/")
              .append(APPLICATION_FILE_AREA_DIRECTORY_PART)
              .toString();
    }

    /**
     * Resolves the application file directory as an absolute path;
     * system provided applications are located below 'system/'.
     */
    private String getAppFileDirectory()
    {
      String fileDir = appFileDir;
      // A null directory becomes an empty string, which later resolves to the working directory.
      fileDir = Objects.toString(fileDir, "");
      if (isSystemProvided())
      {
        // E.g. "applications/demo" becomes "system/applications/demo" before being made absolute.
        fileDir = "system/" + fileDir;
      }
      Path fileDirPath = Paths.get(fileDir);
      // Relative directories are resolved against the process working directory; a leading slash
      // is kept as is even where the platform does not treat it as absolute.
      if (!fileDirPath.isAbsolute() && !fileDir.startsWith("/"))
      {
        return fileDirPath.toAbsolutePath().toString();
      }
      return fileDir;
    }

    private boolean isSystemProvided()
    {
      // Tests the raw column value, case-insensitively, so "Applications/x" also counts as system
      // provided.
      return StringUtils.startsWithIgnoreCase(appFileDir, "applications");
    }

  }

  @Override
  public int getVersion()
  {
    return LATEST_VERSION;
  }

  @Override
  public String getSystemPropertyName()
  {
    // Property under which the reached content version of the UploadedFile table is recorded.
    return "Internal.TableContentVersion.UploadedFile";
  }

}
