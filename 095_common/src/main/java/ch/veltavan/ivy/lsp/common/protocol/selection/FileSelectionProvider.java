/*
 * Resolves a PMV for a file context: first by the application and PMV names, and when those give
 * nothing, by finding the PMV whose Eclipse project location contains the file's absolute path.
 */
package ch.veltavan.ivy.lsp.common.protocol.selection;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;
import ch.veltavan.ivy.security.ISecurityContext;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public interface FileSelectionProvider<C extends FileContextProvider> extends PmvSelectionProvider<C> {

  @Override
  C context();

  @Override
  default IProcessModelVersion findPmv(C context) {
    // A null result, such as the one from blank names, falls back to the path lookup.
    var pmv = PmvSelectionProvider.super.findPmv(context);
    if (pmv != null) {
      return pmv;
    }
    return findPmvFromPath(context);
  }

  private IProcessModelVersion findPmvFromPath(C context) {
    IPath file = new Path(context.file());
    // Relative paths cannot be matched against project locations, so they are rejected.
    if (!file.isAbsolute()) {
      throw new IllegalArgumentException("Given file path must be absolute but is '" + file + "'");
    }
    // Searches every application in the current security context; with several matches any one may
    // come back, and with none this throws.
    return IApplicationRepository.of(ISecurityContext.current()).all().stream()
      .flatMap(IApplication::getProcessModelVersions)
      .filter(pmv -> isPathOf(pmv, file))
      .findAny()
      .orElseThrow(() -> new IllegalArgumentException("Cannot find pmv with given file path '" + file + "'"));
  }

  private boolean isPathOf(IProcessModelVersion pmv, IPath filePath) {
    try {
      var pmvProjectPath = getProjectPath(pmv);
      // A PMV without an Eclipse project cannot contain the file.
      if (pmvProjectPath == null) {
        return false;
      }
      // The test compares path segments: /ws/demo is a prefix of /ws/demo/src/A.java but not of
      // /ws/demo2/A.java.
      return pmvProjectPath.isPrefixOf(filePath);
    } catch (Exception ex) {
      return false;
    }
  }

  private IPath getProjectPath(IProcessModelVersion pmv) {
    @SuppressWarnings("restriction")
    var project = IProcessModelVersionInternal.of(pmv).getEclipseProject();
    if (project != null) {
      return project.getLocation();
    }
    return null;
  }
}
