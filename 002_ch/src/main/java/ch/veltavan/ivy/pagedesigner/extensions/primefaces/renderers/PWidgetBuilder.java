/*
 * Widget builder that first renders the script block for the id. It then opens a jQuery
 * document-ready callback "$(function(){", so the widget initialization written next runs after
 * the page loads.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers;

import java.io.IOException;

import javax.faces.context.FacesContext;

import org.primefaces.util.WidgetBuilder;

public class PWidgetBuilder extends WidgetBuilder
{
  public PWidgetBuilder(FacesContext context)
  {
    super(context, null);
  }

  @Override
  public WidgetBuilder init(String widgetClass, String widgetVar, String id) throws IOException
  {
    this.renderScriptBlock(id);

    context.getResponseWriter().write("$(function(){");
    this.init(widgetClass, widgetVar, id, true);
    return this;
  }
}
