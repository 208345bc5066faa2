/*
 * Wraps a map from original fields to their copies, giving views of the originals, of the copies,
 * and a lookup from one original to its copy.
 */
package ch.veltavan.ivy.components;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class CopiedFields
{
  private Map<ZField, ZField> oldToNew;
  
  public CopiedFields(Map<ZField, ZField> oldToNew)
  {
    this.oldToNew = oldToNew;
  }

  public Set<ZField> getOld()
  {
    return this.oldToNew.keySet();
  }

  public Collection<ZField> getNew()
  {
    return this.oldToNew.values();
  }

  public ZField getNewFieldFor(ZField oldField)
  {
    return this.oldToNew.get(oldField);
  }
}
