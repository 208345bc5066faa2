/*
 * Groups per-file text changes for the combine refactoring. When validation data is initialized, a
 * subclass supplies candidate files and builds one text change per file. Subclasses can use the
 * protected collector, which walks a folder in the data class's project and in its dependent
 * projects. Only changes that end up with an edit are added as children.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.restricted.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.change.MultiEditTextFileChange;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.log.Logger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;

public abstract class TextResourceCompositeChange extends CompositeChange
{

  protected static final Logger LOGGER = Logger.getPackageLogger(TextResourceCompositeChange.class);
  protected final DataClassCombineParameters parameters;

  public TextResourceCompositeChange(String name, DataClassCombineParameters parameters)
  {
    super(name);
    this.parameters = parameters;
  }

  @Override
  public void initializeValidationData(IProgressMonitor pm)
  {
    super.initializeValidationData(pm);
    // The monitor must be non-null here, although each child change is initialized with a null
    // monitor.
    pm.setTaskName("Collect modifications for change operation: " + getName());
    for (IFile changeCandidate : collectChangeCandidates())
    {
      MultiEditTextFileChange expressionChange = getTextChange(changeCandidate);
      expressionChange.initializeValidationData(null);
      // Files whose change produced no edit are left out, so the composite holds only files that
      // actually change.
      boolean hasChanges = (expressionChange.getEdit() != null);
      if (hasChanges)
      {
        add(expressionChange);
      }
    }
  }

  protected abstract Collection<IFile> collectChangeCandidates();

  protected final Collection<IFile> collectChangeCandidates(String searchStartPathProjectRelative, final String... searchFileExtension)
  {
    Set<IFile> changeCandidates = new HashSet<>();
    for (IIvyProject project : parameters.getCurrentAndDependentProjects())
    {
      try
      {
        // The folder path is relative to each project's root. Files are matched by extension
        // without the dot, for example "java".
        IFolder searchRootFolder = project.getProject().getFolder(searchStartPathProjectRelative);
        searchRootFolder.accept(resource ->
        {

          if (resource instanceof IFile)
          {
            IFile file = (IFile) resource;
            if (ArrayUtils.contains(searchFileExtension, file.getFileExtension()))
            {
              changeCandidates.add(file);
            }
          }
          // Returning true makes the visitor descend into every subfolder.
          return true;
        });
      }
      catch (CoreException ex)
      {
        // A project whose folder cannot be visited is logged and skipped, and the other projects
        // are still searched.
        LOGGER.warn("Ignoring [" + StringUtils.join(searchFileExtension, ",") + "] from project " + project + " within combine refactoring.", ex);
      }
    }
    return changeCandidates;
  }

  protected abstract MultiEditTextFileChange getTextChange(IFile file);

}
