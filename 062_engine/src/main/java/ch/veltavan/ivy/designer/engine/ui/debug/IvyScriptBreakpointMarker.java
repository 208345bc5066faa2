package ch.veltavan.ivy.designer.engine.ui.debug;

/**
 * Marker class for ivyScript breakpoint markers.
 */

public class IvyScriptBreakpointMarker
{

  /**
   * Not instantiable; the class only holds the marker id constant.
   */
  private IvyScriptBreakpointMarker()
  {
    
  }
  
  public static final String MARKER_ID = "ch.veltavan.ivy.designer.engine.ui.ivyscriptBreakpointMarker";
}
