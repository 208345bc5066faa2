/*
 * Bundles an action id, the element context the action targets and a free-form payload into one
 * immutable object. Jackson serializes it through the JsonProperty annotations on the three
 * fields.
 */
package ch.veltavan.ivy.inscription.lsp.action;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionElementContext;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Parameter object used to serialize inscription actions.
 */
public class InscriptionActionArgs
{
  @JsonProperty
  private final String actionId;

  @JsonProperty
  private final InscriptionElementContext context;

  /**
   * Typed as Object, so the JSON shape of the payload depends on the runtime class of the value
   * the caller passes in.
   */
  @JsonProperty
  private final Object payload;

  public InscriptionActionArgs(String actionId, InscriptionElementContext context, Object payload)
  {
    this.actionId = actionId;
    this.context = context;
    this.payload = payload;
  }

  public String actionId()
  {
    return actionId;
  }

  public InscriptionElementContext context()
  {
    return context;
  }

  public Object payload()
  {
    return payload;
  }
}
