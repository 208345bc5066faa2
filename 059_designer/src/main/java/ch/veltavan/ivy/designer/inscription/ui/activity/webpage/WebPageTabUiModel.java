/*
 * Builds the UI model behind a web page activity's tab: a page-file selector, a table of outgoing
 * links and a responsible-role permission model, each added as a child of the inherited tab. The
 * file selector validates by running a PageModifierValidator built from the configurator's
 * page-modifier view, so validation reads the same configuration the tab edits. The links table
 * reads and writes the page element's outgoing links directly, wrapping each link in a
 * LinkTable.LinkEntry on read and unwrapping it on write.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.webpage;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.inscription.ui.common.end.EndPageSelector;
import ch.veltavan.ivy.designer.inscription.ui.model.UiModel;
import ch.veltavan.ivy.designer.inscription.ui.model.validator.UiModelValidation;
import ch.veltavan.ivy.process.config.activity.webpage.WebPageConfigurator;
import ch.veltavan.ivy.process.config.event.end.PageModifierValidator;
import ch.veltavan.ivy.process.model.element.activity.WebPage;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ui.model.UiTableModel;
import ch.veltavan.ui.model.validation.ValidationState;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class WebPageTabUiModel extends UiModel<WebPage, WebPageConfigurator>
{
  public final UiModelValidation<PageModifierValidator> validator;
  public final EndPageSelector.UiModel fileInput;
  public final ActivityPermissionModel responsible;
  public final UiTableModel<LinkTable.LinkEntry> links;

  public WebPageTabUiModel(WebPageConfigurator configurator)
  {
    super(configurator);
    // Assigned before createUriModel runs, because the selector's validation supplier dereferences
    // this field when it is invoked.
    validator = new UiModelValidation<>(result -> new PageModifierValidator(configurator.toPageModifierConfigurator(), result));
    fileInput = createUriModel();
    links = createLinksModel();
    responsible = createResponsibleModel();
  }

  private EndPageSelector.UiModel createUriModel()
  {
    WebPage page = configurator.processElement;
    // Evaluated lazily on each validation, so it sees the configurator's current state rather than
    // the state at construction.
    Supplier<ValidationState> validate = () -> validator.validateWith(PageModifierValidator::validate);
    EndPageSelector.UiModel uiModel = new EndPageSelector.UiModel(IIvyProject.of(IProcessModelVersion.of(configurator.project)), page);
    uiModel.withValidator(validate);
    tab.addChild(uiModel);
    return uiModel;
  }

  private UiTableModel<LinkTable.LinkEntry> createLinksModel()
  {
    WebPage page = configurator.processElement;
    // The getter builds fresh entries from the page on every read, and the setter replaces the
    // whole outgoing link list at once.
    UiTableModel<LinkTable.LinkEntry> table = new UiTableModel<>(
        () -> page.getOutLinks().stream()
          .map(LinkTable.LinkEntry::new)
          .collect(Collectors.toList())
        , this::setLinks);
    tab.addChild(table);
    return table;
  }

  private void setLinks(List<LinkTable.LinkEntry> entries)
  {
    WebPage page = configurator.processElement;
    // Entry order is kept, so the table's row order becomes the page's link order.
    page.setOutLinks(entries.stream()
      .map(e -> e.getValue())
      .collect(Collectors.toList()));
  }

  private ActivityPermissionModel createResponsibleModel()
  {
    return new ActivityPermissionModel(configurator.toProtectedActivityConfigurator(), tab);
  }
}
