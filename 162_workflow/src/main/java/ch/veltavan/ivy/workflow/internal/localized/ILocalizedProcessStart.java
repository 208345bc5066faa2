/*
 * Extends IProcessStart with per-locale name and description string sets, with removal warnings
 * suppressed.
 */
package ch.veltavan.ivy.workflow.internal.localized;

import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;

@SuppressWarnings("removal")
public interface ILocalizedProcessStart extends IProcessStart
{
  ILocalizedStrings names();

  ILocalizedStrings descriptions();
}
