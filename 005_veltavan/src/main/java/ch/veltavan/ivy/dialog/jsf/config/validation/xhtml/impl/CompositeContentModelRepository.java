/*
 * Picks a content model per XML namespace: the ivy component namespace and JSF component
 * namespaces get a schema generated from the project, and every other namespace goes to the
 * wrapped static repository. Generation reads either the project's ivy component dialogs or the
 * .xhtml files of the namespace's component directory, turns them into XSD text and parses that
 * into a model. Results are kept in a concurrent map keyed by namespace, including empty ones from
 * failed generation, so each namespace is generated at most once per instance.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.view.ViewParser;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.ComponentUtil;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.ComponentXsdGenerator;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FileResource;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves schemas from the static models, but generates the models of the JSF component
 * namespaces from the project's JSF component files and of the ivy component namespace from the
 * project's user dialogs that are ivy components. Generated models are cached per namespace.
 */
public class CompositeContentModelRepository implements ContentModelRepository {

  private final ContentModelRepository staticModels;
  private final ProjectModel project;
  /**
   * Stores Optional values, so a namespace whose generation failed stays cached as empty and is
   * not generated again.
   */
  private final Map<String, Optional<XsdContentModel>> componentModels = new ConcurrentHashMap<>();

  public CompositeContentModelRepository(ContentModelRepository staticModels,
          ProjectModel project) {
    this.staticModels = staticModels;
    this.project = project;
  }

  @Override
  public Optional<XsdContentModel> modelFor(String namespaceUri) {
    if (namespaceUri == null) {
      return Optional.empty();
    }
    if (isComponentNamespace(namespaceUri)) {
      return componentModelFor(namespaceUri);
    }
    return staticModels.modelFor(namespaceUri);
  }

  private static boolean isComponentNamespace(String namespaceUri) {
    return ComponentUtil.isIvyComponentNamepace(namespaceUri)
            || ComponentUtil.isJsfComponentNamepace(namespaceUri);
  }

  private Optional<XsdContentModel> componentModelFor(String namespaceUri) {
    // Without a project there is nothing to generate from, and this empty result is not put in the
    // cache.
    if (project == null) {
      return Optional.empty();
    }
    return componentModels.computeIfAbsent(namespaceUri, this::generateModel);
  }

  private Optional<XsdContentModel> generateModel(String namespaceUri) {
    // Any failure while collecting components, generating or parsing the XSD becomes an empty
    // model, which then sits in the cache.
    try {
      var xsd = ComponentUtil.isIvyComponentNamepace(namespaceUri)
              ? ComponentXsdGenerator.generateIvyComponentXsd(ivyComponentsOf(project))
              : ComponentXsdGenerator.generateJsfComponentXsd(
                      jsfComponentsOf(project, namespaceUri), namespaceUri);
      return Optional.of(XsdContentModel.parseString(xsd));
    } catch (Exception ex) {
      return Optional.empty();
    }
  }

  private static List<IUserDialog> ivyComponentsOf(ProjectModel project) {
    var manager = IProjectUserDialogManager.of(project);
    // With no dialog manager the ivy XSD is still generated, from an empty component list.
    if (manager == null) {
      return List.of();
    }
    return manager.findAllUserDialogs().stream()
            .filter(IUserDialog::isIvyComponent)
            .toList();
  }

  private static List<ComponentXsdGenerator.JsfComponent> jsfComponentsOf(ProjectModel project,
          String namespaceUri) {
    var componentDir = ComponentUtil.jsfComponentDirOfNamespace(namespaceUri);
    var jsfComponentsDir = ComponentUtil.jsfComponentDir(project, componentDir);
    // Non-.xhtml files also map to null and are filtered out here, along with views that fail to
    // parse.
    return jsfComponentsDir.files().map(CompositeContentModelRepository::toJsfComponent)
            .filter(Objects::nonNull)
            .toList();
  }

  private static ComponentXsdGenerator.JsfComponent toJsfComponent(FileResource componentFile) {
    if (!componentFile.name().endsWith(".xhtml")) {
      return null;
    }
    // Strips the suffix to get the component name, e.g. "button.xhtml" becomes "button".
    var name = componentFile.name().substring(0,
            componentFile.name().length() - ".xhtml".length());
    try (var is = componentFile.read().inputStream()) {
      return new ComponentXsdGenerator.JsfComponent(name, ViewParser.parse(is));
    } catch (Exception ex) {
      // broken view file - do not fail the whole namespace over it
      return null;
    }
  }
}
