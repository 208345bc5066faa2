/*
 * Binds ValueObjectAccess to RuleModel. It passes on a supplier that yields the model and a
 * consumer for it, and adds no members of its own.
 */
package ch.veltavan.ivy.rule.process.element.validation;

import ch.veltavan.ivy.process.config.value.ValueObjectAccess;
import ch.veltavan.ivy.rule.process.element.RuleModel;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class RuleAccess extends ValueObjectAccess<RuleModel> {

  public RuleAccess(Supplier<RuleModel> configSupplier, Consumer<RuleModel> configConsumer) {
    super(configSupplier, configConsumer);
  }

}
