package ch.veltavan.ivy.search.restricted.indexed;

/**
 * A field of an indexed object. Indexed object can have one or more fields with the same name.
 *
 */
@SuppressWarnings("javadoc")
public interface IIndexField
{
  /**
   * Not unique per object: one indexed object may hold several fields under the same name.
   */
  public String getName();

  public void setValueAsString(String valueAsString);

  public String getValueAsString();

  public boolean tokenized();

  public void setTokenized(boolean tokenized);

  public boolean stored();

  public void setStored(boolean stored);
}
