/*
 * Builds a combo model over the exception choices of a static exception configurator. It reads and
 * writes the selection through the configurator's access pair and shows each choice by its display
 * name.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.program;

import ch.veltavan.ivy.process.config.activity.pi.IgnoreableExceptionAccess;
import ch.veltavan.ivy.process.config.activity.pi.StaticExceptionConfigurator;
import ch.veltavan.ivy.process.model.element.value.IgnoreableExceptionConfig;
import ch.veltavan.ui.model.UiComboModel;

public class StaticExceptionModelFactory
{
  public static UiComboModel<IgnoreableExceptionConfig> create(StaticExceptionConfigurator configurator)
  {
    var exceptions = configurator.getExceptions();
    IgnoreableExceptionAccess config = configurator.getConfig();
    return new UiComboModel<>(config.supplier, config.consumer, exceptions)
            .withDisplayTextProvider(configurator::getDisplayName);
  }

}
