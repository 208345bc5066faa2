/*
 * Derives the symbol drawn for a node's shape from the node's class and its stored visual schema.
 * The base symbol comes from the node class, falling back to the unknown symbol, and gets a
 * decorator when the node references one. A non-blank icon in the schema then adds a decorator
 * made from that icon on top.
 */
package ch.veltavan.ivy.process.model.simpl.diagram;

import ch.veltavan.ivy.process.decorator.ReferencedDecoratorResolvers;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShapeSymbol;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.symbol.StandardSymbols;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.schema.visual.NodeShapeSchema;

import java.net.URI;
import java.util.Optional;
import java.util.function.Predicate;

class DiagramSymbolS implements DiagramShapeSymbol {

  private final NodeShapeSchema visual;
  private final NodeElement node;

  public DiagramSymbolS(NodeElement node, NodeShapeSchema visual) {
    this.node = node;
    this.visual = visual;
  }

  @Override
  public Optional<URI> getCustomIcon() {
    // A null or blank icon gives an empty result; a string that is not a valid URI makes
    // URI.create throw IllegalArgumentException.
    return Optional.ofNullable(visual.icon)
            .filter(Predicate.not(String::isBlank))
            .map(URI::create);
  }

  @Override
  public Symbol getSymbol() {
    // The icon decorator is applied to getStandardElementSymbol's result, so it comes after any
    // referenced decorator.
    return getCustomIcon()
            .map(Decorator::fromUri)
            .map(d -> getStandardElementSymbol().decorator(d))
            .orElseGet(this::getStandardElementSymbol);
  }

  @Override
  public Symbol getStandardElementSymbol() {
    var standard = getStandardElementTypeSymbol();
    var decorator = ReferencedDecoratorResolvers.resolveDecoratorReferencedBy(node);
    if (decorator == Decorator.NO_DECORATOR) {
      return standard;
    }
    return standard.decorator(decorator);
  }

  @Override
  public Symbol getStandardElementTypeSymbol() {
    var symbol = StandardSymbols.forElement(node.getClass());
    return Optional.ofNullable(symbol)
            .orElse(StandardSymbols.Ivy.UNKNOWN);
  }
}
