/*
 * Gives the PrimeFaces spacer a client id that stays fixed instead of being computed from the view
 * tree.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.spacer;

import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.spacer.Spacer;

public class PSpacer extends Spacer {
  /**
   * Starts as a random UUID and becomes the component id once setId is called.
   */
  private String fClientId = UUID.randomUUID().toString();

  @Override
  public String getClientId(FacesContext context) {
    return fClientId;
  }

  @Override
  public void setId(String id) {
    super.setId(id);
    fClientId = id;
  }

}
