/*
 * Checks a Maven POM model's build section and adds warnings to a validation result. One warning
 * is added when model.hasLegazyPlugin() is true, and another when the plugin's version is older
 * than PomModelManipulator.latestVersion(). The version warning also carries the actual version
 * and, when a parse result exists, a source line.
 */
package ch.veltavan.ivy.library.internal.model;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.library.restricted.PomModelManipulator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;

public class PomModelValidator
{
  private final MavenPomLoader.ParseResult parseResult;
  private final PomModelManipulator model;

  /**
   * parseResult may be null; then no line number is attached to the warning.
   */
  public PomModelValidator(MavenPomLoader.ParseResult parseResult, Model model)
  {
    this.parseResult = parseResult;
    this.model = new PomModelManipulator(model);
  }

  /**
   * Each check returns early, so a missing build, plugin or version stops validation; the
   * deprecation warning comes first.
   */
  public void validate(IvyValidationResult result)
  {
    if (model.build() == null)
    {
      return;
    }
    if (model.hasLegazyPlugin())
    {
      result.addValidationWarning(
        "The plugin 'ch.veltavan.ivy:project-build-plugin' is deprecated."
        + " Switch to 'com.axonivy.ivy.ci:project-build-plugin'");
    }
    Plugin plugin = model.plugin();
    if (plugin == null)
    {
      return;
    }
    ArtifactVersion actual = model.currentVersionOrNull();
    if (actual == null)
    {
      return;
    }
    ArtifactVersion recommended = PomModelManipulator.latestVersion();
    // An equal or newer version, such as 10.0.2 against 10.0.1, adds no warning.
    if (actual.compareTo(recommended) >= 0)
    {
      // fine
      return;
    }
    
    var advisor = Advisor.instance();
    IvyValidationMessage msg = result.addValidationWarning(""
        + "The plugin 'com.axonivy.ivy.ci:project-build-plugin:"+actual+"' "
        + "does not match the "+advisor.getApplicationName()+" "+advisor.getVersion()+". "
        + "An update to version '"+recommended+"' is recommended.");
    msg.setAttribute("project-build-plugin:version", actual.toString());
    if (parseResult != null)
    {
      setLineNumber(msg, parseResult.line_buildPluginVersion);
    }
  }

  private static void setLineNumber(IvyValidationMessage msg, int lineNumber)
  {
    msg.setAttribute("lineNumber", lineNumber);
  }

}
