/*
 * Exposes the default business calendar to scripts as the ivy member named cal, taking the
 * instance from the global injector each time variables are set for a request context.
 */
package ch.veltavan.ivy.application.calendar.internal.variable;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

public class CalendarValueProvider implements RequestContextVariableValueProvider
{
  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    IDefaultBusinessCalendar calendar = DiCore.getGlobalInjector().getInstance(IDefaultBusinessCalendar.class);
    // The name matches the cal variable declared by CalendarVariableProvider.
    factory.setIvyMember("cal", calendar);
  }
}
