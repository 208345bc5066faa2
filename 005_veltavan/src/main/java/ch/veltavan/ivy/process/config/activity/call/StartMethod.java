/*
 * Holds what a caller needs to show about one callable start: its signature, description,
 * deprecation flag and decorator icon URI. The event constructor reads these once from a
 * CallableStartEvent, while the signature-only constructor leaves the other values empty. The
 * getters then return the stored values unchanged, except that the signature is handed out as a
 * reference or as display text.
 */
package ch.veltavan.ivy.process.config.activity.call;

import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.Tags;

import java.net.URI;

public final class StartMethod
{
  private final CallSignature signature;
  private final String description;
  private final boolean deprecated;
  private final URI decoratorUri;

  public StartMethod(CallableStartEvent event)
  {
    signature = event.getSignature();
    description = event.getDescription();
    decoratorUri = decoratorUri(event.getShape());
    // The event must also implement Tagable, or this cast throws ClassCastException.
    Tags tags = ((Tagable) event).getTags();
    // The method counts as deprecated only when its tags contain the exact text "deprecated".
    deprecated = tags.contains("deprecated");
  }

  /**
   * A shape without a predefined symbol falls back to its custom symbol URI, or null if it has
   * none; a symbol whose decorator equals NO_DECORATOR yields null.
   */
  private static URI decoratorUri(DiagramShape shape)
  {
    Symbol symbol = shape.getSymbol();
    if (symbol == null)
    {
      return shape.getCustomSymbol().orElse(null);
    }
    var decorator = symbol.decorator();
    if (Decorator.NO_DECORATOR.equals(decorator))
    {
      return null;
    }
    return decorator.uri();
  }

  /**
   * No description and no decorator, and never deprecated.
   */
  public StartMethod(CallSignature signature)
  {
    this.signature = signature;
    this.description = null;
    this.decoratorUri = null;
    this.deprecated = false;
  }

  public CallSignatureRef getSignature()
  {
    return signature.toReference();
  }

  public String getText()
  {
    // An empty signature shows a placeholder instead of a signature text.
    if(signature.isEmpty())
    {
      return "<no entries available>";
    }
    return signature.toSimpleNameSignatureWithReturn();
  }

  public String getDescription()
  {
    return description;
  }

  public boolean isDeprecated()
  {
    return deprecated;
  }

  public URI getDecoratorUri()
  {
    return decoratorUri;
  }
}
