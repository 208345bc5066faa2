/*
 * Per-check evaluation context for one checked object and transaction. It answers instruction
 * queries by reading attributes, named lists, security context and descriptor from the object, and
 * system permissions from the security manager. Object reads go through Sudo. Single-attribute
 * results and lists are memoised in plain maps, and the security environment is read at most once
 * per instance.
 */
package ch.veltavan.ivy.security.internal.permission.instruction;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.IPermission;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.context.SecurityContext;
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
   * Memo of MATCHES THIS.name results by attribute name; a rule that tests owner twice asks the
   * object only once.
   */
  private final Map<String, Boolean> attributes = new HashMap<>();
  /**
   * Memo of list attributes by list name, filled by getListAttribute.
   */
  private final Map<String, List<IAuthorisableWithAttribute>> attributeLists = new HashMap<>();
  
  private final SecurityManager securityManager;
  private final IPersistentTransaction tx;
  private final IAuthorisable authorisable;
  private SecurityContext securityContext;
  private ISecurityDescriptor securityDescriptor;
  /**
   * Set once the security context and descriptor have been read, so a null context is not fetched
   * again.
   */
  private boolean securityEnvironmentWasReadFromAuthorisable = false;
  
  public PermissionInstructionContext(SecurityManager securityManager, IAuthorisable authorisable, IPersistentTransaction tx)
  {
    this.securityManager = securityManager;
    this.authorisable = authorisable;
    this.tx = tx;
    
  }

  @Override
  public boolean matchesAttribute(String attributeName)
  {
    // A stored false is returned as well, since only an absent key gives null.
    Boolean isSet = attributes.get(attributeName);
    if (isSet!=null)
    {
      return isSet;
    }
    
    if (authorisable instanceof IAuthorisableWithAttribute)
    {
      isSet = matchesAttribute((IAuthorisableWithAttribute)authorisable, securityManager.getCurrentExecutionContext(), attributeName);
      attributes.put(attributeName, isSet);
      return isSet;
    }
    
    // Objects that do not implement IAuthorisableWithAttribute cannot answer attribute rules, and
    // the evaluation fails with this exception.
    throw new IvyRuntimeException("Class "+authorisable.getClass().getName()+" must implemement interface "+
        IAuthorisableWithAttribute.class.getName()+" to support MATCHES THIS.xyz statements in permission checks");
  }
  
  @Override
  public boolean hasPermission(IPermission permission)
  {
    // Without a security context, the permission is denied rather than looked up.
    if (this.getSecurityContext() == null)
    {
      return false;
    }
    // Repeated getter calls here cost nothing extra, because the flag makes only the first one
    // read from the object.
    return this.getSecurityContext().hasPermission(tx, getSecurityDescriptor(), permission);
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
      // The descriptor is taken from the context just read, and is left null when that context is
      // null.
      if (!this.securityEnvironmentWasReadFromAuthorisable)
      {
        this.securityContext = (SecurityContext) this.authorisable.getSecurityContext(this.tx);
        this.securityDescriptor = this.securityContext == null ? null : this.securityContext.getSecurityDescriptor(this.tx);
        this.securityEnvironmentWasReadFromAuthorisable = true;
      }
    });
  }
  
  @Override
  public boolean hasSystemPermission(IPermission permission)
  {
    return this.securityManager.hasSystemPermission(this.tx, permission);
  }
  
  @Override
  public List<IAuthorisableWithAttribute> getListAttribute(String listName)
  {
    List<IAuthorisableWithAttribute> list = attributeLists.get(listName);
    // A list that is already cached is returned; the same list object serves each later query for
    // that name.
    if (list!=null)
    {
      return list;
    }
    
    if (this.authorisable instanceof IAuthorisableWithListAttribute)
    {
      IAuthorisableWithListAttribute authorisableWithListAttribute = (IAuthorisableWithListAttribute)this.authorisable;
      list = getListAttribute(authorisableWithListAttribute, listName);
      attributeLists.put(listName, list);
      return list;
    }
    
    // Objects that do not implement IAuthorisableWithListAttribute cannot answer list rules, and
    // the evaluation fails with this exception.
    throw new IvyRuntimeException("Class "+this.authorisable.getClass().getName()+" must implemement interface "+
        IAuthorisableWithListAttribute.class.getName()+" to support IS xyz IN ANY|SOME OF THIS.abc statements in permission checks");
  }

  private List<IAuthorisableWithAttribute> getListAttribute(IAuthorisableWithListAttribute authorisableWithListAttribute, String listName)
  {
    return Sudo.get(() -> 
      authorisableWithListAttribute.getListAttribute(tx, listName)
    );
  }
  
  /**
   * The current execution context is passed to the object along with the transaction, so it can
   * match against the current session.
   */
  private boolean matchesAttribute(IAuthorisableWithAttribute authorisableAttr, ISession currentExecutionContext, 
          String attributeName)
  {
    return Sudo.get(() ->
      authorisableAttr.matchesAttribute(tx, currentExecutionContext, attributeName)
    );
  }
  
  /**
   * Used for list entries; unlike the single-argument form, results here are not memoised, so each
   * call asks the entry again.
   */
  @Override
  public boolean matchesAttribute(IAuthorisableWithAttribute authorisableAttr, String attributeName)
  {
    return matchesAttribute(authorisableAttr, this.securityManager.getCurrentExecutionContext(), attributeName);
  }
}
