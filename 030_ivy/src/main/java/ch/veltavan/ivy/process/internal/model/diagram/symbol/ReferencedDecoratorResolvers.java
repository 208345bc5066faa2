/*
 * Merges the decorator answers of all ReferencedDecoratorResolver extensions, which are fetched
 * once when the class loads into a shared static list. Resolvers can be added or removed through
 * that list while the program runs.
 */
package ch.veltavan.ivy.process.internal.model.diagram.symbol;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.symbol.ReferencedDecoratorResolver;

import java.util.List;
import java.util.Objects;

public class ReferencedDecoratorResolvers
{
  private static final List<ReferencedDecoratorResolver> resolvers = IIvyExtensionPointManager.instance().getExtensionsSilent(ReferencedDecoratorResolver.class);

  public static Decorator resolveDecoratorReferencedBy(BaseElement element)
  {
    // Null and NO_DECORATOR answers are skipped. If several resolvers answer, findAny may return
    // any of them. If none does, NO_DECORATOR is returned.
    return resolvers.stream()
            .map(resolver -> resolver.resolveDecoratorReferencedBy(element))
            .filter(Objects::nonNull)
            .filter(decorator -> decorator != Decorator.NO_DECORATOR)
            .findAny()
            .orElse(Decorator.NO_DECORATOR);
  }

  public static void addResolver(ReferencedDecoratorResolver resolver)
  {
    resolvers.add(resolver);
  }

  public static void removeResolver(ReferencedDecoratorResolver resolver)
  {
    resolvers.remove(resolver);
  }
}
