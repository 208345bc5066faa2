package ch.veltavan.ivy.process.program.ui;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

/**
 * Builder for widgets bound to a configuration value. configKey must be unique, since it is the
 * key ProgramConfig reads at run time.
 */
@ExtensionAPI
@Experimental
public interface ProgramWidgetConfigurable<T extends ProgramWidgetConfigurable<?>> extends ProgramWidgetBuilder<T> {

  /**
   * A unique key for this field's configuration value.
   *
   * @return the configuration key
   */
  String configKey();

  String label();

  /**
   * Rename the label of this field.
   *
   * @param label new label
   * @return the same builder to chain calls
   */
  T label(String label);

  String help();

  /**
   * Add a description describing the meaning of this field.
   *
   * @param help rich-html content
   * @return the same builder to chain calls
   */
  T help(String help);
}
