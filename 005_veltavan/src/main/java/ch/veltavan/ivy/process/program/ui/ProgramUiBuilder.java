/*
 * Entry point for building an editor UI, where each method starts a builder for one widget kind.
 */
package ch.veltavan.ivy.process.program.ui;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;
import ch.veltavan.ivy.process.program.ui.select.ProgramMultiSelectBuilder;

@ExtensionAPI
@Experimental
public interface ProgramUiBuilder {

  /**
   * Group and label take a name or display text, while the field methods take a configuration key.
   */
  ProgramGroupBuilder group(String name);

  ProgramLabelBuilder label(String text);

  ProgramScriptBuilder scriptField(String configKey);

  ProgramTextBuilder textField(String configKey);

  ProgramMultiSelectBuilder multiSelect(String configKey);

}
