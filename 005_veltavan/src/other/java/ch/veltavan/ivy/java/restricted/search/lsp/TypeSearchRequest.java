/*
 * Immutable request to search types by name in a language-server project context. It carries the
 * name to match and a result limit. The two-argument constructor sets the limit to DEFAULT_LIMIT,
 * which is 50.
 */
package ch.veltavan.ivy.java.restricted.search.lsp;

import ch.veltavan.ivy.lsp.common.protocol.context.ProjectContextProvider;

public class TypeSearchRequest<C extends ProjectContextProvider>
{
  private static final int DEFAULT_LIMIT = 50;

  private final C context;
  private final String type;
  private final Integer limit;

  public TypeSearchRequest(C context, String typeName) 
  {
    this(context, typeName, DEFAULT_LIMIT);
  }

  /**
   * The limit is taken as given, so this constructor can store null or any other value.
   */
  public TypeSearchRequest(C context, String typeName, Integer limit)
  {
    this.context = context;
    this.type = typeName;
    this.limit = limit;
  }

  public C getContext()
  {
    return context;
  }

  public String getType()
  {
    return type;
  }

  public Integer getLimit()
  {
    return limit;
  }
}
