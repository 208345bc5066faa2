/*
 * Searchable capability that gives a dialog start a string GUID, shared by DialogStart and
 * DialogEventStart.
 */
package ch.veltavan.ivy.process.model.element.event.start.dialog;

import ch.veltavan.ivy.process.internal.search.SearchableFeature;

public interface DialogRequestable extends SearchableFeature
{
  public void setGuid(String guid);

  public String getGuid();
}
