/*
 * Lets the user pick a connector for a project in a filterable selection dialog. The choices are
 * REST client configs from the project and its required projects, and callable sub processes with
 * a start tagged connector. They are listed below fixed entries for creating a REST client and for
 * browsing the market. The dialog turns the chosen entry into a result: the wizard's new client,
 * the wrapped data object, or nothing after opening the market view. A loading error in either
 * source yields an empty stream for that source instead of failing.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.connect;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.designer.market.view.MarketView;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.guiComponents.swt.dialogs.AbstractStructuredContentProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.DoubleClickFilterContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SeparatorElement;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.Process;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.rest.client.config.restricted.IProjectRestClientsManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientConfig;
import ch.veltavan.ivy.rest.client.config.restricted.RestClientConfigAdapter;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class LocalExtensionBrowser
{

  /**
   * Returns empty when the dialog is cancelled or when the selection resolves to null, for example
   * after the market entry opens the market view.
   */
  public static Optional<Object> selectResource(Shell parent, List<?> items)
  {
    ExtensionDialog dialog = new ExtensionDialog(parent);
    // create runs before setInput and open, so the controls exist when the items are set.
    dialog.create();
    dialog.setInput(items);
    if (dialog.open() == Window.OK)
    {
      return Optional.ofNullable(dialog.getSelection());
    }
    return Optional.empty();
  }

  public static Optional<Object> selectResource(Shell parent, IIvyProject project)
  {
    var selected = selectResource(parent, loadAllItems(project));
    return selected;
  }

  private static List<?> loadAllItems(IIvyProject project)
  {
    // REST clients come first, then callable processes; the content provider puts its fixed
    // entries ahead of both.
    return Stream.concat(restClients(project), callable(project))
            .collect(Collectors.toList());
  }

  private static Stream<IRestClientConfig> restClients(IIvyProject project)
  {
    try
    {
      IProjectRestClientsManager restManager = project.getProjectRestClientConfigurationManager();
      // Each data model can hold several clients, and they are flattened into one stream across
      // the current and required projects.
      return restManager.getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS, new NullProgressMonitor())
              .getModels()
              .stream()
              .flatMap(clientRdm -> clientRdm.getRestClients().stream());
    }
    catch (ResourceDataModelException ex)
    {
      // An error from getDataModels drops all REST clients, not only the failing model.
      return Stream.empty();
    }
  }

  private static Stream<Process> callable(IIvyProject project)
  {
    try
    {
      IProjectProcessManager manager = project.getProjectProcessManager();
      // findDeep returns every tagged CallSubStart. A process with several such starts appears
      // once because of distinct.
      List<CallSubStart> starts = manager.searchAll(ProcessKind.CALLABLE_SUB)
              .type(CallSubStart.class)
              .tag("connector")
              .findDeep();
      return starts.stream()
              .map(BaseElement::getRootProcess)
              .distinct();
    }
    catch (ResourceDataModelException ex)
    {
      return Stream.empty();
    }
  }

  static class ExtensionDialog extends AbstractSelectionDialog
  {
    private ExtensionDialog(Shell shell)
    {
      super(shell);
    }

    @Override
    protected SelectionDialogContent createSelectionDialogContent(Composite parent)
    {
      getShell().setText("Insert Extension");
      var content = new DoubleClickFilterContent(parent, this, new ExtensionContentProvider())
      {
        private Browser docs;

        @Override
        protected Control createAdditionalDetailsControl()
        {
          // Browser renders the documentation as HTML, and setText replaces its content on each
          // new selection.
          docs = new Browser(this, SWT.BORDER | SWT.WRAP);
          return docs;
        }

        @Override
        protected void updateDetails(Object selectedElement)
        {
          // Other selections leave the previous text in place.
          if (selectedElement instanceof AbstractSelectableElement)
          {
            String text = StringUtils.trimToEmpty(((AbstractSelectableElement<?>) selectedElement).getDocumentation());
            docs.setText(text);
          }

        }
      };
      return content;
    }

    @Override
    public Object getSelection()
    {
      Object selection = super.getSelection();
      if (selection instanceof CreateRestClientEntry)
      {
        // If the wizard ends with an empty selection, control falls through to the generic branch
        // below, which returns this entry's data.
        ISelection newClient = EclipseUiUtil.EclipseWizardUtil.openWizard(getParentShell(), "ch.veltavan.ivy.rest.client.ui.internal.wizard.NewRestClientWizard");
        if (!newClient.isEmpty())
        {
          return EclipseSelectionUtil.getFirstElement(newClient);
        }
      }
      if (selection instanceof BrowseMarketEntry)
      {
        EclipseUiUtil.EclipseViewUtil.showAndFocusView(MarketView.VIEW_ID);
        // A null result makes selectResource return an empty Optional.
        return null;
      }
      if (selection instanceof AbstractSelectableElement)
      {
        @SuppressWarnings("unchecked")
        var entry = (AbstractSelectableElement<Object>) selection;
        // Unwraps the IRestClientConfig or Process the entry was built from.
        return entry.getData();
      }
      return selection;
    }
  }

  private static final class ExtensionContentProvider extends AbstractStructuredContentProvider
  {
    @Override
    public Object[] getElements(Object inputElement)
    {
      if (inputElement instanceof List<?> items)
      {
        // Items of any other type map to null in toEntry and are dropped here.
        Stream<AbstractSelectableElement<?>> existing = items.stream().<AbstractSelectableElement<?>>map(res -> toEntry(res)).filter(Objects::nonNull);
        // Fixed entries come first: create, market, then a separator before the loaded items.
        List<AbstractSelectableElement<IRestClientConfig>> statics = List.of(new CreateRestClientEntry(),
                new BrowseMarketEntry(),
                new SeparatorElement());
        var all = Stream.concat(statics.stream(), existing);
        return all.toArray(AbstractSelectableElement[]::new);
      }
      // Input that is not a list shows no entries.
      return new AbstractSelectableElement[0];
    }

    private AbstractSelectableElement<?> toEntry(Object res)
    {
      if (res instanceof IRestClientConfig)
      {
        return new RestClientEntry((IRestClientConfig) res);
      }
      if (res instanceof Process)
      {
        return new CallableSubEntry((Process) res);
      }
      return null;
    }
  }

  /**
   * Opens the dialog on a new Shell with two in-memory clients, so it can be tried without a
   * project.
   */
  public static void main(String[] args)
  {
    var ms = new TstClient("microsoft");
    ms.setDescription("the fancy ms-graph universe accessor");
    ms.setUri("https://graph.microsoft.com/v1.0/");
    List<TstClient> clients = List.of(ms, new TstClient("docuSign"));
    selectResource(new Shell(), clients);
  }

  /**
   * Minimal in-memory REST client config used only by main. The URI defaults to a localhost
   * address, and each instance gets a random id.
   */
  private static class TstClient extends RestClientConfigAdapter
  {
    private final String name;
    private final UUID id;
    private String uri = "http://localhost";
    private String description;

    public TstClient(String name)
    {
      this.name = name;
      this.id = UUID.randomUUID();
    }

    @Override
    public UUID getId()
    {
      return id;
    }

    @Override
    public String getName()
    {
      return name;
    }

    @Override
    public String getDescription()
    {
      return description;
    }

    public void setDescription(String description)
    {
      this.description = description;
    }

    @Override
    public String getUri()
    {
      return uri;
    }

    public void setUri(String uri)
    {
      this.uri = uri;
    }
  }
}
