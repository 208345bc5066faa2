/*
 * Lets the user pick one resource of a REST service spec in a filterable selection dialog.
 * selectResource builds a RestSpecDialog, feeds it the spec, optionally preselects a resource, and
 * on OK returns the chosen RestResource. RestSpecContentProvider wraps each resource in a
 * RestResourceColumn, which renders the lower-cased path followed by an HTTP method badge from
 * HttpMethodStyles. When a row is selected, its documentation is converted by MarkdownParser and
 * shown in an embedded browser. getSelection unwraps the column again, so callers only ever see
 * RestResource objects.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request.widget;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.swt.dialogs.AbstractStructuredContentProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.DoubleClickFilterContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.ImageProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.StylerProvider;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestMethod;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestResource;
import ch.veltavan.ivy.rest.client.config.restricted.connector.RestServiceSpec;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ConnectorMethodBrowser
{
  private static final class RestSpecContentProvider extends AbstractStructuredContentProvider
  {

    @Override
    public Object[] getElements(Object inputElement)
    {
      // Any input other than a RestServiceSpec, null included, yields no rows.
      if (inputElement instanceof RestServiceSpec)
      {
        RestServiceSpec spec = (RestServiceSpec) inputElement;
        return spec.getResources().stream().map(res -> new RestResourceColumn(res))
          .toArray(i -> new RestResourceColumn[i]);
      }
      return new RestResourceColumn[0];
    }
  };

  public static Optional<RestResource> selectResource(Shell parent, RestServiceSpec spec, RestResource select)
  {
    // viewer stays null until createStructuredViewer runs and setSelection dereferences it, so the
    // dialog is created before its input and selection are set.
    var dialog = new RestSpecDialog(parent);
    dialog.create();
    dialog.setInput(spec);
    if (select != null)
    {
      // The viewer holds columns, not resources, so the preselected resource is wrapped the same
      // way.
      dialog.setSelection(new StructuredSelection(new RestResourceColumn(select)));
    }
    if (dialog.open() == Window.OK)
    {
      // getSelection has already unwrapped the column, which is why a direct cast works here.
      RestResource resource = (RestResource) dialog.getSelection();
      return Optional.of(resource);
    }
    return Optional.empty();
  }

  static class RestSpecDialog extends AbstractSelectionDialog
  {
    /**
     * Captured from the filter content so that setSelection can reach the viewer built inside it.
     */
    StructuredViewer viewer;

    private RestSpecDialog(Shell shell)
    {
      super(shell);
    }

    @Override
    protected SelectionDialogContent createSelectionDialogContent(Composite parent)
    {
      getShell().setText("Select service resource");
      return new DoubleClickFilterContent(parent, this, new RestSpecContentProvider())
      {
        private Browser docs;

        @Override
        public StructuredViewer createStructuredViewer()
        {
          viewer = super.createStructuredViewer();
          return viewer;
        }

        @Override
        protected Control createAdditionalDetailsControl()
        {
          // The details pane; showDocs replaces its HTML on each selection change.
          docs = new Browser(this, SWT.BORDER | SWT.WRAP);
          return docs;
        }

        @Override
        protected void updateDetails(Object selectedElement)
        {
          if (selectedElement instanceof RestResourceColumn)
          {
            RestResource resource = ((RestResourceColumn) selectedElement).getData();
            showDocs(resource);
          }
        }

        private void showDocs(RestResource resource)
        {
          docs.setText(MarkdownParser.toHtml(resource.doc()));
        }

      };
    }

    public void setSelection(ISelection select)
    {
      // The true argument makes the viewer reveal the selected row.
      viewer.setSelection(select, true);
    }

    @Override
    public Object getSelection()
    {
      // Anything that is not a column is passed through unchanged.
      var selection = super.getSelection();
      if (selection instanceof RestResourceColumn)
      {
        return ((RestResourceColumn) selection).getData();
      }
      return selection;
    }
  }

  static final class RestResourceColumn extends AbstractSelectableElement<RestResource>
  {
    public RestResourceColumn(RestResource column)
    {
      super(column);
    }

    @Override
    protected StyledString getStyledText(StylerProvider provider)
    {
      // For path "/crm/user/{id}" with DELETE this yields "/crm/user/{id}  DELETE ", and only the
      // space-padded method part gets the badge style.
      String httpMethod = data.method().httpMethod();
      return new StyledString(data.path().toLowerCase()).append(' ')
              .append(" " + httpMethod + " ", HttpMethodStyles.resolve(httpMethod));
    }

    @Override
    protected Image getImage(ImageProvider provider)
    {
      return (Image) provider.getIconFactory().getGlobeEarthWire(Size.SIZE_16);
    }

    @Override
    public String getSimpleName()
    {
      return data.path();
    }

    @Override
    public String getId()
    {
      // Combining path and method, as in "/crm/user:PUT" versus "/crm/user:POST", keeps resources
      // that share a path distinct.
      return data.path()+":"+data.method().httpMethod();
    }
  }

  /**
   * Demo with five resources over three paths, two of them documented (one doc holding a markdown
   * link and a line break), opened with the DELETE resource preselected.
   */
  public static void main(String[] args)
  {
    RestResource delete = new RestResource("/crm/user/{id}", new RestMethod("DELETE")).doc("Deletes the User record from the ERP");
    RestResource post = new RestResource("/crm/user", new RestMethod("POST")).doc("Creates a new User. A vast set of examples can be found on [github](http://samples.example/examples)\nPermissions: User.Create");
    var spec = List.of(
            new RestResource("/crm/user", new RestMethod("PUT")),
            new RestResource("/crm/user/{id}", new RestMethod("GET")),
            post,
            delete,
            new RestResource("/crm", new RestMethod("OPTIONS"))
            );
    selectResource(new Shell(), new RestServiceSpec(new HashSet<>(spec)), delete);
  }
}
