/*
 * Checks a pom's project build plugin version against PomModelManipulator.latestVersion and adds a
 * warning to the validation result when it is older. validate delegates to validatePlugin, which
 * stops silently when the pom has no build section, no matching plugin or no readable version.
 * When a ParseResult is given, the warning also carries the line of the plugin's version element
 * as the lineNumber attribute.
 */
package ch.veltavan.ivy.library.internal.model;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.library.maven.ParseResult;
import ch.veltavan.ivy.library.restricted.PomModelManipulator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import org.apache.maven.model.Model;

public class PomPluginValidator
{
  private final ParseResult parseResult;
  private final PomModelManipulator model;

  public PomPluginValidator(ParseResult result, Model pomModel)
  {
    this.parseResult = result;
    this.model = new PomModelManipulator(pomModel);
  }

  public void validate(IvyValidationResult result)
  {
    validatePlugin(result);
  }

  private void validatePlugin(IvyValidationResult result)
  {
    if (model.build() == null)
    {
      return;
    }
    var plugin = model.plugin();
    if (plugin == null)
    {
      return;
    }
    var actual = model.currentVersionOrNull();
    if (actual == null)
    {
      return;
    }
    var recommended = PomModelManipulator.latestVersion();
    // Only a strictly lower version warns; an equal or newer one passes.
    if (actual.compareTo(recommended) < 0)
    {
      var advisor = Advisor.instance();
      var m = result.addValidationWarning("The plugin 'com.axonivy.ivy.ci:project-build-plugin:" + actual
              + "' does not match the "
              + advisor.getApplicationName() + " " + advisor.getVersion()
              + ". An update to version '" + recommended + "' is recommended.");
      m.setAttribute("project-build-plugin:version", actual.toString());
      if (parseResult != null)
      {
        // Set even when the line is -1, as it is in ParseResult.NONE.
        setLineNumber(m, parseResult.lineBuildPluginVersion());
      }
    }
  }

  private static void setLineNumber(IvyValidationMessage m, int line)
  {
    m.setAttribute("lineNumber", line);
  }

}
