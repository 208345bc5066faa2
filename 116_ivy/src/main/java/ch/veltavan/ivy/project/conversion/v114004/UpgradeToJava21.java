/*
 * Raises the Java level in a project's Eclipse settings to 21 as conversion step 114004. convert
 * edits the JDT compiler prefs first and the WST facet file second. Both edits go through replace,
 * which applies regex replacements in order and writes only when the text changed. Any exception
 * is wrapped in a RuntimeException, so a failure in the first edit skips the second.
 */
package ch.veltavan.ivy.project.conversion.v114004;

import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FileResource;

import java.util.Objects;

public class UpgradeToJava21 implements ProjectConversion {

  @Override
  public String name() {
    return "Convert to Java 21";
  }

  public int version() {
    return 114004;
  }

  @Override
  public void convert(ProjectConversionContext context) {
    try {
      convertJdtCorePrefs(context);
      convertWstCommonFacetCorePrefs(context);
    } catch (Exception ex) {
      throw new RuntimeException("Can not convert project to Java 21", ex);
    }
  }

  private void convertJdtCorePrefs(ProjectConversionContext context) throws Exception {
    // \Q...\E makes the dots in each key match literally, and ".+" takes the rest of that line
    // only, since "." stops at line ends; e.g. "...compliance=17" becomes "...compliance=21".
    replace(context, ".settings/org.eclipse.jdt.core.prefs"
    , new Replace("\\Qorg.eclipse.jdt.core.compiler.codegen.targetPlatform=\\E.+", "org.eclipse.jdt.core.compiler.codegen.targetPlatform=21")
    , new Replace("\\Qorg.eclipse.jdt.core.compiler.compliance=\\E.+", "org.eclipse.jdt.core.compiler.compliance=21")
    , new Replace("\\Qorg.eclipse.jdt.core.compiler.source=\\E.+", "org.eclipse.jdt.core.compiler.source=21")
    );
  }

  private void convertWstCommonFacetCorePrefs(ProjectConversionContext context) throws Exception {
    // Only a self-closing java facet element with exactly this attribute layout matches; other
    // facets stay as they are.
    replace(context, ".settings/org.eclipse.wst.common.project.facet.core.xml"
    , new Replace("<installed facet=\"java\" version=\"[^\"]+\"/>", "<installed facet=\"java\" version=\"21\"/>")
    );
  }

  private void replace(ProjectConversionContext context, String filePath, Replace... replaces) {
    FilePath path = FilePath.of(filePath);
    FileResource file = context.project().fs().root().file(path);
    if (!file.exists()) {
      context.log().info(filePath + " does not exist. Nothing to do.");
      return;
    }
    var content = file.read().string();
    var originalContent = content;
    for (Replace replace : replaces) {
      content = content.replaceAll(replace.pattern, replace.replacement);
    }

    // When every setting already says 21 the text is unchanged and no write happens, so running
    // the step again leaves the file alone.
    if (Objects.equals(originalContent, content)) {
      context.log().info(filePath + " is up to date. Nothing to do.");
      return;
    }

    context.log().info("Convert " + filePath + " to Java 21.");
    file.write().string(content);
  }

  private static final class Replace{
    private final String pattern;
    private final String replacement;

    private Replace(String from, String to) {
      this.pattern = from;
      this.replacement = to;
    }
  }

}
