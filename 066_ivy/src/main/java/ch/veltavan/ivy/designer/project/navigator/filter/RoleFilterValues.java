/*
 * Supplies the role command's parameter values, mapping each label shown to the user to the role
 * id that RoleFilterCommand reads from roleFilterId. Map.of yields an immutable map with no
 * defined order.
 */
package ch.veltavan.ivy.designer.project.navigator.filter;

import java.util.Map;

import org.eclipse.core.commands.IParameterValues;

public class RoleFilterValues implements IParameterValues
{
  @Override
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public Map getParameterValues()
  {
    return Map.of(
            "Process Expert", RoleFilterCommand.Role.PROCESS_EXPERT,
            "Process Tester/Performance Engineer", RoleFilterCommand.Role.TESTER,
            "Developer", RoleFilterCommand.Role.DEVELOPER
    );
  }

}
