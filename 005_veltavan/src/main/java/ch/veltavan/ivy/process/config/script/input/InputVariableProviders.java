/*
 * Gathers input variable declarations by asking every InputVariableProvider extension, in the
 * order the extension point manager returns them.
 */
package ch.veltavan.ivy.process.config.script.input;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.List;

public class InputVariableProviders {

  /**
   * Flattens each provider's stream into one unmodifiable list; with no providers the list is
   * empty.
   */
  public static List<IvyMemberVariableProvider.ScriptVar> inVars(InputVariableProvider.VarContext context) {
    return
      contribs()
        .stream()
        .flatMap(provider -> provider.inVariables(context))
        .toList();
  }

  private static List<InputVariableProvider> contribs() {
    return IIvyExtensionPointManager.instance().getExtensions(InputVariableProvider.class);
  }

}
