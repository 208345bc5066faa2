// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dtmanager.dtinfo;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/** How a tag converts for the visual page: the operations to run. */
public class TagConvertInfo
{
  private final EList<Operation> operations = new BasicEList<>();

  public EList<Operation> getOperations()
  {
    return operations;
  }
}
