package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;

import java.util.List;

/**
 * The context a permission instruction is executed in.
 * 
 */
public interface IPermissionInstructionContext
{
  /**
   * {@link IAuthorisable.attrName IS name} check for the authorisable object.
   * 
   * @param attributeName the attribute name
   * @return <code>true</code> if check succeeded otherwise <code>false</code>
   */
  boolean matchesAttribute(String attributeName);

  /**
   * Used for the { @link IAuthorisable.abc IS attrName IN ANY|SOME OF THIS.abc } rule. Return the list attribute for the
   * authorisbale object.
   * 
   * @param listName the list name
   * @return the list attribute
   */
  List<IAuthorisableWithAttribute> getListAttribute(String listName);

  /**
   * Used for the { @link IAuthorisable.abc IS attrName IN ANY|SOME OF THIS.abc } rule. Check if any of the list
   * attribute's elements identified by fListName matches the element identified by fAttributeName.
   * 
   * @param authorisable the authorisable
   * @param attributeName the list attribute
   * @return <code>true</code> if check succeeded otherwise <code>false</code>
   */
  boolean matchesAttribute(IAuthorisableWithAttribute authorisable, String attributeName);

  /**
   * Try to estimate if the current security context owns the given permission <b>code</b>
   * 
   * @param permission the permission object
   * @return <code>true</code> if permission is owned otherwise <code>false</code>
   */
  boolean hasPermission(IPermission permission);

  /**
   * Try to estimate if the system context owns the given permission <b>code</b>
   * 
   * @param permission the permission object
   * @return <code>true</code> if permission is owned otherwise <code>false</code>
   */
  boolean hasSystemPermission(IPermission permission);
}
