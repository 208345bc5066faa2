/*
 * Binds a RestPayloadMapping to a supplier that reads it and a consumer that stores it, passing
 * both unchanged to ValueObjectAccess and adding no members of its own.
 */
package ch.veltavan.ivy.process.config.activity.call.rest;

import ch.veltavan.ivy.process.config.value.ValueObjectAccess;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestPayloadMapping;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class RestPayloadAccess extends ValueObjectAccess<RestPayloadMapping>{

  public RestPayloadAccess(Supplier<RestPayloadMapping> configSupplier,
          Consumer<RestPayloadMapping> configConsumer)
  {
    super(configSupplier, configConsumer);
  }

}
