/*
 * Carries the type name text and result limit for a type search, together with the requesting
 * context.
 */
package ch.veltavan.ivy.java.restricted.search.lsp;

import ch.veltavan.ivy.lsp.common.protocol.context.PmvContextProvider;

public class TypeSearchRequest<C extends PmvContextProvider> {

  /**
   * Used when the two-argument constructor is called.
   */
  private static final int DEFAULT_LIMIT = 50;
  private final C context;
  private final String type;
  private final Integer limit;

  public TypeSearchRequest(C context, String typeName) {
    this(context, typeName, DEFAULT_LIMIT);
  }

  public TypeSearchRequest(C context, String typeName, Integer limit) {
    this.context = context;
    this.type = typeName;
    this.limit = limit;
  }

  public C getContext() {
    return context;
  }

  public String getType() {
    return type;
  }

  public Integer getLimit() {
    return limit;
  }
}
