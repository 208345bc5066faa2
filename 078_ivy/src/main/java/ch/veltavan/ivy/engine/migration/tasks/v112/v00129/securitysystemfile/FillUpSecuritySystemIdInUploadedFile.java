/*
 * Sets IWA_UploadedFile.SecuritySystemId from the security system of each file's application, as
 * migration task 129. execute reads every application's id and security system id into memory. It
 * then runs one UPDATE per application, matching files by ApplicationId. Finally,
 * moveFilesToDefaultSecuritySystem gives security system id 1 to every file that still has none.
 */
package ch.veltavan.ivy.engine.migration.tasks.v112.v00129.securitysystemfile;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class FillUpSecuritySystemIdInUploadedFile implements MigrationTask {

  @Override
  public String name() {
    return "Fill up security system id in IWA_UploadedFile";
  }

  @Override
  public String description() {
    return "Fill up column <code>IWA_UploadedFile.SecuritySystemId</code>. This <code>SecuritySystemId</code> "
            + "is determined by the column <code>IWA_UploadedFile.ApplicationId</code>.";
  }

  @Override
  public void run(MigrationContext ctx) {
    new Converter(ctx).execute();
  }

  @Override
  public int version() {
    return 129;
  }

  private static final class Converter {
    private final MigrationContext ctx;

    /**
     * One application's id paired with the id of its security system.
     */
    private record AppData(long appId, long securitySystemId) {}

    private Converter(MigrationContext ctx) {
      this.ctx = ctx;
    }

    private void execute() {
      // All rows are collected first, so the SELECT's statement and result set are closed before
      // any UPDATE runs.
      var appDatas = new ArrayList<AppData>();

      var query = "SELECT ApplicationId, SecuritySystemId FROM IWA_Application";
      ctx.log().info(query);
      try (Statement statement = ctx.db().createStatement()) {
        try (ResultSet resultSet = statement.executeQuery(query)) {
          while(resultSet.next()) {
            var appId = resultSet.getLong("ApplicationId");
            var securitySystemId = resultSet.getLong("SecuritySystemId");
            appDatas.add(new AppData(appId, securitySystemId));
          }
        }
      }
      catch (SQLException ex) {
        throw new RuntimeException(ex);
      }

      ctx.log().info("Found " + appDatas.size() + " applications in table IWA_Application");

      // Runs one UPDATE per application; for example, three applications give three updates
      // followed by the fallback update.
      for (AppData appData : appDatas) {
        update(appData);
      }

      // Files left with a null SecuritySystemId get id 1 here, for example those whose
      // ApplicationId is null or matches no application.
      moveFilesToDefaultSecuritySystem();
    }

    private void update(AppData appData) {
      // Overwrites every file of the application, whatever SecuritySystemId it held before.
      var query = "UPDATE IWA_UploadedFile SET SecuritySystemId = ? WHERE ApplicationId = ?";
      try (var update = ctx.db().prepareStatement(query)) {
        update.setLong(1, appData.securitySystemId());
        update.setLong(2, appData.appId());

        ctx.log().info(query
                + " [SecuritySystemId=" + appData.securitySystemId()
                + ", ApplicationId=" + appData.appId() + "]");

        // executeUpdate returns the number of rows changed, which is zero for an application
        // without files.
        var result = update.executeUpdate();
        ctx.log().info("Updated " + result + " files in IWA_UploadedFile");
      }
      catch (SQLException ex) {
        throw new RuntimeException(ex);
      }
    }

    private void moveFilesToDefaultSecuritySystem() {
      // Touches only rows still null after the per-application updates.
      var query = "UPDATE IWA_UploadedFile SET SecuritySystemId = 1 WHERE SecuritySystemId IS NULL";
      try (var update = ctx.db().prepareStatement(query)) {
        ctx.log().info(query);

        var result = update.executeUpdate();
        ctx.log().info("Updated " + result + " files in IWA_UploadedFile");
      }
      catch (SQLException ex) {
        throw new RuntimeException(ex);
      }
    }

  }


}
