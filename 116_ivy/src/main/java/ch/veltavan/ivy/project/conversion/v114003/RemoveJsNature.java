/*
 * Removes every line containing "jsdt.core.jsNature" from the project root's .project file as
 * conversion step 114003; a missing file is only logged, and a read or write failure is logged as
 * an error rather than thrown.
 */
package ch.veltavan.ivy.project.conversion.v114003;

import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.util.io.resource.FileResource;

import java.util.stream.Collectors;

public class RemoveJsNature implements ProjectConversion {

  @Override
  public String name() {
    return "Remove JS Nature from .project";
  }

  public int version() {
    return 114003;
  }

  @Override
  public void convert(ProjectConversionContext ctx) {
    FileResource file = ctx.project().fs().root().file(".project");
    if (!file.exists()) {
      ctx.log().info(".project file does not exists. Nothing to remove.");
      return;
    }

    // remove lines that contain "jsdt.core.jsNature"
    try {
      // String.lines splits on any line ending and the join uses "\n", so CRLF endings become LF
      // and any trailing newline is dropped.
      var lines = file.read().string().lines().filter(line -> !line.contains("jsdt.core.jsNature")).collect(Collectors.joining("\n"));
      file.write().string(lines);
    } catch (Exception ex) {
      ctx.log().error("Could not read/write " + file.name(), ex);
    }

  }

}
