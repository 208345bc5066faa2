/*
 * Guice module for the workflow layer: the process model version marked with FromCaseScope comes
 * from CaseProjectProcessModelVersionProvider, and the default business calendar interface is
 * served by DefaultCalendarProxy.
 */
package ch.veltavan.ivy.workflow.restricted.di;

import ch.veltavan.di.scope.FromCaseScope;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.workflow.internal.di.CaseProjectProcessModelVersionProvider;
import ch.veltavan.ivy.workflow.restricted.calendar.DefaultCalendarProxy;

import com.google.inject.AbstractModule;

public class WorkflowModule extends AbstractModule {

  @Override
  protected void configure() {
    bind(IProcessModelVersion.class)
      .annotatedWith(FromCaseScope.class)
      .toProvider(CaseProjectProcessModelVersionProvider.class);
    bind(IDefaultBusinessCalendar.class).to(DefaultCalendarProxy.class);
  }
}
