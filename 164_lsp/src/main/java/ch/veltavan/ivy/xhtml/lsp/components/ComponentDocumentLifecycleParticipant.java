/*
 * Writes and caches generated component schema files for open documents. ComponentUriResolver asks
 * projectXsdPath for a schema. The first request for a document builds an XSD from the project's
 * ivy components. For a document and composite namespace, it builds one from the xhtml files in
 * that namespace's resources folder. Either schema is written under the project's target/xsd
 * folder and its absolute path is cached. didClose drops a document's cached entries, and the
 * other lifecycle events do nothing.
 */
package ch.veltavan.ivy.xhtml.lsp.components;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.view.ViewParser;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.util.io.resource.FileResource;

import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.lemminx.dom.DOMDocument;
import org.eclipse.lemminx.services.extensions.IDocumentLifecycleParticipant;

/**
 * Generates and caches the component xsd files per opened document.
 */
public class ComponentDocumentLifecycleParticipant implements IDocumentLifecycleParticipant
{
  /**
   * Maps a document path to its generated schema path. On a ConcurrentHashMap, computeIfAbsent
   * runs the creation at most once per key even under concurrent requests.
   */
  private final Map<String, String> ivyComponentXsdStore = new ConcurrentHashMap<>();
  /**
   * Keys join the document path, a colon and the namespace, so didClose can remove all namespaces
   * of one document by matching the path plus colon.
   */
  private final Map<String, String> jsfComponentXsdStore = new ConcurrentHashMap<>();

  @Override
  public void didOpen(DOMDocument document)
  {
  }

  @Override
  public void didChange(DOMDocument document)
  {
  }

  @Override
  public void didSave(DOMDocument document)
  {
  }

  @Override
  public void didClose(DOMDocument document)
  {
    var baseUri = document.getBaseURI();
    ivyComponentXsdStore.remove(baseUri);
    jsfComponentXsdStore.entrySet().removeIf(entry -> entry.getKey().startsWith(baseUri + ":"));
  }

  public String projectXsdPath(String fileUri)
  {
    // When creation returns null, computeIfAbsent stores nothing, so a document outside any user
    // dialog is tried again on every request.
    return ivyComponentXsdStore.computeIfAbsent(fileUri, this::createIvyComponentXsd);
  }

  public String projectXsdPath(String fileUri, String namespaceUri)
  {
    return jsfComponentXsdStore.computeIfAbsent(fileUri + ":" + namespaceUri,
            uri -> createJsfComponentXsd(fileUri, namespaceUri));
  }

  private String createIvyComponentXsd(String fileUri)
  {
    var selection = XhtmlSelection.of(XhtmlSelection.XhtmlContext.of(fileUri));
    if (selection.userDialog().isEmpty())
    {
      return null;
    }
    var userDialogManager = selection.userDialog().get();
    // All documents of one project write the same target/xsd/components.xsd, so each generation
    // overwrites the last.
    var file = targetFile(userDialogManager.project());
    var ivyComponents = userDialogManager.findAllUserDialogs().stream()
            .filter(IUserDialog::isIvyComponent)
            .toList();
    file.write().string(ComponentXsdGenerator.generateIvyComponentXsd(ivyComponents));
    return Path.of(file.uri()).toAbsolutePath().toString();
  }

  private String createJsfComponentXsd(String fileUri, String namespaceUri)
  {
    var selection = XhtmlSelection.of(XhtmlSelection.XhtmlContext.of(fileUri));
    if (selection.userDialog().isEmpty())
    {
      return null;
    }

    var userDialogManager = selection.userDialog().get();
    // For a namespace ending in "forms", the components come from webContent/resources/forms and
    // the schema goes to target/xsd/forms/components.xsd.
    var componentDir = ComponentUtil.jsfComponentDirOfNamespace(namespaceUri);
    var jsfComponentsDir = ComponentUtil.jsfComponentDir(userDialogManager.project(), componentDir);
    var jsfComponents = jsfComponentsDir.files()
            .map(ComponentDocumentLifecycleParticipant::toJsfComponent)
            .filter(Objects::nonNull)
            .toList();
    var file = targetFile(userDialogManager.project(), componentDir);
    file.write().string(ComponentXsdGenerator.generateJsfComponentXsd(jsfComponents, namespaceUri));
    return Path.of(file.uri()).toAbsolutePath().toString();
  }

  private static ComponentXsdGenerator.JsfComponent toJsfComponent(FileResource componentFile)
  {
    if (!componentFile.name().endsWith(".xhtml"))
    {
      return null;
    }
    // Strips the extension, so "button.xhtml" becomes the component name "button".
    var name = componentFile.name().substring(0, componentFile.name().length() - ".xhtml".length());
    try (var is = componentFile.read().inputStream())
    {
      return new ComponentXsdGenerator.JsfComponent(name, ViewParser.parse(is));
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  private static FileResource targetFile(Project project)
  {
    return targetFile(project, null);
  }

  private static FileResource targetFile(Project project, String subFolder)
  {
    var targetDir = project.fs().root()
            .folder("target")
            .folder("xsd");
    if (subFolder != null)
    {
      targetDir = targetDir.folder(subFolder);
    }
    return targetDir.file("components.xsd");
  }

}
