/*
 * Strips JavaScript Development Tools settings from a project. It deletes three JSDT files from
 * .settings, then removes every line containing wst.jsdt.web from the facet configuration file.
 * Failures are logged rather than thrown, so a file that cannot be read, written or deleted does
 * not stop the conversion.
 */
package ch.veltavan.ivy.project.conversion.v114002;

import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.util.io.resource.FolderResource;

import java.util.stream.Collectors;

public class RemoveJsdt implements ProjectConversion
{

  @Override
  public String name()
  {
    return "Remove Java Script Development Tools (JSDT)";
  }

  public int version()
  {
    return 114002;
  }

  @Override
  public void convert(ProjectConversionContext ctx)
  {
    var settings = ctx.project().fs().root().folder(".settings");
    // Without .settings nothing else applies, so the method returns before any deletion.
    if (!settings.exists())
    {
      ctx.log().info(".settings folder does not exists. Nothing to remove.");
      return;
    }

    delete(ctx, settings, ".jsdtscope");
    delete(ctx, settings, "org.eclipse.wst.jsdt.ui.superType.container");
    delete(ctx, settings, "org.eclipse.wst.jsdt.ui.superType.name");

    var file = settings.file("org.eclipse.wst.common.project.facet.core.xml");
    if (!file.exists())
    {
      ctx.log().info(file.name() + " does not exists in .settings folder. Nothing to convert.");
      return;
    }

    try
    {
      var content = file.read().string();
      // lines() splits on any line terminator, and the joining uses \n with no trailing one, so
      // the rewritten file loses its final newline and any \r\n endings.
      var lines = content.lines()
              .filter(line -> !line.contains("wst.jsdt.web"))
              .collect(Collectors.joining("\n"));
      try
      {
        file.write().string(lines);
      }
      catch (Exception ex)
      {
        ctx.log().error("Could not write " + file.name(), ex);
      }
    }
    catch (Exception ex)
    {
      ctx.log().error("Could not read " + file.name(), ex);
    }
  }

  private void delete(ProjectConversionContext ctx, FolderResource folder, String name)
  {
    var file = folder.file(name);
    if (file.exists())
    {
      try
      {
        file.delete();
      }
      catch (Exception e)
      {
        // The exception is not passed to the log, so only the file name is recorded.
        ctx.log().warn("Could not delete " + name + " from .settings folder.");
      }
    }
    else
    {
      ctx.log().info(name + " does not exists in .settings folder. Nothing to delete.");
    }
  }

}
