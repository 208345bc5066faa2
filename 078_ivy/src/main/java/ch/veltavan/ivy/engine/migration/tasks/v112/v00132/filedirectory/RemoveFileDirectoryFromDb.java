/*
 * Moves each application's folder from the directory stored in IWA_Application.FileDirectory into
 * the configured application directory, under a subfolder named after the application. The
 * converter reads every application row once, ordered by id and without the system application,
 * and then handles the applications one at a time. The target root comes from the config writer
 * and is read when the converter is built. Applications are logged and left in place if they have
 * no directory, their directory is missing, they are already at the target, or the target already
 * exists. The database rows are only read here.
 */
package ch.veltavan.ivy.engine.migration.tasks.v112.v00132.filedirectory;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RemoveFileDirectoryFromDb implements MigrationTask
{
  @Override
  public String name()
  {
    return "Preparing to remove IWA_Application.FileDirectory";
  }

  @Override
  public String description()
  {
    return """
      Before Axon Ivy 8 it was possible to specify path of an application which is stored in <code>IWA_Application.FileDirectory</code>.
      If this path is still defined in the system database for an application, it has the highest priority.
      Now the application with such a path is moved to the location specified as <code>Data.AppDirectory</code>
      in the <code>ivy.yaml</code>.
      """;
  }

  @Override
  public void run(MigrationContext ctx)
  {
    new Converter(ctx).run();
  }

  private static final class Converter
  {
    private final MigrationContext ctx;
    private final Path appDir;

    private Converter(MigrationContext ctx)
    {
      this.ctx = ctx;
      this.appDir = ctx.configWriter().appDir();
    }

    private void run()
    {
      List<App> apps = apps();
      for (var app : apps)
      {
        convert(app);
      }
    }

    private List<App> apps()
    {
      var apps = new ArrayList<App>();
      try (var stmt = ctx.db().createStatement())
      {
        var query = "SELECT ApplicationId, Name, FileDirectory FROM IWA_Application ORDER BY ApplicationId";
        ctx.log().info(query);
        try (var resultSet = stmt.executeQuery(query))
        {
          while (resultSet.next())
          {
            var id = resultSet.getLong("ApplicationId");
            var name = resultSet.getString("Name");
            var fileDirectory = resultSet.getString("FileDirectory");
            var app = new App(id, name, fileDirectory);
            // The system application, matched in any letter case, is never moved, so it is left
            // out of the list.
            if ("system".equalsIgnoreCase(name))
            {
              continue;
            }
            apps.add(app);
          }
        }
      }
      catch (SQLException ex)
      {
        // The whole list is built before anything is moved, so a database error here stops the
        // task before any directory changes.
        throw new RuntimeException(ex);
      }
      ctx.log().info("Found the following apps " + apps);
      return apps;
    }

    private void convert(App app)
    {
      if (app.fileDirectory == null || app.fileDirectory.isBlank())
      {
        ctx.log().skip("FileDirectory of "+app+" is empty. Nothing to move.");
        return;
      }
      var oldAppDir = Path.of(app.fileDirectory);
      if (!Files.exists(oldAppDir))
      {
        ctx.log().skip("FileDirectory of "+app+" is "+oldAppDir+" but does not exist. Nothing to move.");
        return;
      }
      var newAppDir = appDir.resolve(app.name);
      // Path.equals compares the two paths as written and does not look at the file system. It
      // only matches a stored path that is spelled exactly like the target.
      if (newAppDir.equals(oldAppDir))
      {
        ctx.log().skip("No need to move "+app+" to "+newAppDir+" because it is already located there.");
        return;
      }
      // Files.move without options fails when the target already exists. This case is therefore
      // reported in the summary instead of throwing.
      if (Files.exists(newAppDir))
      {
        ctx.log().summary("Can't move "+app+" to "+newAppDir+" because this directory already exists.");
        return;
      }
      try
      {
        ctx.log().info("Move "
                + oldAppDir.toAbsolutePath()+" to "+newAppDir.toAbsolutePath());
        // The application root may not exist yet, and creating it first lets the move succeed. For
        // example, an app named shop with root apps has apps created and is then moved to
        // apps/shop.
        Files.createDirectories(newAppDir.getParent());
        Files.move(oldAppDir, newAppDir);
      }
      catch (IOException ex)
      {
        // A failure here ends the loop in run, so applications after this one stay where they are.
        throw new RuntimeException("Can't move "+oldAppDir+" to "+newAppDir, ex);
      }
    }

  }

  public record App(long id, String name, String fileDirectory)
  {
  }

  @Override
  public int version()
  {
    return 132;
  }
}
