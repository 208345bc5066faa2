/*
 * Marker resolution generator that reads the marked file and extracts the EL expression between
 * the marker's start and end. It maps "data." to two attribute fixes and "logic." to a method fix
 * and an event fix. Its prefixes are package-visible so the quick assist processor classifies
 * expressions the same way.
 */
package ch.veltavan.ivy.dialog.jsf.quickfix;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.ivy.dialog.jsf.quickfix.impl.MissingMemberUtil;
import ch.veltavan.log.Logger;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;

public class MissingMemberResolutionGenerator implements IMarkerResolutionGenerator
{
  /**
   * Package-private so MissingMemberQuickAssistProcessor reuses the same prefixes.
   */
  final static String EL_DATACLASS_PREFIX = "data.";
  final static String EL_LOGIC_PREFIX = "logic.";
  private final static Logger LOGGER = Logger.getClassLogger(MissingMemberResolutionGenerator.class);
  /**
   * One shared empty array is returned whenever no fix applies, so callers never receive null.
   */
  private final static IMarkerResolution[] NO_RESOLUTIONS = new IMarkerResolution[] {};

  @Override
  public IMarkerResolution[] getResolutions(IMarker marker)
  {
    // Defaults to -1 when the marker lacks the attribute; the values are passed to extractEl
    // unchanged.
    int charStart = marker.getAttribute(IMarker.CHAR_START, -1);
    int charEnd = marker.getAttribute(IMarker.CHAR_END, -1);
    // Stays empty if reading fails, so extraction still runs on empty content instead of aborting.
    String fileContent = "";
    try
    {
      // The cast assumes the marker sits on a file; a ClassCastException is caught and logged by
      // the handler below like any read failure.
      IFile file = (IFile) marker.getResource();
      fileContent = EclipseResourceUtil.getContentAsString(file);
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not create marker because file " + marker.getResource().getName() + " could not be read", ex);
    }
    String extractedEl = MissingMemberUtil.extractEl(fileContent, charStart, charEnd);
    if (extractedEl == null)
    {
      return NO_RESOLUTIONS;
    }
    if (extractedEl.startsWith(EL_DATACLASS_PREFIX))
    {
      String expressionWithoutBeanName = Strings.CS.removeStart(extractedEl, EL_DATACLASS_PREFIX);
      // The String-typed variant comes first and the untyped one second, matching the order used
      // by the quick assist.
      return new IMarkerResolution[] { new MissingDataAttributeQuickFix(expressionWithoutBeanName, "String"),
              new MissingDataAttributeQuickFix(expressionWithoutBeanName, null) };
    }
    else if (extractedEl.startsWith(EL_LOGIC_PREFIX))
    {
      String expressionWithoutBeanName = Strings.CS.removeStart(extractedEl, EL_LOGIC_PREFIX);
      // The method fix gets the name without parameters, and the event fix gets the full remainder
      // after the prefix.
      return new IMarkerResolution[] {
              new MissingMethodQuickFix(MissingMemberUtil.stripMethodParameters(expressionWithoutBeanName)),
              new MissingEventQuickFix(expressionWithoutBeanName) };
    }
    return NO_RESOLUTIONS;
  }
}
