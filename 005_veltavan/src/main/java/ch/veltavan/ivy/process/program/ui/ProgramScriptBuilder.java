package ch.veltavan.ivy.process.program.ui;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

import java.util.Optional;

@ExtensionAPI
@Experimental
public interface ProgramScriptBuilder extends ProgramWidgetConfigurable<ProgramScriptBuilder> {

  /**
   * Limit the result type of a script expression. e.g while editing
   * <pre>
   *  ui.scriptField("x").requireType(File.class);
   * </pre>
   * Use the type java.lang.Object if you do not know what the script will return and have special need to inspect the result on run
   * @param type the expectation, use the primitive type instead of java.lang.String for text values
   * @return the scripts builder to chain commands
   */
  ProgramScriptBuilder requireType(Class<?> type);

  /**
   * Returns the type given to requireType. It is an Optional because a script field need not
   * restrict its result type.
   */
  Optional<Class<?>> requiredType();

}
