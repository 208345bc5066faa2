/*
 * Declares one ivy member variable, cal, typed as the default business calendar interface with
 * help text; CalendarValueProvider supplies the value for each request context.
 */
package ch.veltavan.ivy.application.calendar.internal.variable;

import ch.veltavan.ivy.application.calendar.IDefaultBusinessCalendar;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableProvider;

import java.util.stream.Stream;

public class CalendarVariableProvider implements IvyMemberVariableProvider
{
  @Override
  public Stream<ScriptVar> ivyMembers()
  {
    ScriptVar cal = ScriptVar.create("cal", IDefaultBusinessCalendar.class)
      .helpText("The default business calendar.");
    return Stream.of(cal);
  }
}
