/*
 * Declares exactly one script member, cal, typed as IDefaultBusinessCalendar and given help text;
 * CalendarValueProvider binds its actual value.
 */
package ch.veltavan.ivy.application.calendar.variable.impl;

import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

public class CalendarVariableProvider implements IvyMemberVariableProvider
{
  @Override
  public Stream<ScriptVar> ivyMembers()
  {
    var cal = ScriptVar.create("cal", IDefaultBusinessCalendar.class).helpText("The default business calendar.");
    return Stream.of(cal);
  }
}
