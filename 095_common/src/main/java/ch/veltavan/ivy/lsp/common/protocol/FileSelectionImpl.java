/*
 * Resolves a file-based selection to a process model version, trying the name lookup of
 * SelectionImpl first and then the file path. For the path, it searches every application in the
 * current security context for a version whose project location is a prefix of the absolute file.
 * Subclasses only supply findRdm, which runs during construction after this lookup.
 */
package ch.veltavan.ivy.lsp.common.protocol;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.security.ISecurityContext;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The selection of an project element that is represented by a file.
 */
public abstract class FileSelectionImpl<C extends FileSelectionContext, R extends ISavableResourceDataModel>
        extends SelectionImpl<C, R> {

  public FileSelectionImpl(C context) {
    super(context);
  }

  /**
   * Path search runs only when name lookup returns null, meaning a name is empty or the named
   * application lacks that version. The fallback never returns null; it throws, which aborts
   * construction.
   */
  @Override
  protected IProcessModelVersion findPmv(C context) {
    IProcessModelVersion result = super.findPmv(context);
    if (result != null) {
      return result;
    }
    return findPmvFromPath(context);
  }

  /**
   * Example: project location /ws/a matches file /ws/a/src/x.p.json. If project locations nest,
   * findAny does not fix which match is returned.
   */
  private static <C extends FileSelectionContext> IProcessModelVersion findPmvFromPath(C context) {
    Path file = new Path(context.getFile());
    if (!file.isAbsolute()) {
      throw new IllegalArgumentException("Given file path must be absolute but is '" + file + "'");
    }
    return IApplicationRepository.of(ISecurityContext.current()).all().stream()
            .flatMap(IApplication::getProcessModelVersions)
            .filter(pmv -> isPathOf(pmv, file))
            .findAny().orElseThrow(() -> new IllegalArgumentException("Cannot find pmv with given file path '" + file + "'"));
  }

  /**
   * Any exception while reading a project location counts as no match, so one failing version does
   * not stop the stream search.
   */
  private static boolean isPathOf(IProcessModelVersion pmv, IPath filePath) {
    try {
      IPath pmvProjectPath = getProjectPath(pmv);
      if (pmvProjectPath == null) {
        return false;
      }
      return pmvProjectPath.isPrefixOf(filePath);
    }
    catch (Exception ex) {
      return false;
    }
  }

  /**
   * Null means the version has no project; isPathOf treats that as no match.
   */
  private static IPath getProjectPath(IProcessModelVersion pmv) {
    IProject project = pmv.getProject();
    if (project != null) {
      return project.getLocation();
    }
    return null;
  }

  @Override
  protected abstract R findRdm(IProcessModelVersion pmv, C context);
}
