/*
 * Offers the script input variables for dialog event starts: when the configured element is an
 * HtmlDialogEventStart, it yields one event variable, typed by the repository's event variable
 * type and carrying help text. Any other element gets no variables.
 */
package ch.veltavan.ivy.dialog.execution.variable;

import ch.veltavan.ivy.process.config.script.input.InputVariableProvider;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

public class DialogEventVariableProvider implements InputVariableProvider{

  @Override
  public Stream<IvyMemberVariableProvider.ScriptVar> inVariables(VarContext context) {
    if (context.element() instanceof HtmlDialogEventStart) {
      var type = IvyScriptProcessVariables.EVENT.getVariableType(context.repo());
      var evt = IvyMemberVariableProvider.ScriptVar.create(IvyScriptProcessVariables.EVENT.getVariableName(), type.getJavaClass())
          .helpText("The event that triggered this process; should be casted to a more specific event type.")
          .helpContext(IvyScriptProcessVariableHelp.HelpContext.CALLEE);

      return Stream.of(evt);
    }
    // An empty stream, not null, so callers can always concatenate or iterate the result.
    return Stream.of();
  }

}
