/*
 * Provides the two-column "Process" and "Start" rows: a read-only process field with chooser and
 * create buttons, and a combo for the start. The nested TargetProcessComposite receives its
 * ProcessSelectorModel only in bindTo, so the buttons rely on bindTo having been called. Choosing
 * opens ProcessSearchDialog limited to the selector's process kind and reports back through the
 * selection handler. Creating opens the process wizard, which reports through the creation
 * listener. The nested UiModel shows the call target's process name and ignores edits.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.process.call;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.guiComponents.swt.dialogs.processsearch.ProcessCreateWizardBuilder;
import ch.veltavan.ivy.guiComponents.swt.dialogs.processsearch.ProcessSearchDialog;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.widgets.StyledComboViewer;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.swt.SwtBinder;

import java.util.EnumSet;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ProcessStartComposite extends Composite {
  
  public final TargetProcessComposite process;
  public final StyledComboViewer method;
  
  public ProcessStartComposite(Composite parent) {
    super(parent, SWT.NONE);
    var grid = new GridLayout(2, false);
    grid.marginHeight = 0;
    grid.marginWidth = 0;
    setLayout(grid);

    var lblProcess = new Label(this, SWT.NONE);
    lblProcess.setText("Process");

    this.process = new TargetProcessComposite(this);
    // The field is also disabled in TargetProcessComposite, so the process can change only through
    // the two toolbar buttons.
    this.process.processInput.setEditable(false);
    this.process.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    var lblMethod = new Label(this, SWT.NONE);
    lblMethod.setText("Start");

    this.method = new StyledComboViewer(this);
    this.method.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
  }

  public static class TargetProcessComposite extends Composite {

    public final Text processInput;
    public final ToolItem processChooser;
    /**
     * Assigned by bindTo. Until then it is null, and setProcessChooserIcon treats null like a
     * normal process.
     */
    private ProcessSelectorModel select;

    public TargetProcessComposite(Composite parent) {
      super(parent, SWT.NONE);
      var grid = new GridLayout(2, false);
      grid.marginWidth = 0;
      grid.marginHeight = 0;
      grid.horizontalSpacing = 0;
      grid.verticalSpacing = 0;
      setLayout(grid);

      this.processInput = new Text(this, SWT.BORDER);
      this.processInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      this.processInput.setEnabled(false);

      final ToolBar toolbar = new ToolBar(this, SWT.HORIZONTAL);
      toolbar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

      this.processChooser = new ToolItem(toolbar, SWT.FLAT);
      setProcessChooserIcon();
      // The lambda reads the select field at click time, not at registration, so it sees the
      // selector bound later by bindTo.
      processChooser.addSelectionListener(SelectionAdapter.onWidgetSelected(
              evt -> pickProcess(select, getShell())));
      processChooser.setToolTipText("Choose process");

      var newProcessChooser = new ToolItem(toolbar, SWT.FLAT);
      newProcessChooser.setImage(IconFactory.get(this).getIvyProcessNew16());
      newProcessChooser.addSelectionListener(SelectionAdapter.onWidgetSelected(this::createNewProcess));
      newProcessChooser.setToolTipText("Create new process");
    }

    private void setProcessChooserIcon() {
      // Any kind other than NORMAL gets the callable-process icon. The plain process icon is used
      // for NORMAL or when no selector is bound yet.
      if (select != null && ProcessKind.NORMAL != this.select.processKind) {
        this.processChooser.setImage(IconFactory.get(this).getIvyCallableProcess16());
      } else {
        processChooser.setImage(IconFactory.get(this).getIvyProcess16());
      }
    }

    private void createNewProcess() {
      var builder = ProcessCreateWizardBuilder.create(getShell());
      // The wizard is preset with the selector's process kind and calling process, and the created
      // process goes to the selector's creation listener.
      builder.processKind(select.processKind);
      builder.callingProcess(select.process);
      builder.addListener(select.processCreationParticipant);
      builder.open();
    }

    public static void pickProcess(ProcessSelectorModel select, Shell shell) {
      var filter = new ProcessSearchDialog.ProcessSearchFilter();
      // The dialog offers an empty entry and fixes the kind. For example, a NORMAL selector lists
      // only NORMAL processes, and the user cannot switch kinds.
      filter.showEmptyEntry = true;
      filter.processKinds = EnumSet.of(select.processKind);
      filter.allowProcessKindChanges = false;
      var result = ProcessSearchDialog.create(shell, select.process)
              .filter(filter)
              .addProcessCreationListener(select.processCreationParticipant)
              .open();
      // If the dialog is cancelled, nothing is handled. On OK, the selected process's name and
      // namespace go to the handler, or ProcessName.EMPTY when the selection is null.
      if (result.isOk()) {
        var resultProcess = result.getSelection();
        select.processSelectionHandler.accept(getProcessName(resultProcess));
      }      
    }
    
    private static ProcessName getProcessName(IProcess resultProcess) {
      if(resultProcess == null) {
        return ProcessName.EMPTY;
      }
      return new ProcessName(resultProcess.getName(), resultProcess.getNamespace());
    }
    
    public void bindTo(UiModel ctxtModel) {
      this.select = ctxtModel.select;
      new SwtBinder().bind(ctxtModel).to(processInput);
      // The icon is set again here because the constructor ran before any selector, and with it
      // any process kind, was known.
      setProcessChooserIcon();
    }
    
    public static class UiModel extends UiTextModel {

      public final ProcessSelectorModel select;
      
      /**
       * The text is the process name without its namespace, read through the supplier each time
       * the text is fetched.
       */
      public UiModel(Supplier<ProcessCallSignature> get, ProcessSelectorModel select) {
        // read-only text: the process is changed through the chooser only
        super(() -> get.get().getProcessName().getName(), newValue -> {});
        this.select = select;
      }
      
      /**
       * Gives ProcessCallTabUiModel a public way to run validation again after a process has been
       * selected.
       */
      public void runValidation() {
        super.validate();
      }
    }
  }
}
