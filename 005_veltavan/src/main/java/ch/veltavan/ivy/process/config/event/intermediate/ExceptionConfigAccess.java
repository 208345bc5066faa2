/*
 * Gives typed access to an ExceptionConfig value by handing the base class a supplier that reads
 * it and a consumer that stores it.
 */
package ch.veltavan.ivy.process.config.event.intermediate;

import ch.veltavan.ivy.process.config.value.ValueObjectAccess;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class ExceptionConfigAccess extends ValueObjectAccess<ExceptionConfig>
{
  public ExceptionConfigAccess(Supplier<ExceptionConfig> read, Consumer<ExceptionConfig> write)
  {
    super(read, write);
  }

}
