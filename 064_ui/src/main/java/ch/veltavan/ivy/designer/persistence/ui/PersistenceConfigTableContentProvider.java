package ch.veltavan.ivy.designer.persistence.ui;

import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfig;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The rows of the persistence unit table: the persistence units of the configuration that is the
 * viewer's input. Any other input gives no rows.
 */
public class PersistenceConfigTableContentProvider implements IStructuredContentProvider
{
  @Override
  public Object[] getElements(Object inputElement)
  {
    if (inputElement instanceof IProcessDataPersistenceConfig)
    {
      return ((IProcessDataPersistenceConfig) inputElement).getPersistenceUnitConfigs().toArray();
    }
    return new Object[0];
  }
}
