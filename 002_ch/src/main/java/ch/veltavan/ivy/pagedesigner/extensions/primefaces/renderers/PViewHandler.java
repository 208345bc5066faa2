/*
 * ViewHandler whose every operation is a no-op. No view is created, restored or rendered, and no
 * state is written. Locale, render kit id, resource URL and websocket URL lookups all return null.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers;

import java.io.IOException;
import java.util.Locale;

import javax.faces.FacesException;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

class PViewHandler extends ViewHandler
{
  private static final String UNUSED = "unused";

  @SuppressWarnings(UNUSED)
  @Override
  public Locale calculateLocale(FacesContext context)
  {
    return null;
  }

  @SuppressWarnings(UNUSED)
  @Override
  public String calculateRenderKitId(FacesContext context)
  {
    return null;
  }

  @SuppressWarnings(UNUSED)
  @Override
  public UIViewRoot createView(FacesContext context, String viewId)
  {
    return null;
  }

  @SuppressWarnings(UNUSED)
  @Override
  public String getActionURL(FacesContext context, String viewId)
  {
    // This is the only lookup that yields a non-null value: an empty action URL.
    return "";
  }

  @SuppressWarnings(UNUSED)
  @Override
  public String getResourceURL(FacesContext context, String path)
  {
    return null;
  }

  @SuppressWarnings(UNUSED)
  @Override
  public String getWebsocketURL(FacesContext context, String channel)
  {
    return null;
  }

  @SuppressWarnings(UNUSED)
  @Override
  public void renderView(FacesContext context, UIViewRoot viewToRender) throws IOException, FacesException
  {
  }

  @SuppressWarnings(UNUSED)
  @Override
  public UIViewRoot restoreView(FacesContext context, String viewId)
  {
    return null;
  }

  @SuppressWarnings(UNUSED)
  @Override
  public void writeState(FacesContext context) throws IOException
  {
  }
}
