/*
 * Ties an XHTML file to the process model version (pmv) whose project folder contains it, and to
 * that project's user dialog data. The constructor resolves the pmv from the context, derives the
 * user dialog manager from it, and fills in the app and pmv names when the caller gave only a
 * file. findPmv scans the pmvs of every application for the one whose project location is a path
 * prefix of the absolute file path. It reports any failure as null plus a warning.
 */
package ch.veltavan.ivy.xhtml.lsp.components;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;
import ch.veltavan.ivy.lsp.common.protocol.selection.FileSelectionProvider;
import ch.veltavan.log.Logger;

import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class XhtmlSelection implements FileSelectionProvider<XhtmlSelection.XhtmlContext> {

  /**
   * app and pmv are names. file is expected to be an absolute file system path for pmv lookup to
   * succeed.
   */
  public static record XhtmlContext(String app, String pmv, String file)
      implements FileContextProvider {

    public static final XhtmlContext UNDEFINED = new XhtmlContext("", "", "");

    /**
     * Leaves app and pmv empty so that, when a pmv is found, the constructor replaces them with
     * the resolved names.
     */
    public static XhtmlContext of(String file) {
      return new XhtmlContext("", "", file);
    }
  }

  private static final Logger LOGGER = Logger.getLogger(XhtmlSelection.class.getName());
  private final XhtmlContext context;
  private final Optional<IProcessModelVersion> pmv;
  private final Optional<IProjectUserDialogManager> userDialog;

  private XhtmlSelection(XhtmlContext context) {
    // The pmv has to be resolved first, because the user dialog manager is derived from it on the
    // next line.
    this.pmv = resolvePmv(context);
    this.userDialog = resolveUserDialog(pmv);
    // The context is rebuilt only when both names are empty and a pmv was found. A context that
    // already carries an app or pmv name is kept as given, even if it differs from the pmv found.
    if (pmv.isPresent() && context.app().isEmpty() && context.pmv().isEmpty()) {
      this.context = new XhtmlContext(pmv.get().getApplication().getName(), pmv.get().getName(),
          context.file());
    } else {
      this.context = context;
    }
  }

  @Override
  public XhtmlContext context() {
    return context;
  }

  public Optional<IProcessModelVersion> pmv() {
    return pmv;
  }

  public Optional<IProjectUserDialogManager> userDialog() {
    return userDialog;
  }

  /**
   * An empty pmv gives an empty result, so callers must check both Optionals.
   */
  private Optional<IProjectUserDialogManager> resolveUserDialog(
      Optional<IProcessModelVersion> optionalPmv) {
    return optionalPmv
        .map(p -> IUserDialogManager.instance()
            .getProjectDataModelFor(p.project()));
  }

  @Override
  public IProcessModelVersion findPmv(XhtmlContext xhtmlContext) {
    // A relative path, a path outside every project and an exception from the repository all end
    // here, giving null plus one warning instead of an exception.
    try {
      return findPmvFromPath(xhtmlContext);
    } catch (Exception ex) {
      LOGGER.warn("Cannot find pmv for xhtml context: " + xhtmlContext);
    }
    return null;
  }

  private IProcessModelVersion findPmvFromPath(XhtmlContext xhtmlContext) {
    var file = new Path(xhtmlContext.file());
    if (!file.isAbsolute()) {
      throw new IllegalArgumentException(
          "Given file path must be absolute but is '" + file + "'");
    }
    // findAny does not define which match is returned when the locations of several projects are
    // prefixes of the same file.
    return IApplicationRepository.instance().all().stream()
        .flatMap(IApplication::getProcessModelVersions)
        .filter(processModelVersion -> isPathOf(processModelVersion, file))
        .findAny()
        .orElseThrow(
            () -> new IllegalArgumentException(
                "Cannot find pmv with given file path '" + file + "'"));
  }

  /**
   * IPath.isPrefixOf compares whole segments: /ws/proj matches /ws/proj/view/a.xhtml but not
   * /ws/project2/a.xhtml. A pmv without a project, or one that throws, counts as no match, so a
   * single broken pmv does not stop the search over the rest.
   */
  private static boolean isPathOf(IProcessModelVersion pmv, IPath filePath) {
    try {
      IPath pmvProjectPath = getProjectPath(pmv);
      if (pmvProjectPath == null) {
        return false;
      }
      return pmvProjectPath.isPrefixOf(filePath);
    } catch (Exception ex) {
      return false;
    }
  }

  private static IPath getProjectPath(IProcessModelVersion pmv) {
    IProject project = IProcessModelVersionInternal.of(pmv).getEclipseProject();
    if (project != null) {
      return project.getLocation();
    }
    return null;
  }

  public static XhtmlSelection of(XhtmlContext context) {
    return new XhtmlSelection(context);
  }
}
