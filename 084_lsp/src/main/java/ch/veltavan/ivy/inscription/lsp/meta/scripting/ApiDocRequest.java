/*
 * Holds the parameters of an apiDoc request: the inscription context that locates the project, the
 * type name, and an optional method name with its parameter type names. DefaultScriptingMeta turns
 * these into a ProjectDocItem.
 */
package ch.veltavan.ivy.inscription.lsp.meta.scripting;

import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;

import java.util.List;

public class ApiDocRequest {

  private final InscriptionContext context;
  private final String type;
  private final String method;
  private final List<String> paramTypes;

  public ApiDocRequest(InscriptionContext context, String type, String method, List<String> paramTypes) {
    this.context = context;
    this.type = type;
    this.method = method;
    this.paramTypes = paramTypes;
  }

  public InscriptionContext getContext() {
    return context;
  }

  public String getType() {
    return type;
  }

  public String getMethod() {
    return method;
  }

  public List<String> getParamTypes() {
    return paramTypes;
  }
}
