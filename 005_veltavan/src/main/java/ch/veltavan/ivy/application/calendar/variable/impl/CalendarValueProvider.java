/*
 * Supplies the value of the script member cal: on each setVariables call it fetches
 * IDefaultBusinessCalendar from DI and binds it on the request context factory, matching the cal
 * variable that CalendarVariableProvider declares.
 */
package ch.veltavan.ivy.application.calendar.variable.impl;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.vars.request.RequestContextFactory;
import ch.veltavan.ivy.scripting.vars.request.RequestContextVariableValueProvider;

public class CalendarValueProvider implements RequestContextVariableValueProvider
{
  @Override
  public void setVariables(RequestContextFactory factory) throws IvyScriptException
  {
    IDefaultBusinessCalendar calendar =  DI.get(IDefaultBusinessCalendar.class);
    factory.setIvyMember("cal", calendar);
  }

}
