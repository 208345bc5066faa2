/*
 * Holds the UI models behind the Name tab for one process element: name, description, attached
 * documents and, for Tagable elements, tags. Name and description read and write the element
 * through getter and setter lambdas, and documents are backed by the element's project when one is
 * found. Tag suggestions come from a workspace-wide search merged with the element's predefined
 * tags. Only name, description and documents are registered as children of the inherited tab
 * model.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.name;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.Documented;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.value.Tags;
import ch.veltavan.ivy.process.search.ProcessSearchField;
import ch.veltavan.ivy.process.search.ProcessSearchableSystem;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.search.restricted.ISearchQuery;
import ch.veltavan.ivy.search.restricted.SearchMatch;
import ch.veltavan.ivy.search.restricted.SearchScope;
import ch.veltavan.ivy.ui.model.IvyUiModelFactory;
import ch.veltavan.ivy.ui.model.UiTagsModel;
import ch.veltavan.ui.model.UiTextModel;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

public final class NameTabUiModel extends UiModel<BaseElement, AbstractProxyElementConfigurator<BaseElement>>
{
  public final UiTextModel name;
  public final UiTextModel description;
  public final DocumentsUiModel documents;
  public final UiTagsModel tags;

  /**
   * Variant whose name field shows the supplier's value, while its setter ignores input and its
   * enabler returns false, so the field cannot be edited.
   */
  public static NameTabUiModel createWithDisabledName(AbstractProxyElementConfigurator<? extends BaseElement> configurator,
          Supplier<String> nameSupplier)
  {
    UiTextModel readOnlyName = new IvyUiModelFactory()
            .text(nameSupplier, t -> {})
            .withEnabler(() -> false);
    return new NameTabUiModel(configurator, readOnlyName);
  }

  public NameTabUiModel(AbstractProxyElementConfigurator<? extends BaseElement> configurator)
  {
    this(configurator, createNameModifier(configurator));
  }

  private static UiTextModel createNameModifier(AbstractProxyElementConfigurator<? extends BaseElement> configurator)
  {
    // Calls getElement on every read and write instead of holding on to one element.
    Supplier<String> get = () -> configurator.getElement().getName();
    Consumer<String> set = newName -> configurator.getElement().setName(newName);
    return new IvyUiModelFactory().text(get, set);
  }

  private NameTabUiModel(AbstractProxyElementConfigurator<? extends BaseElement> configurator, UiTextModel nameModel)
  {
    // Unchecked cast so the wildcard-typed configurator fits the superclass's type parameter.
    super((AbstractProxyElementConfigurator<BaseElement>) configurator);
    name = nameModel;
    description = create().text(() -> model.getDescription(), desc -> model.setDescription(desc));
    documents = createDocuments();
    tab.addChild(name).addChild(description).addChild(documents);
    // Null when the element is not Tagable; NameTab checks this to decide whether to build the
    // tags widgets.
    tags = createTags();
  }

  private DocumentsUiModel createDocuments()
  {
    IProject project = IIvyProject.of(IProcessModelVersion.of(configurator.project)).getProject();
    // Falls back to an empty documents model when the element is not Documented or the project has
    // no file-system location.
    if (model instanceof Documented && (project.getLocation() != null))
    {
      Documented node = (Documented) model;
      return new DocumentsUiModel(node::getDocuments, node::setDocuments, project);
    }
    return DocumentsUiModel.createEmpty();
  }

  private UiTagsModel createTags()
  {
    BaseElement element = configurator.getElement();
    if (element instanceof Tagable)
    {
      Tagable tagable = (Tagable) element;
      // The workspace search runs only when this supplier is called, not when the model is built.
      Supplier<Tags> all = () -> findAllWorkspaceTags(tagable);
      return new IvyUiModelFactory().tags(tagable::getTags, tagable::setTags, all);
    }
    return null;
  }

  private static Tags findAllWorkspaceTags(Tagable tagable)
  {
    SearchScope<ProcessSearchField> scope = SearchScope.create(ProcessSearchField.TAGS).build();
    ISearchQuery<ProcessSearchField, BaseElement> query = ProcessSearchableSystem
            .instance().createSearchQuery("*", scope);
    query.execute(null);

    // Every match is cast to Tagable; tags in Tags.STANDARD are dropped, and names that differ
    // only in case collapse to the first spelling seen.
    Map<String, String> tagNames = query.getResult().getMatches().stream()
            .map(SearchMatch::getMatchingObject)
            .map(Tagable.class::cast)
            .map(Tagable::getTags)
            .flatMap(t -> t.toList().stream())
            .filter(n -> !Tags.STANDARD.contains(n))
            .collect(Collectors.toMap(n -> n.toLowerCase(), n -> n, (a,b) -> a));
    // A predefined tag replaces any spelling of the same name: found Urgent, urgent and Review
    // plus predefined URGENT give URGENT and Review, which the case-sensitive sort orders as
    // Review, URGENT.
    tagable.getPredefinedTags().toList().forEach(n -> tagNames.put(n.toLowerCase(), n));
    String[] tagNameList = tagNames.values().toArray(i -> new String[i]);
    Arrays.sort(tagNameList);
    return new Tags(tagNameList);
  }
}
