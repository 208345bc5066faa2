/*
 * Guice module that produces a Project marked FromCaseScope through
 * CaseProjectProcessModelVersionProvider and resolves IDefaultBusinessCalendar to
 * DefaultCalendarProxy.
 */
package ch.veltavan.ivy.workflow.restricted.di;

import ch.veltavan.di.scope.FromCaseScope;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.workflow.internal.di.CaseProjectProcessModelVersionProvider;
import ch.veltavan.ivy.workflow.restricted.calendar.DefaultCalendarProxy;

import com.google.inject.AbstractModule;

public class WorkflowModule extends AbstractModule
{
  @Override
  protected void configure()
  {
    bind(Project.class).annotatedWith(FromCaseScope.class).toProvider(CaseProjectProcessModelVersionProvider.class);

    // Unscoped, so each injection gets its own proxy, and an override set on one proxy is not seen
    // by another.
    bind(IDefaultBusinessCalendar.class).to(DefaultCalendarProxy.class);
  }
}
