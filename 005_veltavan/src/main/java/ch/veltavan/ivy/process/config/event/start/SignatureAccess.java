/*
 * Wraps a getter and setter pair for a call signature, so callers can read the signature or
 * replace it in one read-modify-write step.
 */
package ch.veltavan.ivy.process.config.event.start;

import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;

import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class SignatureAccess
{
  public final Supplier<CallSignature> supplier;
  public final Consumer<CallSignature> consumer;

  public SignatureAccess(CallableStartEvent element)
  {
    // Binds to the event's own getter and setter, so each modify writes straight back to that
    // element.
    this(element::getSignature, element::setSignature);
  }

  public SignatureAccess(Supplier<CallSignature> configSupplier, Consumer<CallSignature> configConsumer)
  {
    this.supplier = configSupplier;
    this.consumer = configConsumer;
  }

  public CallSignature get()
  {
    return this.supplier.get();
  }

  public void modify(UnaryOperator<CallSignature> change)
  {
    // Reads the current signature, applies the change and passes the operator's return value to
    // the consumer, which stores whatever is returned.
    consumer.accept(change.apply(this.supplier.get()));
  }

}
