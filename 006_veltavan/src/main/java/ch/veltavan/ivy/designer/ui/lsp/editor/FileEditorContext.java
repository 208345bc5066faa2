/*
 * Builds two things for one editor file: a typed context object, which each subclass supplies
 * through the abstract createContext, and a browser URL for the editor page on the local engine.
 * Both are keyed by the same three values: the designer application's name, the process model
 * version name of the file's project, and the file's project-relative path. The constructor calls
 * the subclass's createContext before the subclass's own field initializers have run, so
 * implementations may rely only on their arguments.
 */
package ch.veltavan.ivy.designer.ui.lsp.editor;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.EngineUriResolver;

import java.net.URI;

import javax.ws.rs.core.UriBuilder;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IFile;

public abstract class FileEditorContext<C extends FileContextProvider> {

  private final C context;
  private final UriBuilder browserUrl;

  public FileEditorContext(IFile editorFile, String editorPath) {
    this.context = createContext(editorFile);
    this.browserUrl = createBrowserUrl(editorFile, editorPath);
  }

  public C getContext() {
    return context;
  }

  public String getBrowserUrl(boolean isDarkMode, boolean isReadonly) {
    // The stored builder is the shared template, so it is cloned before query parameters are
    // added. Without the clone, each call would keep appending theme and readonly to every later
    // URL.
    UriBuilder browserUrl = this.browserUrl.clone();
    if (isDarkMode) {
      browserUrl.queryParam("theme", "dark");
    }
    if (isReadonly) {
      browserUrl.queryParam("readonly", "true");
    }
    return browserUrl.toString();
  }

  private static UriBuilder createBrowserUrl(IFile editorFile, String editorPath) {
    IApplication app = IApplicationRepository.instance().designer().orElseThrow();
    URI baseUrl = EngineUriResolver.instance().local();
    var builder = UriBuilder.fromPath(baseUrl + app.getContextPath() + "/" + editorPath);
    builder.queryParam("server", Strings.CS.removeStart(baseUrl.toString(), "http://"));
    builder.queryParam("app", app.getName());
    builder.queryParam("pmv", pmvName(editorFile));
    builder.queryParam("file", filePath(editorFile));
    return builder;
  }

  private C createContext(IFile editorFile) {
    IApplication app = IApplicationRepository.instance().designer().orElseThrow();
    return createContext(app.getName(), pmvName(editorFile), filePath(editorFile));
  }

  protected abstract C createContext(String applicationName, String pmvName, String filePath);

  /**
   * A null file yields an empty string here and in filePath, so the URL and the context still get
   * "pmv" and "file" values, just empty ones.
   */
  private static String pmvName(IFile editorFile) {
    if (editorFile != null) {
      var project = IIvyProject.of(editorFile.getProject());
      return IProcessModelVersion.of(project.project()).getName();
    }
    return "";
  }

  private static String filePath(IFile editorFile) {
    if (editorFile != null) {
      return editorFile.getProjectRelativePath().toString();
    }
    return "";
  }

}
