package ch.veltavan.ivy.process.decorator;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;

import java.util.List;
import java.util.Objects;

public class ReferencedDecoratorResolvers {

    /**
     * The {@link ReferencedDecoratorResolver#resolveDecoratorReferencedBy(ch.veltavan.ivy.process.model.BaseElement) 
     * resolvers for referenced decorator} which will be called to get the decorator of a referenced symbol.
     */

    private static final List<ReferencedDecoratorResolver> resolvers =
            IIvyExtensionPointManager.instance().getExtensions(ReferencedDecoratorResolver.class);

    /**
     * Asks all resolvers for the decorator referenced by the element.
     * @param element
     * @return a decorator found by any resolver, or {@link Decorator#NO_DECORATOR} if none was found
     */
    public static Decorator resolveDecoratorReferencedBy(BaseElement element) {
        // Null and NO_DECORATOR answers are skipped. The stream is lazy, so resolvers after the
        // first match are not asked; findAny does not promise which match wins.
        return resolvers.stream()
                .map(resolver -> resolver.resolveDecoratorReferencedBy(element))
                .filter(Objects::nonNull)
                .filter(decorator -> decorator != Decorator.NO_DECORATOR)
                .findAny()
                .orElse(Decorator.NO_DECORATOR);
    }

    public static void addResolver(ReferencedDecoratorResolver resolver) {
        // The list is static, so an added resolver is seen by every later lookup.
        resolvers.add(resolver);
    }

    public static void removeResolver(ReferencedDecoratorResolver resolver) {
        // Removal goes by equals and removes only the first equal entry.
        resolvers.remove(resolver);
    }
}
