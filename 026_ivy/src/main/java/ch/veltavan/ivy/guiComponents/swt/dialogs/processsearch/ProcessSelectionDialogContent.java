/*
 * Builds the body of the process picker: a filterable list fed by ProcessContentProvider, plus a
 * panel with a check box per standard process kind and a "Show overrides" option. The constructor
 * copies the kind set from the shared filter config. Each box toggle then edits only that copy and
 * refreshes the list. ProcessFilter reads the copy and the showOverrides flag for every element,
 * so a change shows on the next refresh. A double-click goes through the dialog's okPressed, so
 * create-new entries open the wizard there too.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.processsearch;

import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElementFilter;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.EmptyElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.FilterableSelectionAndNewDialogContent;
import ch.veltavan.ivy.override.restricted.IOverrideDefinitions;
import ch.veltavan.ivy.override.restricted.IProjectOverrideManager;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.StringUtil;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("restriction")
public class ProcessSelectionDialogContent extends FilterableSelectionAndNewDialogContent
{
  private final ProcessSearchDialog dialog;
  private final EnumSet<ProcessKind> processKinds;
  private Map<ProcessKind, Button> processKindChecks;
  private Group processKindPanel;
  private Button showOverridesCheckbox;
  private boolean showOverrides;
  private final ProcessSearchDialog.ProcessSearchFilter config;

  public ProcessSelectionDialogContent(ProcessSearchDialog dialog, Composite parent,
          ProcessSearchDialog.ProcessSearchFilter config)
  {
    super(parent, SWT.NONE, new ProcessContentProvider(config));
    this.dialog = dialog;
    this.config = config;
    // Copied so toggling boxes never alters config.processKinds, which the dialog's
    // getProcessKinds still returns.
    this.processKinds = EnumSet.copyOf(config.processKinds);
    this.showOverrides = config.showOverridingSubProcesses;
    // Needs createAdditionalOptionsPanel to have run already, since the kind boxes and the
    // overrides box are assigned only there.
    initDefaultProcessKindSelections();
    showOverridesCheckbox.setSelection(showOverrides);
  }

  @Override
  protected void elementDoubleClicked()
  {
    // A double-click acts like OK, including the create-new handling.
    dialog.okPressed();
  }

  @Override
  public ViewerFilter createFilter(Text filterText)
  {
    return new ProcessFilter(filterText);
  }

  @Override
  protected Composite createAdditionalOptionsPanel(final Composite parent)
  {
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayout(new GridLayout(1, true));
    panel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    processKindPanel = new Group(panel, SWT.NONE);
    processKindPanel.setText("Process kinds");
    processKindPanel.setLayout(new GridLayout(3, false));
    processKindPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    processKindChecks = new HashMap<>(3);
    // Boxes exist only for standard kinds; a non-standard kind in the config stays in processKinds
    // with no box to untick it.
    for (final ProcessKind kind : ProcessKind.getStandardKinds())
    {
      Button check = new Button(processKindPanel, SWT.CHECK);
      check.setText(kind.getProcessName());
      check.setLayoutData(new GridData());
      check.addSelectionListener(new SelectionListener()
      {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
          if (check.getSelection())
          {
            processKinds.add(kind);
          }
          else
          {
            processKinds.remove(kind);
          }
          // Re-runs ProcessFilter on all elements with the updated kind set.
          refresh();
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e)
        {
          // unused
        }
      });
      processKindChecks.put(kind, check);
    }

    Group optionsGroup = new Group(panel, SWT.NONE);
    optionsGroup.setText("Options");
    optionsGroup.setLayout(new RowLayout(SWT.HORIZONTAL));
    optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    showOverridesCheckbox = new Button(optionsGroup, SWT.CHECK);
    showOverridesCheckbox.setText("Show overrides");
    showOverridesCheckbox.setLayoutData(new RowData());
    showOverridesCheckbox.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Read by ProcessFilter on each select call.
        showOverrides = showOverridesCheckbox.getSelection();
        refresh();
      }
    });

    return processKindPanel;
  }

  private void initDefaultProcessKindSelections()
  {
    // If kind changes are disallowed, the group and every box are disabled, but each box still
    // shows whether its kind is in processKinds.
    processKindPanel.setEnabled(config.allowProcessKindChanges);
    for (Map.Entry<ProcessKind, Button> entry : processKindChecks.entrySet())
    {
      entry.getValue().setEnabled(config.allowProcessKindChanges);
      entry.getValue().setSelection(processKinds.contains(entry.getKey()));
    }
  }

  private class ProcessFilter extends AbstractSelectableElementFilter<IProcess>
  {

    private final Text fFilterTextField;
    private Pattern fFilterPattern;
    private String lastFilterText;

    public ProcessFilter(final Text filterTextField)
    {
      fFilterTextField = filterTextField;
    }

    @Override
    protected boolean select(Viewer viewer, AbstractSelectableElement<IProcess> selectableElement)
    {
      // The default empty entry passes every check and is never filtered out.
      if (EmptyElement.isDefault(selectableElement))
      {
        return true;
      }

      // Create-new entries are judged by the kind they would create, so unticking a kind hides its
      // create entry as well.
      if (!ProcessSelectionDialogContent.this.processKinds.contains(getProcessKind(selectableElement)))
      {
        return false;
      }

      IProcess process = selectableElement.getData();
      // Elements without data skip the override check and go on to the text match.
      if (process != null)
      {
        if (!showOverrides && isOverride(process))
        {
          return false;
        }
      }

      //check against the id
      if (!fFilterTextField.getText().equals(lastFilterText))
      {
        // select runs once per element, so the pattern is rebuilt only when the text changes.
        // lastFilterText starts as null, so the first call always builds one.
        lastFilterText = fFilterTextField.getText();

        fFilterPattern = StringUtil.convertSearchStringToRegExPattern(lastFilterText);
      }

      // matches() needs the whole id to fit the pattern, not just a substring of it.
      Matcher matcher = fFilterPattern.matcher(selectableElement.getId());
      return matcher.matches();
    }

    private ProcessKind getProcessKind(AbstractSelectableElement<IProcess> selectableElement)
    {
      if (selectableElement instanceof CreateNewProcessElement)
      {
        CreateNewProcessElement element = (CreateNewProcessElement) selectableElement;
        return element.getProcessKindToCreate();
      }
      // Elements other than create entries take the kind of the process they carry.
      return selectableElement.getData().getKind();
    }

    private boolean isOverride(IProcess process)
    {
      try
      {
        // Looks up the override definitions of the process's own project, once for each element
        // checked.
        IOverrideDefinitions localOverrides = IProjectOverrideManager.of(process.project())
                .getOverrideDefinitions();
        return localOverrides.isOverriding(process.getPath(), OverrideType.PROCESS);
      }
      catch (ResourceDataModelException ex)
      {
        // Rethrown unchecked so the checked exception can leave the filter callback, which
        // declares none.
        throw new RuntimeException(ex);
      }
    }
  }
}
