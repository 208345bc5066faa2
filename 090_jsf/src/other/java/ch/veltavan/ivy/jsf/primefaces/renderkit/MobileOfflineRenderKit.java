/*
 * A MobileRenderKit subclass whose getRenderer override passes every lookup unchanged to the
 * parent render kit.
 */
package ch.veltavan.ivy.jsf.primefaces.renderkit;

import javax.faces.render.Renderer;

import org.primefaces.mobile.renderkit.MobileRenderKit;

public class MobileOfflineRenderKit extends MobileRenderKit
{
  @Override
  public Renderer getRenderer(String family, String rendererType)
  {
    return super.getRenderer(family, rendererType);
  }

}
