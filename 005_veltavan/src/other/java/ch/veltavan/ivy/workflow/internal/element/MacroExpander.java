/*
 * Expands simple macros in a template string. It runs the current ISimpleMacroExpander inside a
 * ProjectContext for the held Project, so the macros are resolved against that project.
 */
package ch.veltavan.ivy.workflow.internal.element;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.context.ProjectContext;
import ch.veltavan.ivy.macro.simple.ISimpleMacroExpander;

public class MacroExpander
{
  private final Project processModelVersion;
  
  public MacroExpander(Project processModelVersion)
  {
    this.processModelVersion = processModelVersion;
  }
  
  public String expand(String template)
  {
    return new ProjectContext(processModelVersion).getInContext(()->ISimpleMacroExpander.current().expand(template));
  }
}
