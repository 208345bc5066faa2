/*
 * Strips the src_hd source folder from a project's Eclipse metadata, first in .classpath and then
 * in the WST component settings. Each step skips a missing file and logs its own failure, so an
 * error in one does not stop the other. The .classpath edit uses regular expressions, while the
 * component file is filtered line by line.
 */
package ch.veltavan.ivy.java.internal.convert;

import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.io.resource.FileResource;

import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Removes the src_hd source folder from the .classpath and from the
 * .settings/org.eclipse.wst.common.component of a project.
 */
public class RemoveSrcHdFromClasspathConversion implements ProjectConversion
{
  @Override
  public String name()
  {
    return "remove src_hd from .classpath";
  }

  @Override
  public int version()
  {
    return 112000;
  }

  @Override
  public void convert(ProjectConversionContext context)
  {
    cleanClasspath(context);
    cleanWstComponents(context);
  }

  private void cleanClasspath(ProjectConversionContext context)
  {
    var cp = context.project().fs().root().file(".classpath");
    if (!cp.exists())
    {
      return;
    }
    try
    {
      var removed = removeSrcHd(cp);
      // A null result means neither entry form was found and the file was left untouched.
      if (removed == null)
      {
        context.log().warn("Failed to detect src_hd on classpath");
      }
    }
    catch(Exception ex)
    {
      context.log().error("Failed to remove src_hd from classpath", ex);
    }
  }

  private String removeSrcHd(FileResource cp)
  {
    var updatedContent = cp.read().string();
    boolean isReplaced = false;

    Matcher singleLineMatcher = Xml.SINGLE_LINE.matcher(updatedContent);
    // A self-closing entry naming src_hd sits on one line, since dot does not match a line break;
    // every such line is blanked.
    if (singleLineMatcher.find())
    {
      updatedContent = singleLineMatcher.replaceAll("");
      isReplaced = true;
    }

    Matcher startMatcher = Xml.HD_START.matcher(updatedContent);
    if (startMatcher.find())
    {
      int start = startMatcher.start();
      Matcher endMatcher = Xml.CP_END.matcher(updatedContent);
      // The closing tag is searched from the opening line, so the first one after it ends the
      // removed block, including its line break.
      if (endMatcher.find(start))
      {
        int end = endMatcher.end();
        var entryToRemove = updatedContent.substring(start, end);
        updatedContent = updatedContent.replace(entryToRemove, "");
        isReplaced = true;
      }
    }
    if (isReplaced)
    {
      // This runs only after a change, so an untouched file is never rewritten; lines left blank
      // by the removals are dropped.
      updatedContent = updatedContent.replaceAll("(?m)^\\s*$(\\r?\\n)?", ""); // remove empty lines
      cp.write().string(updatedContent);
      return updatedContent;
    }
    return null;
  }

  private interface Xml
  {
    /**
     * HD_START needs the tag to close right after path="src_hd">, and SINGLE_LINE needs a closing
     * />, so the two entry forms never overlap.
     */
    Pattern HD_START = Pattern.compile(" *<classpathentry.* path=\"src_hd\">");
    Pattern CP_END = Pattern.compile(" *</classpathentry> *\r?\n", Pattern.MULTILINE);
    Pattern SINGLE_LINE = Pattern.compile(" *<classpathentry.*src_hd.*\\/>", Pattern.MULTILINE);
  }

  private void cleanWstComponents(ProjectConversionContext context)
  {
    Project project = context.project();
    var component = project.fs().root().file(".settings/org.eclipse.wst.common.component");
    if (!component.exists())
    {
      return;
    }
    try
    {
      removeSrcHdComponent(component);
    }
    catch(Exception ex)
    {
      context.log().error("Failed to remove src_hd from "+component.name(), ex);
    }
  }

  private void removeSrcHdComponent(FileResource component)
  {
    var content = component.read().string();
    // Every non-blank line without a /src_hd source path is kept; rejoining with \n turns CRLF
    // into LF, drops the trailing line break, and the file is always rewritten.
    var cleaned = content.lines()
            .filter(Predicate.not(String::isBlank))
            .filter(line -> !line.contains("source-path=\"/src_hd\""))
            .collect(Collectors.joining("\n"));
    component.write().string(cleaned);
  }

}
