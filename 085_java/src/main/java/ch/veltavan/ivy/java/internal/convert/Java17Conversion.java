/*
 * Rewrites up to three Eclipse settings files of a project so that it targets Java 17. convert
 * runs three steps in a fixed order, and each step passes a file path and regex rewrites to
 * replace. replace reads the file, applies the rewrites and writes it back only if the text
 * changed. Missing or already converted files are logged and skipped. Any exception is wrapped in
 * a RuntimeException, so a failing step stops the later ones.
 */
package ch.veltavan.ivy.java.internal.convert;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;

import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;

public final class Java17Conversion implements ProjectConversion
{
  @Override
  public String name()
  {
    return "Convert to Java 17";
  }

  @Override
  public int version()
  {
    return 94_005;
  }

  @Override
  public void convert(ProjectConversionContext context)
  {
    try
    {
      convertJdtCorePrefs(context);
      convertWstCommonFacetCorePrefs(context);
      convertClasspath(context);
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Can not convert project to Java 17", ex);
    }
  }

  private void convertJdtCorePrefs(ProjectConversionContext context)
          throws Exception
  {
    // The \Q...\E quoting matches each key literally, and .+ takes the rest of that line only. A
    // key with an empty value, such as "source=", is left unchanged.
    replace(context, ".settings/org.eclipse.jdt.core.prefs",
            new Replace("\\Qorg.eclipse.jdt.core.compiler.codegen.targetPlatform=\\E.+",
                    "org.eclipse.jdt.core.compiler.codegen.targetPlatform=17"),
            new Replace("\\Qorg.eclipse.jdt.core.compiler.compliance=\\E.+",
                    "org.eclipse.jdt.core.compiler.compliance=17"),
            new Replace("\\Qorg.eclipse.jdt.core.compiler.source=\\E.+",
                    "org.eclipse.jdt.core.compiler.source=17"));
  }

  private void convertWstCommonFacetCorePrefs(ProjectConversionContext context)
          throws Exception
  {
    // Any quoted version is matched, so both "11" and "1.8" become "17".
    replace(context, ".settings/org.eclipse.wst.common.project.facet.core.xml",
            new Replace("<installed facet=\"java\" version=\"[^\"]+\"/>",
                    "<installed facet=\"java\" version=\"17\"/>"));
  }

  /**
   * The JavaSE-specific container path collapses to the bare container id, e.g.
   * ".../StandardVMType/JavaSE-11" becomes "org.eclipse.jdt.launching.JRE_CONTAINER".
   */
  private void convertClasspath(ProjectConversionContext context)
          throws Exception
  {
    // remove the default vm restriction
    replace(context, ".classpath",
            new Replace("\"org\\.eclipse\\.jdt\\.launching\\.JRE_CONTAINER\\/org\\.eclipse\\.jdt\\.internal\\.debug\\.ui\\.launcher\\.StandardVMType\\/JavaSE-[^\"]+\"",
                    "\"org.eclipse.jdt.launching.JRE_CONTAINER\""));
  }

  private void replace(ProjectConversionContext context,
          String filePath,
          Replace... replaces) throws Exception
  {

    Path path = new Path(filePath);
    IFile file = EclipseProjectMapper.from(context.project()).getFile(path);
    if (!file.exists())
    {
      context.log().info(filePath + " does not exist. Nothing to do.");
      return;
    }

    String originalContent = EclipseResourceUtil.getContentAsString(file);
    String content = originalContent;
    for (Replace replace : replaces)
    {
      // Rewrites run in order, each on the previous result. In a replacement string, $ and \ have
      // special meaning.
      content = content.replaceAll(replace.pattern, replace.replacement);
    }

    // The file is not written when no pattern matched.
    if (Objects.equals(originalContent, content))
    {
      context.log().info(filePath + " is up to date. Nothing to do.");
      return;
    }

    context.log().info("Convert " + filePath + " to Java 17.");
    EclipseResourceUtil.setContent(file, content);
  }

  /**
   * Holds a pattern for String.replaceAll and its replacement.
   */
  private static final class Replace
  {
    private final String pattern;
    private final String replacement;

    private Replace(String pattern, String replacement)
    {
      this.pattern = pattern;
      this.replacement = replacement;
    }
  }
}
