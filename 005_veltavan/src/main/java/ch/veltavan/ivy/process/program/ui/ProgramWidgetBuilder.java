package ch.veltavan.ivy.process.program.ui;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

/**
 * The self-type T lets chained calls such as multiline() keep the concrete builder type.
 */
@ExtensionAPI
@Experimental
public interface ProgramWidgetBuilder<T extends ProgramWidgetBuilder<?>> {

  /**
   * Show multiple lines of the same configuration value.
   * @return the same builder to chain calls
   */
  T multiline();

  boolean isMultiline();

  ProgramWidget create();
}
