package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.IProcessStartInternal;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.internal.element.AbstractProcessStart;
import ch.veltavan.ivy.workflow.internal.localized.ILocalizedProcessStart;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;

import java.util.List;

/**
 * Named callable sub-process start element. Its request path, name and description
 * are taken from the given start element definition.
 */
public class CallableSubProcessStart extends AbstractProcessStart implements ILocalizedProcessStart
{
  private final StartElementDefinition startDefinition;

  /**
   * Create a new named callable sub-process start element
   * 
   * @param wfPmv the workflow process version to which this element belongs
   * @param processStart the process start element which is used as base model for the callable element
   * @param definition definition of the callable sub-process element
   */
  public CallableSubProcessStart(WorkflowProcessModelVersion wfPmv, IProcessStartInternal processStart, StartElementDefinition definition)
  {
    super(wfPmv, processStart);
    this.startDefinition = definition;

  }

  @Override
  public PID pid()
  {
    return startDefinition.element().pid();
  }

  @Override
  public ISecurityMember getActivator()
  {
    return null;
  }

  @Override
  public List<IRole> roles()
  {
    return List.of();
  }

  @Override
  public boolean canAccess(IUserToken userToken)
  {
    return false;
  }

  @Override
  public boolean anonymous()
  {
    return false;
  }

  @Override
  public String getRequestPath()
  {
    return startDefinition.requestPath();
  }
  
  @Override
  public String getUserFriendlyRequestPath()
  {
    return startDefinition.userFriendlyRequestPath();
  }

  @Override
  public String getName()
  {
    return startDefinition.element().name();
  }

  @Override
  public ILocalizedStrings names()
  {
    return ILocalizedStrings.create(this::getName);
  }

  @Override
  public String getDescription()
  {
    return startDefinition.element().description();
  }

  @Override
  public ILocalizedStrings descriptions()
  {
    return ILocalizedStrings.create(this::getDescription);
  }
}
