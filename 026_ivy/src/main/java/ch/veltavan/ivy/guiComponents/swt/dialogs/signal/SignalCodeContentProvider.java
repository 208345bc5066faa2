/*
 * Supplies the elements of the signal code selection list: a fixed "Empty" entry first, then one
 * selectable element per signal code that SignalCodeCollector finds in the workspace of the input
 * project, limited by the macro setting of the given filter.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.signal;

import ch.veltavan.ivy.guiComponents.swt.dialogs.AbstractStructuredContentProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.CollectedUsageInfo;
import ch.veltavan.ivy.guiComponents.swt.dialogs.EventCodeSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.EmptyElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.signal.SignalCodeSearchDialog.SignalCodeSearchFilter;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SignalCodeContentProvider extends AbstractStructuredContentProvider
{
  private SignalCodeSearchFilter filter;

  public SignalCodeContentProvider(SignalCodeSearchFilter filter)
  {
    this.filter = filter;
  }

  @Override
  public Object[] getElements(Object inputElement)
  {
    // A LinkedHashSet keeps the "Empty" entry at the top and the rest in insertion order, and
    // drops any element equal to one already added.
    Set<AbstractSelectableElement<EventCode<?>>> filteredCodes = new LinkedHashSet<>();
    filteredCodes.add(EmptyElement.create("Empty", "Receives no Signal"));
    // The input must be an IIvyProject. The workspace is searched again on every call, so the list
    // is rebuilt whenever the viewer asks for its elements.
    Map<EventCode<?>, CollectedUsageInfo> collectedCodes = SignalCodeCollector.getAllSignalCodes(filter, (IIvyProject)inputElement);
    filteredCodes.addAll(EventCodeSelectableElement.createCustom(collectedCodes));
    return filteredCodes.toArray(new AbstractSelectableElement[filteredCodes.size()]);
  }
}
