/*
 * Reacts to value changes in the UI model by redrawing the inscription mask's image from the
 * node's current symbol. A node whose shape symbol differs from its standard element symbol is
 * treated as user-decorated and left untouched. Otherwise the decorator referenced by the node
 * picks the symbol, which is rendered with the node's colour style and converted to an SWT image.
 */
package ch.veltavan.ivy.designer.inscription.ui.masks;

import ch.veltavan.awt.swt.Awt2SwtImage;
import ch.veltavan.ivy.components.visual.VisualAttr;
import ch.veltavan.ivy.process.config.element.ElementHolder;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.symbol.ReferencedDecoratorResolver;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ui.model.UiModelListener;
import ch.veltavan.ui.model.event.UiModelEvent;
import ch.veltavan.ui.model.event.ValueChangeEvent;

import java.awt.image.BufferedImage;

/**
 * Listener that updates the image of the inscription mask with the referenced decorator, if a
 * value has been changed.
 */
public class DecoratorUpdater implements UiModelListener
{
  private final BasicInscriptionEditor<?> inscriptionMask;
  private final ElementHolder<?> elementHolder;

  /**
   * Creates new instance of {@link DecoratorUpdater}
   * 
   * @param inscriptionMask inscription mask to update
   * @param elementHolder element holder of the inscription mask
   */
  public DecoratorUpdater(BasicInscriptionEditor<?> inscriptionMask, ElementHolder<?> elementHolder)
  {
    this.inscriptionMask = inscriptionMask;
    this.elementHolder = elementHolder;
  }

  @Override
  public void modelChanged(UiModelEvent event)
  {
    // All other event types are ignored.
    if (event instanceof ValueChangeEvent)
    {
      // The cast assumes that the holder's element is a node element.
      NodeElement node = (NodeElement) elementHolder.getElement();
      DiagramShape shape = node.getShape();
      Symbol symbol = shape.getSymbol();
      Symbol elementSymbol = shape.getStandardElementSymbol();
      // The image is not changed when the shape already carries a symbol other than the standard
      // one.
      if (hasUserDefinedDecorator(symbol, elementSymbol))
      {
        return;
      }
      Decorator decorator = ReferencedDecoratorResolver.decoratorReferencedBy(node);
      if (decorator == Decorator.NO_DECORATOR)
      {
        // Without a referenced decorator, the plain standard element type symbol is drawn.
        symbol = node.getShape().getStandardElementTypeSymbol();
      }
      else
      {
        symbol = symbol.decorator(decorator);
      }
      VisualAttr vattr = node.getLegacyAPI().getZObject().getField().getVisualAttr();
      // The project is passed as a supplier, so it is only looked up if drawing needs it.
      BufferedImage image = ElementSymbolFactory.drawNodeWithSymbol(symbol,
              vattr.getColorStyle(), () -> inscriptionMask.getProject().getProject());
      inscriptionMask.setImage(Awt2SwtImage.convertToSWT(image));
    }
  }

  private boolean hasUserDefinedDecorator(Symbol symbol, Symbol elementSymbol)
  {
    return !symbol.equals(elementSymbol);
  }
}
