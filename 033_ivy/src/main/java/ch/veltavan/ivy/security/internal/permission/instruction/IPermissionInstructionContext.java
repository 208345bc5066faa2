/*
 * Lists what an instruction may ask while a rule is evaluated: attribute matches on the checked
 * object or on list entries, list lookup by name, and ordinary or system permission checks.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;

import java.util.List;

public interface IPermissionInstructionContext
{
  boolean matchesAttribute(String attributeName);
  List<IAuthorisableWithAttribute> getListAttribute(String listName);
  boolean matchesAttribute(IAuthorisableWithAttribute authorisableAttr, String attributeName);
  boolean hasPermission(IPermission permission);
  boolean hasSystemPermission(IPermission permission);
}
