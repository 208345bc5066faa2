// Stand-in for a native Swing web-browser library (outside code that no registry serves); written from the callers in this tree.
package chrriis.dj.nativeswing.swtimpl;

import chrriis.dj.nativeswing.NSOption;

/** The options of native panel components. */
public final class NSPanelComponent
{
  private static final NSOption DESTROY_ON_FINALIZATION = new NSOption("destroyOnFinalization");
  private static final NSOption CONSTRAIN_VISIBILITY = new NSOption("constrainVisibility");

  private NSPanelComponent()
  {
  }

  /** the native peer lives until the component is garbage collected, not only until it is removed */
  public static NSOption destroyOnFinalization()
  {
    return DESTROY_ON_FINALIZATION;
  }

  /** the native peer is clipped to the visible area of the component */
  public static NSOption constrainVisibility()
  {
    return CONSTRAIN_VISIBILITY;
  }
}
