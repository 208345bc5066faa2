/*
 * Extension contract for finding the decorator an element refers to; the static helper delegates
 * to the aggregator, which asks every registered resolver and returns the first real decorator.
 */
package ch.veltavan.ivy.process.decorator;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;

public interface ReferencedDecoratorResolver {

  /**
   * @see ReferencedDecoratorResolvers
   */
  Decorator resolveDecoratorReferencedBy(BaseElement element);

  /**
   * @see ReferencedDecoratorResolvers
   */
  static Decorator decoratorReferencedBy(BaseElement element) {
    return ReferencedDecoratorResolvers.resolveDecoratorReferencedBy(element);
  }

}
