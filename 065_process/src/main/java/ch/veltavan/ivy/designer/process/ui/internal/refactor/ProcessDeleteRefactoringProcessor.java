/*
 * Deletes one or more processes. It passes the base processor their paths and adds to its
 * broken-reference search the override definitions that point at the deleted process. Each such
 * definition becomes a warning tied to its override configuration resource.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmDeleteRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.RefactorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.BrokenReference;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;
import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.util.IvyRuntimeException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;

public class ProcessDeleteRefactoringProcessor extends AbstractRdmDeleteRefactoringProcessor<IProcess>
{

  public ProcessDeleteRefactoringProcessor(List<IProcess> processes)
  {
    // The paths are passed in the same order as the list of processes.
    super(processes, getPathsOf(processes));
  }

  private static List<String> getPathsOf(List<IProcess> processes)
  {
    ArrayList<String> paths = new ArrayList<>();
    for (IProcess process : processes)
    {
      paths.add(process.getPath());
    }
    return paths;
  }

  @Override
  public Set<IBrokenReference> searchBrokenReferences()
  {
    // The base results are copied into a HashSet so the process-specific warnings can be added and
    // duplicates collapse. Failures in the override search are rethrown as IvyRuntimeException.
    Set<IBrokenReference> brokenReferences = new HashSet<IBrokenReference>(super.searchBrokenReferences());
    // Process specific checks
    try
    {
      addBrokenOverrideDefinitions(brokenReferences,
              RefactorUtil.getBrokenOverrideDefinitions(project(), getResourceDataModel().getPath(), OverrideType.PROCESS, null));
      return brokenReferences;
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  private static void addBrokenOverrideDefinitions(Set<IBrokenReference> warnings, List<IOverrideDefinitions> overrideDefinitions)
  {
    for (IOverrideDefinitions overrideDefinition : overrideDefinitions)
    {
      // The doubled apostrophes are MessageFormat's escape for a literal quote, so project "demo"
      // gives: From override definition in project 'demo' to deleted process.
      String message = "From override definition in project ''{0}'' to deleted process";
      message = MessageFormat.format(message, overrideDefinition.project().name());
      IResource overrideConfigResource = overrideDefinition.getResource();
      warnings.add(new BrokenReference(message, overrideConfigResource));
    }
  }

}
