/*
 * Bundles what validating one XHTML file needs: the parsed document, the project, a Java index
 * with an EL type repository built from it, and the user dialog the file belongs to, if any. The
 * dialog is looked up once in the constructor from the file's location inside the project. Whether
 * it was found decides if elContextFor builds a dialog-bound or a static-page EL context. All
 * contexts share one XML parser instance.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContext;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.TypeRepository;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.CompositeComponentCollector;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.LocalVariableCollector;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.XhtmlNamespaceMapper;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.XhtmlValidationContext;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocumentParser;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.nio.zip.ZipFs;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;

/**
 * JDK based implementation of the {@link XhtmlValidationContext}.
 */
public class JdkXhtmlValidationContext implements XhtmlValidationContext {

  private static final XmlDocumentParser XML_PARSER = new JdkXmlDocumentParser();

  private final ProjectModel project;
  private final URI file;
  private final XmlDocument document;
  private final TypeRepository types;
  private final JavaIndex javaIndex;
  private final IProjectUserDialog dialog;

  /**
   * @param project the parent project of this context
   * @param javaIndex the java index of this context
   * @param file the URI of the dialog file to inspect
   * @param document the parsed document
   */
  public JdkXhtmlValidationContext(ProjectModel project, JavaIndex javaIndex, URI file,
          XmlDocument document) {
    this.project = project;
    this.file = file;
    this.document = document;
    this.javaIndex = javaIndex;
    this.types = TypeRepository.forIndex(javaIndex);
    // Runs last, after all other fields are set; a null result makes elContextFor build
    // static-page contexts.
    this.dialog = resolveDialog(project, file);
  }

  private static IProjectUserDialog resolveDialog(ProjectModel project, URI file) {
    if (project == null || file == null) {
      return null;
    }
    try {
      var userDialogs = IProjectUserDialogManager.of(project);
      if (userDialogs == null) {
        return null;
      }
      var filePath = Path.of(file).toAbsolutePath();
      var projectPath = getLocation(Path.of(project.fs().root().uri()));
      // Files outside the project's location get no dialog.
      if (projectPath == null || !filePath.startsWith(projectPath)) {
        return null;
      }
      // The dialog is the folder holding the file, e.g. a project at /ws/p and a file
      // /ws/p/src/a/B/B.xhtml give the relative folder src/a/B; a file directly in the project
      // root has no parent and gets no dialog.
      var dialogPath = projectPath.relativize(filePath).getParent();
      if (dialogPath == null) {
        return null;
      }
      var resource = project.fs().root().folder(FilePath.of(dialogPath));
      return userDialogs.getDataModelFor(resource);
    } catch (Exception ex) {
      return null;
    }
  }

  private static Path getLocation(Path nioPath) {
    // For a zip-backed root, the location is the path of the URI built from the root URI's
    // scheme-specific part, which gives a default file system path that can be compared with the
    // file's path; other roots are just made absolute.
    if (ZipFs.isZipPath(nioPath)) {
      URI fileUri = URI.create(nioPath.toUri().getRawSchemeSpecificPart());
      return Path.of(fileUri.getPath());
    }
    return nioPath.toAbsolutePath();
  }

  @Override
  public List<XmlNode> documentRoots() {
    return document.roots();
  }

  @Override
  public TypeRepository elTypes() {
    return types;
  }

  @Override
  public JavaIndex javaIndex() {
    return javaIndex;
  }

  @Override
  public boolean hasProject() {
    return project != null;
  }

  @Override
  public ProjectModel project() {
    return project;
  }

  @Override
  public boolean hasDialog() {
    return dialog != null;
  }

  @Override
  public IProjectUserDialog dialog() {
    return dialog;
  }

  @Override
  public String filePath() {
    // Requires a non-null file; only the path component of the URI is returned.
    return file.getPath();
  }

  @Override
  public ElContext elContextFor(XmlElement element) {
    var ns = new XhtmlNamespaceMapper(element);
    var vars = new LocalVariableCollector(elTypes(), element);
    var cc = new CompositeComponentCollector(elTypes(), element);
    // All three helpers are built from the given element, so every call makes a new context.
    if (hasDialog()) {
      return ElContext.forUserDialog(elTypes(), dialog, vars, cc, ns);
    }
    return ElContext.forStaticPage(elTypes(), vars, cc, ns);
  }

  @Override
  public XmlDocumentParser xmlParser() {
    return XML_PARSER;
  }

}
