/*
 * Supplies the input script variables for HTML dialog event start elements: one event variable
 * whose name and type come from IvyScriptProcessVariables.EVENT, carrying help text and the CALLEE
 * help context.
 */
package ch.veltavan.ivy.dialog.jsf.config.variable;

import ch.veltavan.ivy.process.config.script.input.InputVariableProvider;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

public class DialogEventVariableProvider implements InputVariableProvider {
  @Override
  public Stream<IvyMemberVariableProvider.ScriptVar> inVariables(VarContext context) {
    if (context.element() instanceof HtmlDialogEventStart) {
      // The type is resolved against the context's repository, and its Java class becomes the
      // declared type of the variable.
      IIvyClass<?> type = IvyScriptProcessVariables.EVENT.getVariableType(context.repo());
      var evt = IvyMemberVariableProvider.ScriptVar.create(IvyScriptProcessVariables.EVENT.getVariableName(), type.getJavaClass())
              .helpText("The event that triggered this process; should be casted to a more specific event type.")
              .helpContext(IvyScriptProcessVariableHelp.HelpContext.CALLEE);
      return Stream.of(evt);
    }
    // Any other element kind gets no input variables from this provider.
    return Stream.of();
  }
}
