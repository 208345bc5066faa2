/*
 * Answers the questions a permission rule tree asks about one authorisable object: attribute
 * matches, list attributes, permissions of its security context and system permissions.
 * PermissionChecker builds a new instance per check, so the per-name caches and the lazily read
 * security context and descriptor last for one rule evaluation only. Lookups on the object run
 * inside Sudo.run or Sudo.get.
 */
package ch.veltavan.ivy.security.internal.permission;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.internal.SecurityContext;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithAttribute;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisableWithListAttribute;
import ch.veltavan.util.IvyRuntimeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionInstructionContext implements IPermissionInstructionContext
{
  /**
   * Per-name results of the one-argument matchesAttribute, so a rule naming THIS.owner twice asks
   * the object only once.
   */
  private final Map<String, Boolean> attributes = new HashMap<>();
  private final Map<String, List<IAuthorisableWithAttribute>> attributeLists = new HashMap<>();
  private final ch.veltavan.ivy.security.internal.SecurityManager securityManager;
  private SecurityContext securityContext;
  private ISecurityDescriptor securityDescriptor;
  private final IPersistentTransaction transaction;
  private final IAuthorisable authorisable;
  /**
   * Set after the first read even when the object has no security context, so a null context is
   * not fetched again.
   */
  private boolean securityEnvironmentWasReadFromAuthorisable = false;

  public PermissionInstructionContext(ch.veltavan.ivy.security.internal.SecurityManager securityManager, IAuthorisable authorisable, IPersistentTransaction transaction)
  {
    this.securityManager = securityManager;
    this.authorisable = authorisable;
    this.transaction = transaction;
  }

  @Override
  public boolean matchesAttribute(String attributeName)
  {
    Boolean isSet = attributes.get(attributeName);
    if (isSet != null)
    {
      return isSet;
    }

    // Objects that do not implement IAuthorisableWithAttribute cannot answer MATCHES THIS.xyz; the
    // check then fails with IvyRuntimeException instead of returning false.
    if (authorisable instanceof IAuthorisableWithAttribute)
    {
      isSet = matchesAttribute((IAuthorisableWithAttribute) authorisable, securityManager.getCurrentExecutionContext(), attributeName);
      attributes.put(attributeName, isSet);
      return isSet;
    }
    else
    {
      throw new IvyRuntimeException("Class " + authorisable.getClass().getName() + " must implemement interface " + IAuthorisableWithAttribute.class.getName() + " to support MATCHES THIS.xyz statements in permission checks");
    }
  }

  @Override
  public boolean hasPermission(IPermission permission)
  {
    // An object with no security context owns no permission; the second getSecurityContext call
    // below reuses the fields filled by the first.
    if (getSecurityContext() == null)
    {
      return false;
    }
    return getSecurityContext().hasPermission(transaction, getSecurityDescriptor(), permission);
  }

  private ISecurityDescriptor getSecurityDescriptor()
  {
    initSecurityEnvironmentFromAuthorisable();
    return securityDescriptor;
  }

  private SecurityContext getSecurityContext()
  {
    initSecurityEnvironmentFromAuthorisable();
    return securityContext;
  }

  private void initSecurityEnvironmentFromAuthorisable()
  {
    Sudo.run(() -> {
      if (!securityEnvironmentWasReadFromAuthorisable)
      {
        // The cast requires the SecurityContext implementation, and the descriptor is read from it
        // only when it is not null.
        securityContext = (SecurityContext) authorisable.getSecurityContext(transaction);
        if (securityContext != null)
        {
          securityDescriptor = securityContext.getSecurityDescriptor(transaction);
        }
        securityEnvironmentWasReadFromAuthorisable = true;
      }
    });
  }

  @Override
  public boolean hasSystemPermission(IPermission permission)
  {
    // Ignores the authorisable object and its security context entirely.
    return securityManager.hasSystemPermission(transaction, permission);
  }

  @Override
  public List<IAuthorisableWithAttribute> getListAttribute(String listName)
  {
    List<IAuthorisableWithAttribute> list = attributeLists.get(listName);
    if (list != null)
    {
      return list;
    }

    // The list is fetched once per name and cached like single attributes; objects without
    // IAuthorisableWithListAttribute fail with IvyRuntimeException.
    if (authorisable instanceof IAuthorisableWithListAttribute)
    {
      list = getListAttribute((IAuthorisableWithListAttribute) authorisable, listName);
      attributeLists.put(listName, list);
      return list;
    }
    else
    {
      throw new IvyRuntimeException("Class " + authorisable.getClass().getName() + " must implemement interface " + IAuthorisableWithListAttribute.class.getName() + " to support IS xyz IN ANY|SOME OF THIS.abc statements in permission checks");
    }
  }

  private List<IAuthorisableWithAttribute> getListAttribute(IAuthorisableWithListAttribute authorisableWithListAttribute, String listName)
  {
    return Sudo.get(() -> authorisableWithListAttribute.getListAttribute(transaction, listName));
  }

  private boolean matchesAttribute(IAuthorisableWithAttribute authorisableAttr, ISession currentExecutionContext, String attributeName)
  {
    return Sudo.get(() -> authorisableAttr.matchesAttribute(transaction, currentExecutionContext, attributeName));
  }

  /**
   * Unlike the one-argument form this is not cached, so an ANY OF or ALL OF rule evaluates each
   * list element afresh on every call, fetching the current execution context each time.
   */
  @Override
  public boolean matchesAttribute(IAuthorisableWithAttribute authorisableAttr, String attributeName)
  {
    return matchesAttribute(authorisableAttr, securityManager.getCurrentExecutionContext(), attributeName);
  }
}
