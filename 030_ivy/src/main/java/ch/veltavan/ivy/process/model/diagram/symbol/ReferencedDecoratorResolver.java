/*
 * Contract for finding the decorator that a process element references; the static helper
 * delegates to ReferencedDecoratorResolvers instead of to an implementing instance.
 */
package ch.veltavan.ivy.process.model.diagram.symbol;

import ch.veltavan.ivy.process.internal.model.diagram.symbol.ReferencedDecoratorResolvers;
import ch.veltavan.ivy.process.model.BaseElement;

/**
 * Resolves the decorator referenced by a diagram element
 */
public interface ReferencedDecoratorResolver {

  Decorator resolveDecoratorReferencedBy(BaseElement element);

  static Decorator decoratorReferencedBy(BaseElement element) {
    return ReferencedDecoratorResolvers.resolveDecoratorReferencedBy(element);
  }
  
}
