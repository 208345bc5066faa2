/*
 * Registers the src_generated folder in a project's .classpath, WST component settings and
 * .gitignore. convert hands each file to update together with a text transformer, which returns an
 * empty Optional to leave the file alone after logging a warning when the folder is already listed
 * or no anchor line is found. Missing files are skipped and each file's failure is logged
 * separately, so the three edits do not depend on each other.
 */
package ch.veltavan.ivy.java.internal.convert.v132;

import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.RootFolder;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>This conversion will modify the following:</p>
 * <ul>
 *   <li>In the .classpath:
 *     <ul>
 *       <li>Add a classpathentry with the src_generated source folder and the attributes optional and ignore_optional_problems</li>
 *     </ul>
 *   </li>
 *   <li>In the .settings/org.eclipse.wst.common.component
 *     <ul>
 *       <li>Add the src_generated path to the property source-path</li>
 *     </ul>
 *   </li>
 *   <li>In the .gitignore:
 *     <ul>
 *       <li>Add src_generated/ after the src_dataClasses/ entry</li>
 *     </ul>
 *   </li>
 * </ul>
 */
public class AddSrcGeneratedToClasspathConversion implements ProjectConversion
{
  @Override
  public String name()
  {
    return "Add src_generated to .classpath";
  }

  @Override
  public int version()
  {
    return 132001;
  }

  @Override
  public void convert(ProjectConversionContext context)
  {
    RootFolder project = context.project().fs().root();

    FileResource cp = project.file(".classpath");
    update(cp, context.log(), AddSrcGeneratedToClasspathConversion::addSrcGenerated);

    FileResource wst = project.file(".settings/org.eclipse.wst.common.component");
    update(wst, context.log(), AddSrcGeneratedToClasspathConversion::updateWstComponent);
    
    FileResource gitignore = project.file(".gitignore");
    update(gitignore, context.log(), AddSrcGeneratedToClasspathConversion::updateGitIgnore);
  }

  private static void update(FileResource file, ProjectConversionLog log, BiFunction<String,ProjectConversionLog,Optional<String>> updater)
  {
    if (!file.exists())
    {
      return;
    }
    try
    {
      String content = file.read().string();
      // The file is written only when the updater returns new content, so a skipped file keeps its
      // bytes.
      Optional<String> updated = updater.apply(content, log);
      if (updated.isPresent())
      {
        file.write().string(updated.get());
      }
    }
    catch(Exception ex)
    {
      log.error("Failed to add src_generated to " + file.name(), ex);
    }
  }

  private static Optional<String> addSrcGenerated(String content, ProjectConversionLog log)
  {
    // Any mention of src_generated, even in another attribute, counts as already present.
    if (content.contains("src_generated"))
    {
      log.warn("src_generated already on classpath; keeping existing entry");
      return Optional.empty();
    }
    
    Matcher startMatcher = Xml.CP_CONTAINER.matcher(content);
    if (!startMatcher.find())
    {
      log.warn("src_generated insert position can't be determined; Classpath containers are missing");
      return Optional.empty();
    }
    
    // The new entry goes right before the first container line; group 1 is its indentation and
    // group 2 its line break, reused so the inserted lines match the file's style.
    int start = startMatcher.start();
    String prefix = startMatcher.group(1);
    String br = startMatcher.group(2);
    StringBuilder updated = new StringBuilder()
            .append(content.substring(0, start));
    
    // Nesting repeats the indentation: with a tab prefix and \n, the attribute lines start with
    // three tabs, and the block ends with </classpathentry> and \n before the original container
    // line.
    updated.append(prefix).append("<classpathentry kind=\"src\" path=\"src_generated\">").append(br)
           .append(prefix).append(prefix).append("<attributes>").append(br)
           .append(prefix).append(prefix).append(prefix).append("<attribute name=\"optional\" value=\"true\"/>").append(br)
           .append(prefix).append(prefix).append(prefix).append("<attribute name=\"ignore_optional_problems\" value=\"true\"/>").append(br)
           .append(prefix).append(prefix).append("</attributes>").append(br)
           .append(prefix).append("</classpathentry>").append(br)
           .append(content.substring(start));
    
    return Optional.of(updated.toString());
  }
  
  private interface Xml
  {
    /**
     * Dot does not match a line break, so CP_CONTAINER matches one whole line holding a con entry,
     * and DATA_CLASSES one line, from its start, with the /src_dataClasses source path.
     */
    Pattern CP_CONTAINER = Pattern.compile("([ \t]*)<classpathentry.* kind=\"con\".*/?> *(\r?\n)");
    Pattern DATA_CLASSES = Pattern.compile(".*source-path=\"(/src_dataClasses)\".*(\r?\n)");
  }
  
  private static Optional<String> updateWstComponent(String content, ProjectConversionLog log)
  {
    // Both the /src_generated and the src_generated/ spelling of the source path count as present.
    if (content.contains("source-path=\"/src_generated\"") || content.contains("source-path=\"src_generated/\""))
    {
      log.warn("src_generated already in wst.component; keeping existing entry");
      return Optional.empty();
    }
    Matcher matcher = Xml.DATA_CLASSES.matcher(content);
    if (!matcher.find())
    {
      log.warn("src_generated insert position can't be determined; no reference of /src_dataClass found.");
      return Optional.empty();
    }
    
    StringBuilder update = new StringBuilder(content.substring(0, matcher.end()));
    // The matched line, indentation and line break included, is copied after itself with the path
    // swapped, so source-path="/src_dataClasses" gets a twin line with
    // source-path="/src_generated".
    update.append(matcher.group().replace("/src_dataClasses", "/src_generated"));
    update.append(content.substring(matcher.end()));
    
    return Optional.of(update.toString());
  }
  
  private static Optional<String> updateGitIgnore(String content, ProjectConversionLog log)
  {
    if (content.contains("src_generated/"))
    {
      log.warn("src_generated already in .gitignore; keeping existing entry");
      return Optional.empty();
    }
    Matcher matcher = Gitignore.DATA_CLASSES.matcher(content);
    if (!matcher.find())
    {
      log.warn("src_generated insert position can't be determined; no reference of /src_dataClass found.");
      return Optional.empty();
    }
    
    // The new line reuses the anchor's line break, so a CRLF file stays CRLF; a src_dataClasses/
    // entry with no line break after it is not found.
    String br = matcher.group(1);
    StringBuilder update = new StringBuilder(content.substring(0, matcher.end()));
    update.append("src_generated/").append(br);
    update.append(content.substring(matcher.end()));
    
    return Optional.of(update.toString());
  }
  
  private interface Gitignore
  {
    /**
     * Trailing spaces after the entry are allowed; the match ends after the line break, which is
     * where src_generated/ is inserted.
     */
    Pattern DATA_CLASSES = Pattern.compile("src_dataClasses/ *(\r?\n)");
  }
}
