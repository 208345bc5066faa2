// Stand-in for the Eclipse JSF tooling faces-config model (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facesconfig.emf;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/** A {@code <faces-config>} document; the lists are live. */
public class FacesConfigType
{
  private final EList<ApplicationType> application = new BasicEList<>();
  private final EList<ConverterType> converter = new BasicEList<>();
  private final EList<ManagedBeanType> managedBean = new BasicEList<>();
  private final EList<ValidatorType> validator = new BasicEList<>();

  public EList<ApplicationType> getApplication()
  {
    return application;
  }

  public EList<ConverterType> getConverter()
  {
    return converter;
  }

  public EList<ManagedBeanType> getManagedBean()
  {
    return managedBean;
  }

  public EList<ValidatorType> getValidator()
  {
    return validator;
  }
}
