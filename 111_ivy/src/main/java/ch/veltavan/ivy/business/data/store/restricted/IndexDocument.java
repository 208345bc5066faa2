/*
 * Holds one index document's id, numeric version and JSON body in public final fields.
 */
package ch.veltavan.ivy.business.data.store.restricted;

public class IndexDocument
{
  public final String id;
  public final long version;
  public final String json;

  public IndexDocument(String id, long version, String json)
  {
    this.id = id;
    this.version = version;
    this.json = json;
  }

}
