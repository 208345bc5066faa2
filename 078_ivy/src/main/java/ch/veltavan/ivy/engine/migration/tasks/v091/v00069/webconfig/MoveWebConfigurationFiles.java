/*
 * Copies the context.xml and web.xml of the origin engine's ivy webapp into the target engine's
 * configuration folder, with one Copier call per file. Each source is resolved against the origin
 * install location and written under its bare file name in the target folder. A missing source is
 * logged as a skip instead of failing.
 */
package ch.veltavan.ivy.engine.migration.tasks.v091.v00069.webconfig;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class MoveWebConfigurationFiles implements MigrationTask
{
  @Override
  public String name()
  {
    return "Copy webapp configuration";
  }

  @Override
  public String description()
  {
    return "Copy <code>context.xml</code> and <code>web.xml</code> from the folder <code>webapps</code> to the <code>configuration</code> folder.";
  }

  @Override
  public int version()
  {
    return 69;
  }

  @Override
  public void run(MigrationContext ctx)
  {
    new Copier(ctx).run(Path.of("webapps","ivy","META-INF","context.xml"), Path.of("context.xml"));
    new Copier(ctx).run(Path.of("webapps","ivy","WEB-INF","web.xml"), Path.of("web.xml"));
  }
  
  /**
   * Holds only the context, so a new instance per file carries no state between the two copies.
   */
  private static class Copier
  {
    private final MigrationContext ctx;

    private Copier(MigrationContext ctx)
    {
      this.ctx = ctx;
    }

    private void run(Path origin, Path target)
    {
      var absoluteFileOrigin = ctx.engines().origin().location().resolve(origin);
      var absoluteFileTarget = ctx.engines().target().configuration().resolve(target);
      // NOFOLLOW_LINKS makes a symbolic link count as present even when the file it points to is
      // gone.
      if (Files.exists(absoluteFileOrigin, LinkOption.NOFOLLOW_LINKS))
      {
        ctx.log().copy(absoluteFileOrigin, absoluteFileTarget);
        try
        {
          // An existing file in the target is overwritten. An IOException becomes a
          // RuntimeException, so a failed first copy also prevents the second.
          Files.copy(absoluteFileOrigin, absoluteFileTarget, StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException ex)
        {
          throw new RuntimeException(ex);
        }
      }
      else
      {
        ctx.log().skip(absoluteFileOrigin.toAbsolutePath() + " does not exist.");
      }
    }
  }
}
