// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;

/** The outcome of validating resources: the messages, the resources the validation depends on. */
public class ValidationResult
{
  private final List<ValidatorMessage> messages = new ArrayList<>();
  private final List<IMessage> reportedMessages = new ArrayList<>();
  private IResource[] dependsOn = new IResource[0];
  private int numberOfValidatedResources;

  public void add(ValidatorMessage message)
  {
    messages.add(message);
  }

  public ValidatorMessage[] getMessages()
  {
    return messages.toArray(new ValidatorMessage[0]);
  }

  public void setDependsOn(IResource[] resources)
  {
    dependsOn = resources == null ? new IResource[0] : resources.clone();
  }

  public int getNumberOfValidatedResources()
  {
    return numberOfValidatedResources;
  }

  public void incrementNumberOfValidatedResources()
  {
    numberOfValidatedResources++;
  }

  /** the reporter that collects messages of validators that report through the older interface */
  public IReporter getReporter(IProgressMonitor monitor)
  {
    return new IReporter()
    {
      @Override
      public List<?> getMessages()
      {
        return new ArrayList<>(reportedMessages);
      }

      @Override
      public void addMessage(Object origin, IMessage message)
      {
        reportedMessages.add(message);
      }
    };
  }
}
