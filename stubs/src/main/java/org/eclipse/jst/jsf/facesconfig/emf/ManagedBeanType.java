// Stand-in for the Eclipse JSF tooling faces-config model (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facesconfig.emf;

/** A {@code <managed-bean>} element of a faces-config: name, class, scope and whether it is created eagerly. */
public class ManagedBeanType
{
  private ManagedBeanNameType managedBeanName;
  private ManagedBeanClassType managedBeanClass;
  private ManagedBeanScopeType managedBeanScope;
  private boolean eager;

  public ManagedBeanNameType getManagedBeanName()
  {
    return managedBeanName;
  }

  public void setManagedBeanName(ManagedBeanNameType managedBeanName)
  {
    this.managedBeanName = managedBeanName;
  }

  public ManagedBeanClassType getManagedBeanClass()
  {
    return managedBeanClass;
  }

  public void setManagedBeanClass(ManagedBeanClassType managedBeanClass)
  {
    this.managedBeanClass = managedBeanClass;
  }

  public ManagedBeanScopeType getManagedBeanScope()
  {
    return managedBeanScope;
  }

  public void setManagedBeanScope(ManagedBeanScopeType managedBeanScope)
  {
    this.managedBeanScope = managedBeanScope;
  }

  public boolean isEager()
  {
    return eager;
  }

  public void setEager(boolean eager)
  {
    this.eager = eager;
  }
}
