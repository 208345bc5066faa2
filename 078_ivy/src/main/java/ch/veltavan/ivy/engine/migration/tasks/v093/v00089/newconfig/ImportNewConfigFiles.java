/*
 * Replaces two configuration files in the target engine's configuration folder during the RUN
 * stage. run first moves jgroups.xml to jgroups3.xml and ivy.cache.properties to
 * ivy.cache.lts8.properties. It then writes a fresh ivy.cache.properties copied from a classpath
 * resource next to this class. The renames have to come first; otherwise the newly written file
 * would itself be moved to the lts8 name.
 */
package ch.veltavan.ivy.engine.migration.tasks.v093.v00089.newconfig;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

public class ImportNewConfigFiles implements MigrationTask
{
  @Override
  public String name()
  {
    return "Reset ivy.cache.properties and jgroups.xml";
  }

  @Override
  public String description()
  {
    return """
            Rename incomaptible configuration files (<code>ivy.cache.properties</code> to <code>ivy.cache.lts8.properties</code>,
            <code>jgroups.xml</code> to <code>jgroups3.xml</code>) and fill up <code>ivy.cache.properties</code> with new default content.
            """;
  }
  
  @Override
  public Stage stage()
  {
    return Stage.RUN;
  }

  @Override
  public int version()
  {
    return 89;
  }

  @Override
  public void run(MigrationContext ctx)
  {
    rename(ctx, "jgroups.xml", "jgroups3.xml");
    rename(ctx, "ivy.cache.properties", "ivy.cache.lts8.properties");
    
    Path target = ctx.engines().target().configuration().resolve("ivy.cache.properties");
    // Creates the configuration folder if it is missing, so the output stream can be opened.
    var parent = target.getParent();
    if (!Files.exists(parent))
    {
      try
      {
        Files.createDirectories(parent);
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    }
    
    try(var is = ImportNewConfigFiles.class.getResourceAsStream("ivy.cache.properties"))
    {
      try(OutputStream os = Files.newOutputStream(target, StandardOpenOption.CREATE))
      {
        ctx.log().info("Create " + target);
        is.transferTo(os);
      }
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Moves old to newF inside the target configuration folder, and does nothing when old is absent.
   */
  private void rename(MigrationContext ctx, String old, String newF)
  {
    Path configFolder = ctx.engines().target().configuration();
    Path source = configFolder.resolve(old);
    if (Files.exists(source))
    {
      var target = configFolder.resolve(newF);
      // Files.move without options fails when the target exists, so an existing file keeps its
      // name and the moved one gets a random UUID suffix, e.g. jgroups3.xml.<uuid>.
      if (Files.exists(target))
      {
        target = target.resolveSibling(target.getFileName().toString()+"." + UUID.randomUUID().toString());
      }
      ctx.log().info("Move " + source.toAbsolutePath() + " to " + target.toAbsolutePath());
      try
      {
        Files.move(source, target);
      }
      catch (IOException ex)
      {
        throw new RuntimeException(ex);
      }
    }
  }
}
