/*
 * Decides which symbol a node's shape shows. A symbol stored on the shape takes precedence, unless
 * it equals the type symbol from the node's legacy prototype; in that case the standard symbol is
 * returned instead, with a decorator attached when one is resolved from the node's references. The
 * custom icon is the decorator URI of an explicitly set symbol.
 */
package ch.veltavan.ivy.process.acl.diagram;

import ch.veltavan.ivy.components.visual.NodeVisualAttr;
import ch.veltavan.ivy.process.decorator.ReferencedDecoratorResolvers;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShapeSymbol;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;

import java.net.URI;
import java.util.Optional;

class SymbolsZ implements DiagramShapeSymbol
{
  private final NodeElement node;
  private final NodeVisualAttr visualAttr;

  SymbolsZ(NodeElement node, NodeVisualAttr visualAttr)
  {
    this.node = node;
    this.visualAttr = visualAttr;
  }

  @Override
  public Symbol getSymbol()
  {
    var symbol = visualAttr.getSymbol();
    // A stored symbol equal to the plain type symbol counts as not customised. For example, a
    // shape still showing its prototype's symbol gets the standard symbol back, including any
    // referenced decorator.
    if (symbol.equals(getStandardElementTypeSymbol()))
    {
      return getStandardElementSymbol();
    }
    return symbol;
  }

  @Override
  public Symbol getStandardElementSymbol()
  {
    var decorator = ReferencedDecoratorResolvers.resolveDecoratorReferencedBy(node);
    // Identity check against the NO_DECORATOR constant; when it matches, the bare type symbol is
    // returned.
    if (decorator == Decorator.NO_DECORATOR)
    {
      return getStandardElementTypeSymbol();
    }
    return getStandardElementTypeSymbol().decorator(decorator);
  }

  @Override
  public Symbol getStandardElementTypeSymbol()
  {
    return LegacyAPI.of(node).getZClass().getPrototype().getVisualAttr().getSymbol();
  }

  @Override
  public Optional<URI> getCustomIcon()
  {
    // Empty when no symbol was set explicitly, or when that symbol's decorator or its URI is null,
    // because Optional.map turns a null result into empty.
    return Optional.ofNullable(visualAttr.getExplicitSetSymbolOrNull())
            .map(Symbol::decorator).map(Decorator::uri);
  }

}
