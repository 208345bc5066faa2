// Stand-in for the Eclipse JSF tooling core bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.core.jsfappconfig.internal;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jst.jsf.facesconfig.emf.ConverterType;
import org.eclipse.jst.jsf.facesconfig.emf.ManagedBeanType;
import org.eclipse.jst.jsf.facesconfig.emf.ValidatorType;

/** The JSF application configuration of one project, gathered from all its providers. */
public interface IJSFAppConfigManager
{
  IProject getProject();

  List<ManagedBeanType> getManagedBeans();

  List<ConverterType> getConverters();

  List<ValidatorType> getValidators();
}
