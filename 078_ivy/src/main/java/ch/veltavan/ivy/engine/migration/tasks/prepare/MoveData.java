/*
 * Moves data directories that are configured with relative paths from the origin engine's location
 * to the same relative path in the target engine. The system configuration is checked for three
 * keys, then each app's configuration for Data.FilesDirectory. A small helper, bound to one
 * configuration and to a label used in log messages, performs each move. Empty, absolute,
 * missing-source and existing-target values are logged and left alone, while I/O failures abort
 * the task.
 */
package ch.veltavan.ivy.engine.migration.tasks.prepare;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.engine.migration.EngineMigrator;
import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class MoveData implements MigrationTask
{

  @Override
  public String name()
  {
    return "Move data";
  }

  @Override
  public String description()
  {
    return """
            Move data (<code>Data.Directory</code>, <code>Data.AppDirectory</code>, <code>Data.FilesDirectory</code>
            specified in <code>ivy.yaml</code> and <code>Data.FilesDirectory</code> specified in <code>app.yaml</code> if they are relative.""";
  }

  @Override
  public Stage stage()
  {
    return MigrationTask.Stage.PREPRATION;
  }

  @Override
  public int version()
  {
    return 1;
  }

  @Override
  public List<EngineMigrator.Mode> shouldRun()
  {
    return List.of(EngineMigrator.Mode.STANDARD);
  }

  @Override
  public void run(MigrationContext ctx)
  {
    var mover = new Mover(ctx, ctx.configWriter().systemConfig(), "ivy.yaml");
    // Order matters when paths nest. With Data.Directory set to 'data' and Data.AppDirectory set
    // to 'data/apps', the first move takes 'data' together with its content, so the second finds
    // no source and is only logged as skipped.
    mover.move("Data.Directory");
    mover.move("Data.AppDirectory");
    mover.move("Data.FilesDirectory");

    for (var app : ctx.apps().all())
    {
      var appName = app.name();
      // A fresh mover is created for each app, labelled '<app name>/app.yaml' so its log messages
      // name the right file.
      mover = new Mover(ctx, ctx.configWriter().getAppConfig(appName), app.name()+"/app.yaml");
      mover.move("Data.FilesDirectory");
    }
  }

  private static class Mover
  {

    private final MigrationContext ctx;
    private final IConfiguration config;
    private final String src;

    private Mover(MigrationContext ctx, IConfiguration config, String src)
    {
      this.ctx = ctx;
      this.config = config;
      this.src = src;
    }

    private void move(String key)
    {
      var folder = config.getOrDefault(key);
      // Null and empty values both count as not configured.
      if (folder == null || folder.isEmpty())
      {
        ctx.log().skip(key+" in "+src+" is empty. Nothing to move.");
        return;
      }
      var path = Path.of(folder);
      if (path.isAbsolute())
      {
        ctx.log().skip(key+" in "+src+" is absolute and set to "+path+". Nothing to move.");
        return;
      }
      try
      {
        Path source = ctx.engines().origin().location().resolve(path);
        Path target = ctx.engines().target().location().resolve(path);

        if (!Files.exists(source))
        {
          ctx.log().skip(key+" in "+src
                  +" is set to " + folder
                  + ". "+source + " does not exist. Nothing to move.");
          return;
        }
        // An existing target is never merged into or replaced; the task logs a warning and the
        // source stays in the origin.
        if (Files.exists(target))
        {
          ctx.log().warn(key+" in "+src+" is set to " + folder+". "+target + " already exists. Can't move.");
          return;
        }
        // Only the parent chain is created, because Files.move needs the target itself to be
        // absent.
        Files.createDirectories(target.getParent());
        ctx.log().info(key + " is set to " + folder+" in "+src+". Move "+ source.toAbsolutePath()+" to "+target.toAbsolutePath());
        Files.move(source, target);
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    }

  }

}
