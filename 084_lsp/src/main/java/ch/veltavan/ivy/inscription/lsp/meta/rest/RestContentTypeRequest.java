/*
 * Holds one flag that chooses body content types (true) or accept types (false).
 */
package ch.veltavan.ivy.inscription.lsp.meta.rest;

public class RestContentTypeRequest
{
  private final boolean forBody;

  public RestContentTypeRequest(boolean forBody)
  {
    this.forBody = forBody;
  }

  public boolean isForBody()
  {
    return forBody;
  }
}
