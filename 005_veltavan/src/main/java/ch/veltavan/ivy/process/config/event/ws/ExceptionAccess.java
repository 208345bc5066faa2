/*
 * Reads and rewrites a webservice start element's user-defined exception through a supplier and
 * consumer pair; modify fetches the current value, transforms it, then stores the result back.
 */
package ch.veltavan.ivy.process.config.event.ws;

import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.value.WebserviceProcessException;

import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class ExceptionAccess {

  public final Supplier<WebserviceProcessException> supplier;
  public final Consumer<WebserviceProcessException> consumer;

  public ExceptionAccess(WebserviceStart element) {
    // Both method references are bound to this element, so every later read and write goes to its
    // current exception.
    this(element::getUserDefinedException, element::setUserDefinedException);
  }

  public ExceptionAccess(
          Supplier<WebserviceProcessException> configSupplier,
          Consumer<WebserviceProcessException> configConsumer) {
    this.supplier = configSupplier;
    this.consumer = configConsumer;
  }

  public WebserviceProcessException get() {
    return this.supplier.get();
  }

  public void modify(UnaryOperator<WebserviceProcessException> change) {
    // The setter is always called, even when the operator returns its input unchanged.
    this.consumer.accept(change.apply(this.supplier.get()));
  }
}
