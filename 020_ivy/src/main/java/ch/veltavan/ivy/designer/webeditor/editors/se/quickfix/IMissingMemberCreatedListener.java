package ch.veltavan.ivy.designer.webeditor.editors.se.quickfix;

/**
 * Listener notified when a missing member is created.
 */
public interface IMissingMemberCreatedListener
{
  /**
   * Called when a missing logic method, logic event or data attribute is created.
   * @param event offsets, type and expression of the created member
   */
  public void onMissingMemberCreated(MissingMemberEvent event);
}
