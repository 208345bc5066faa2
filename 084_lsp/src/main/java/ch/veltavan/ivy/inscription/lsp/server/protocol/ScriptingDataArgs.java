/*
 * Request parameters pairing an element context with a location string, which getLocation parses
 * into a qualified JsonPath on every call.
 */
package ch.veltavan.ivy.inscription.lsp.server.protocol;

import ch.veltavan.ivy.lsp.common.validation.JsonPath;

public class ScriptingDataArgs {

  private final InscriptionElementContext context;
  private final String location;

  public ScriptingDataArgs(InscriptionElementContext context, String location) {
    this.context = context;
    this.location = location;
  }

  public InscriptionElementContext getContext() {
    return context;
  }

  public JsonPath getLocation() {
    return JsonPath.qualified(location);
  }
}
