/*
 * Installs a default validator factory for tests when none is present and removes it again only
 * when push installed it. hasInstance records the state seen by the latest push, so pop must
 * follow push on the same instance.
 */
package ch.veltavan.ivy.server.internal.test;

import ch.veltavan.ivy.beanvalidation.ValidationUtil;
import ch.veltavan.ivy.macro.beanvalidation.IvyValidatorFactory;

import org.junit.jupiter.api.extension.ExtensionContext;

class ValidationContext {

  private static final ExtensionContext.Namespace NAMESPACE = ExtensionContext.Namespace.create(ValidationContext.class);

  private boolean hasInstance;

  static ValidationContext get(ExtensionContext context) {
    ExtensionContext.Store store = context.getStore(NAMESPACE);
    return store.getOrComputeIfAbsent(
            ValidationContext.class.getName(),
            key -> new ValidationContext(),
            ValidationContext.class);
  }

  void push() {
    // Remembering whether a factory already existed keeps pop from removing one that other code
    // set up.
    hasInstance = IvyValidatorFactory.hasInstance();
    if (!hasInstance) {
      var mi = ValidationUtil.getDefaultMessageInterpolator();
      var vf = ValidationUtil.createValidationFactory(mi);
      IvyValidatorFactory.getInstance(vf);
    }
  }

  void pop() {
    if (!hasInstance) {
      IvyValidatorFactory.removeInstance();
    }
  }
}
