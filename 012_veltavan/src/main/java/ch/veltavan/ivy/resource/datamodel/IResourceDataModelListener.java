/*
 * Callback invoked with an event when a resource data model changes.
 */
package ch.veltavan.ivy.resource.datamodel;

public interface IResourceDataModelListener
{

  void dataModelChanged(IResourceDataModelEvent event);
}
