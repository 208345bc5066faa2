package ch.veltavan.ivy.process.program.ui;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

/**
 * editor gets a fresh builder on every call, so widgets added in earlier calls are not kept.
 */
@ExtensionAPI
@Experimental
public interface ProgramEditorUi {

  /**
   * Provide users with an overview of the actual state of a program element configuration.
   *
   * <p>It receives a fresh {@link ProgramUiBuilder} on every call. Create each react UI element
   * and add it to the given builder.
   *
   * @param ui to manage UI-Elements
   */
  void editor(ProgramUiBuilder ui);

}
