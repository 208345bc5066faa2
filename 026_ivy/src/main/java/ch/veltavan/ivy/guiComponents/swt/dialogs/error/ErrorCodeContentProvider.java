/*
 * Builds the rows of the error code list each time the viewer asks for elements, treating the
 * input as the project to scan. Rows come in a fixed order: an optional catch-all entry, then the
 * custom codes found by ErrorCodeCollector, then optionally a separator and the system codes. A
 * LinkedHashSet keeps that order and drops any row equal to one already added.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.error;

import ch.veltavan.ivy.guiComponents.swt.dialogs.AbstractStructuredContentProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.CollectedUsageInfo;
import ch.veltavan.ivy.guiComponents.swt.dialogs.EventCodeSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.EmptyElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SeparatorElement;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ErrorCodeContentProvider extends AbstractStructuredContentProvider
{
  private ErrorCodeSearchDialog.ErrorCodeSearchFilter filter;


  public ErrorCodeContentProvider(ErrorCodeSearchDialog.ErrorCodeSearchFilter filter)
  {
    this.filter = filter;
  }

  @Override
  public Object[] getElements(Object inputElement)
  {
    // The filter flags decide which optional rows appear. Collection runs again on every call, so
    // the rows follow the project's current processes.
    Set<AbstractSelectableElement<EventCode<?>>> filteredErrorCodes = new LinkedHashSet<>();
    if (filter.showCatchAll)
    {
      filteredErrorCodes.add(EmptyElement.create("Catch All", "Catches all errors"));
    }

    // The cast expects the viewer input to be an IIvyProject, which is what the builder in
    // ErrorCodeSearchDialog passes. A null input gives no custom rows.
    Map<EventCode<?>, CollectedUsageInfo> collectedErrorCodes = ErrorCodeCollector
            .getAllErrorCodes(filter, (IIvyProject)inputElement);
    filteredErrorCodes.addAll(EventCodeSelectableElement.createCustom(collectedErrorCodes));

    if (filter.showIvySystemErrors)
    {
      filteredErrorCodes.add(new SeparatorElement<>());
      filteredErrorCodes.addAll(EventCodeSelectableElement.createSystem(toEventCodes(ErrorCodeCollector.IVY_ERROR_CODES)));
    }

    return filteredErrorCodes.toArray(new AbstractSelectableElement[filteredErrorCodes.size()]);
  }

  /**
   * Copies into a new list to widen the element type from ErrorCode to EventCode<?>, which the
   * generic List type alone will not allow.
   */
  private Collection<EventCode<?>> toEventCodes(List<ErrorCode> ivyErrorCodes)
  {
    return new ArrayList<>(ivyErrorCodes);
  }
}
