package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.config;

import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import org.eclipse.jface.text.contentassist.ContentAssistant;

/**
 * Content assistant whose proposals widen with each repeated invocation; the status line of the
 * proposal popup names the visibility level that is shown.
 */
public class VisibiltyAwareContentAssistant extends ContentAssistant
{
  public VisibiltyAwareContentAssistant()
  {
    setRepeatedInvocationMode(true);
    setStatusLineVisible(true);
    showVisibilityInStatusLine(VisibilityLevel.defaultValue());
  }

  public void showVisibilityInStatusLine(VisibilityLevel visibilityLevel)
  {
    setStatusMessage("Showing " + visibilityLevel.name().toLowerCase() + " members. Press again to change the visibility.");
  }
}
