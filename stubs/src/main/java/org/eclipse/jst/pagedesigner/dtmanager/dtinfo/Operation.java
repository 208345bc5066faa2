// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dtmanager.dtinfo;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/** A transform operation named in the design-time info: its id, parameters and child operations. */
public class Operation
{
  private String id;
  private final EList<String> parameters = new BasicEList<>();
  private final EList<Operation> operations = new BasicEList<>();

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public EList<String> getParameters()
  {
    return parameters;
  }

  public EList<Operation> getOperations()
  {
    return operations;
  }
}
