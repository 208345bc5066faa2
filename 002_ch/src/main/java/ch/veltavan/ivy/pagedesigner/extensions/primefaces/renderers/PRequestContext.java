/*
 * PrimeFaces request context bound to a given faces context. It hands out one PWidgetBuilder,
 * created on first request and reused afterwards, and always reports left-to-right layout.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers;

import javax.faces.context.FacesContext;

import org.primefaces.context.PrimeRequestContext;
import org.primefaces.util.WidgetBuilder;

public class PRequestContext extends PrimeRequestContext
{
  private final FacesContext localContext;
  private WidgetBuilder localWidgetBuilder;

  public PRequestContext(FacesContext context)
  {
    super(context);
    localContext = context;
  }

  @Override
  public WidgetBuilder getWidgetBuilder()
  {
    // Lazily created, so every renderer asking this context shares one builder.
    if(localWidgetBuilder == null)
    {
        localWidgetBuilder = new PWidgetBuilder(localContext);
    }

    return localWidgetBuilder;
  }

  @Override
  public boolean isRTL()
  {
    return false;
  }
}
