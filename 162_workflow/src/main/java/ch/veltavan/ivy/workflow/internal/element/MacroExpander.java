/*
 * Expands macros in a template with the given process model version set as context, so
 * ISimpleMacroExpander.current() works against that version during expansion.
 */
package ch.veltavan.ivy.workflow.internal.element;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.macro.ISimpleMacroExpander;

public class MacroExpander {
  private final IProcessModelVersion processModelVersion;

  public MacroExpander(IProcessModelVersion processModelVersion) {
    this.processModelVersion = processModelVersion;
  }

  public String expand(String template) {
    return new ProcessModelVersionContext(processModelVersion)
            .getInContext(() -> ISimpleMacroExpander.current().expand(template));
  }
}
