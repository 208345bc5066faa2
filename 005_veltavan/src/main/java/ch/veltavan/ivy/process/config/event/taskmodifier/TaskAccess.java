/*
 * Specializes the generic value-object access for TaskConfig, passing the base class a supplier
 * that yields a task config and a consumer that receives one.
 */
package ch.veltavan.ivy.process.config.event.taskmodifier;

import ch.veltavan.ivy.process.config.value.ValueObjectAccess;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class TaskAccess extends ValueObjectAccess<TaskConfig> {
  public TaskAccess(Supplier<TaskConfig> configSupplier, Consumer<TaskConfig> configConsumer) {
    super(configSupplier, configConsumer);
  }
}
