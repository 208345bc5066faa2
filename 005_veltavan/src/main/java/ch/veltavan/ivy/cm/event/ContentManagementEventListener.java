package ch.veltavan.ivy.cm.event;

/**
 * Is told about content objects and values that were created, changed or deleted.
 */
public interface ContentManagementEventListener
{
  void event(ContentManagementEvent event);
}
