/*
 * Marker resolution that creates a missing method in the resource carrying the marker, delegating
 * to MissingMethodCreator without wrapping any exception.
 */
package ch.veltavan.ivy.dialog.jsf.quickfix;

import ch.veltavan.ivy.dialog.jsf.quickfix.impl.MissingMethodCreator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IMarkerResolution;

public class MissingMethodQuickFix implements IMarkerResolution
{
  /**
   * The generator strips method parameters from this name before constructing the fix.
   */
  private final String methodName;

  public MissingMethodQuickFix(String methodName)
  {
    this.methodName = methodName;
  }

  @Override
  public String getLabel()
  {
    return "Create method '" + this.methodName + "'";
  }

  @Override
  public void run(IMarker marker)
  {
    // The method is created for the file that carries the marker.
    IResource resource = marker.getResource();
    MissingMethodCreator missingMethodCreator = new MissingMethodCreator(resource);
    missingMethodCreator.createMethod(methodName);
  }
}
