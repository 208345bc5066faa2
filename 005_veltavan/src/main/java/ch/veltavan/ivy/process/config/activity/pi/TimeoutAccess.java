/*
 * Wraps TechnicalTimeout access with a supplier and consumer passed straight to ValueObjectAccess.
 */
package ch.veltavan.ivy.process.config.activity.pi;

import ch.veltavan.ivy.process.config.value.ValueObjectAccess;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class TimeoutAccess extends ValueObjectAccess<TechnicalTimeout> {

  public TimeoutAccess(Supplier<TechnicalTimeout> configSupplier,
                       Consumer<TechnicalTimeout> configConsumer) {
    super(configSupplier, configConsumer);
  }

}
