/*
 * Defines the seven palette groups, each pairing an identifier string used as the group key with a
 * display label; declaration order sets each group's position when
 * IvyStandardProcessPaletteExtension.addGroups registers them.
 */
package ch.veltavan.ivy.designer.process.ui.editor.palette.internal;

public enum PaletteGroup
{
  EVENT_GATEWAY("ch.veltavan.ivy.designer.process.ui.editor.palette.EventAndGateway", "Event & Gateway"),
  ACTIVITY("ch.veltavan.ivy.designer.process.ui.editor.palette.Activity", "Activity"),
  USER_DIALOG("ch.veltavan.ivy.designer.process.ui.editor.palette.UserDialog", "User Dialog"),
  CALLABLE_SUB("ch.veltavan.ivy.designer.process.ui.editor.palette.Subprocess", "Subprocess"),
  WEB_SERVICE("ch.veltavan.ivy.designer.process.ui.editor.palette.WebService", "WS Process"),
  BPMN("ch.veltavan.ivy.designer.process.ui.editor.palette.Bpmn", "BPMN Activity"),
  
  THIRD_PARTY("ThirdParty", "Community");

  private String fLabel;
  private String fIdentifier;

  /**
   * The null checks are assertions, so they run only when assertions are enabled; otherwise a null
   * identifier or label is stored as given.
   */
  private PaletteGroup(String identifier, String label)
  {
    assert identifier != null : "Parameter identifier must not be null";
    assert label != null : "Parameter label must not be null";
    
    fIdentifier = identifier;
    fLabel = label;
  }

  public String getLabel()
  {
    return fLabel;
  }

  public String getIdentifier()
  {
    return fIdentifier;
  }
}
