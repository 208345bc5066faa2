/*
 * Builds the widgets for choosing a target user dialog and its start method. TargetDialogComposite
 * shows the dialog id in a read-only field next to three toolbar buttons: browse existing dialogs,
 * create a new one, or take the id from a data attribute. Each button ends by passing a
 * UserDialogStart to the SelectHd selection handler, or to its creation listener, and the model
 * behind the Call tab applies it. bindTo must run before the buttons are used, because the
 * handlers read the SelectHd and input variables it stores. The nested UiModel turns UserDialogId
 * values into the raw string shown in the text field and back again.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.dialog.call;

import ch.veltavan.ivy.designer.ui.attribute.SelectAttributeDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionResult;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.IUserDialogCreator;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.UserDialogCreateWizardBuilder;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.userdialog.UserDialogSelectionDialog;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.widgets.StyledComboViewer;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.swt.SwtBinder;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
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

public class UserDialogStartComposite extends Composite
{
  public final TargetDialogComposite dialog;
  public final StyledComboViewer method;

  public UserDialogStartComposite(Composite parent)
  {
    super(parent, SWT.NONE);
    // Two columns with no margins: each row is a label followed by its control.
    var grid = new GridLayout(2, false);
    grid.marginHeight = 0;
    grid.marginWidth = 0;
    setLayout(grid);

    var lblDialog = new Label(this, SWT.NONE);
    lblDialog.setText("Dialog");

    dialog = new TargetDialogComposite(this);
    // Together with setEnabled(false) in TargetDialogComposite, this makes the id field
    // display-only, so the id changes only through the toolbar actions.
    dialog.id.setEditable(false);
    dialog.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    var lblMethod = new Label(this, SWT.NONE);
    lblMethod.setText("Start");

    // The start-method combo is bound by CallTab with a label provider, not here.
    method = new StyledComboViewer(this);
    method.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

  }

  public static class TargetDialogComposite extends Composite
  {
    public final Text id;

    /**
     * Both fields stay null until bindTo runs. Pressing the attribute or create button before then
     * dereferences null and throws a NullPointerException.
     */
    private SelectHd selectHd;
    private Supplier<Collection<Variable>> inVars;

    public TargetDialogComposite(Composite parent)
    {
      super(parent, SWT.NONE);
      var grid = new GridLayout(2, false);
      grid.marginWidth = 0;
      grid.marginHeight = 0;
      grid.horizontalSpacing = 0;
      grid.verticalSpacing = 0;
      setLayout(grid);

      id = new Text(this, SWT.BORDER);
      id.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

      id.setEnabled(false);

      var toolbar = new ToolBar(this, SWT.HORIZONTAL);
      toolbar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

      var dialogChooser = new ToolItem(toolbar, SWT.FLAT);
      dialogChooser.setImage(IconFactory.get(this).getIvyUserDialog16());
      // The lambda reads selectHd when the button is clicked, not when the listener is created, so
      // a handler set later by bindTo is the one that gets used.
      dialogChooser.addSelectionListener(SelectionAdapter.onWidgetSelected(evt -> pickUserDialog(selectHd, getShell())));
      dialogChooser.setToolTipText("User Dialog Browser");
      
      var newDialogChooser = new ToolItem(toolbar, SWT.FLAT);
      newDialogChooser.setImage(IconFactory.get(this).getIvyUserDialogNew16());
      newDialogChooser.addSelectionListener(SelectionAdapter.onWidgetSelected(this::createNewUserDialog));
      newDialogChooser.setToolTipText("Create a new User Dialog");

      var attributeChooser = new ToolItem(toolbar, SWT.FLAT);
      attributeChooser.setImage(IconFactory.get(this).getAttribute16());
      attributeChooser.addSelectionListener(SelectionAdapter.onWidgetSelected(this::pickDialogIdAttribute));
      attributeChooser.setToolTipText("Attribute Browser");
    }

    private void pickDialogIdAttribute()
    {
      // The attribute browser works on the project of the calling process and offers the input
      // variables supplied by the bound model.
      Optional<String> dialogId = SelectAttributeDialog.selectVar(
              getShell(),
              selectHd.process.getResource().getProject(),
              inVars.get());

      // If the browser is cancelled, the optional is empty and the current target stays as it is.
      if (dialogId.isPresent())
      {
        var scriptedId = UserDialogId.create("IvyScript://" + dialogId.get());
        var start = new CallSignature("start");
        UserDialogStart target = new UserDialogStart(scriptedId, start.toReference());
        selectHd.dialogSelectionHandler.accept(target);
      }
    }

    /**
     * No resources are opened after creation. The target is set later by the
     * dialogCreationParticipant listener, which for the Call tab is
     * CallTabUiModel.selectCreatedDialog.
     */
    private void createNewUserDialog()
    {
      UserDialogCreateWizardBuilder.create(getShell())
        .selectableViewTechnologies(selectHd.selectableViewTechs)
        .resourcesToOpenFinally(EnumSet.noneOf(IUserDialogCreator.DialogResource.class))
        .addListener(selectHd.dialogCreationParticipant)
        .callingProcess(selectHd.process)
        .open();
    }

    public static void pickUserDialog(SelectHd selectHd, Shell shell)
    {
      var filter = new UserDialogSelectionDialog.UserDialogContentFilter();
      // The empty entry lets the user choose no dialog, which evalDialogStart turns into a cleared
      // target.
      filter.showEmptyEntry = true;
      filter.viewTechnologyIdentifiers = selectHd.selectableViewTechs;
      // The same view-technology list both restricts which dialogs are shown and defines the
      // filters the user can switch.
      filter.changableViewTechnologyFilters = selectHd.selectableViewTechs;

      SelectionResult<IUserDialog> result = UserDialogSelectionDialog.create(shell, selectHd.process)
        .resourcesToOpenFinally(EnumSet.noneOf(IUserDialogCreator.DialogResource.class))
        .filter(filter)
        .addDialogCreationListener(selectHd.dialogCreationParticipant)
        .open();
      // When the dialog is not confirmed, nothing is passed to the selection handler.
      if (result.isOk())
      {
        UserDialogStart target = evalDialogStart(result.getSelection());
        selectHd.dialogSelectionHandler.accept(target);
      }
    }

    private static UserDialogStart evalDialogStart(IUserDialog dialog)
    {
      // A null selection comes from the empty entry and gives an empty id with an empty signature.
      if (dialog == null)
      {
        return new UserDialogStart(UserDialogId.EMPTY, CallSignature.EMPTY.toReference());
      }

      var dialogId = UserDialogId.create(dialog.getId());
      Set<IUdMethodDesc> startMethods = dialog.getStartMethods();
      // A dialog without start methods keeps its id but gets an empty signature.
      if (startMethods.isEmpty())
      {
        return new UserDialogStart(dialogId, CallSignature.EMPTY.toReference());
      }
      // Otherwise the first start method returned by the set's iterator is used.
      return new UserDialogStart(dialogId, startMethods.iterator().next().getCallSignature().toReference());
    }

    /**
     * The selection handler and the variable supplier must be stored before the text is bound,
     * because the toolbar actions read them.
     */
    public void bindTo(UiModel ctxtModel)
    {
      selectHd = ctxtModel.selectHd;
      inVars = ctxtModel.inVars;
      new SwtBinder().bind(ctxtModel).to(id);
    }

    public static class UiModel extends UiTextModel
    {
      public final Supplier<Collection<Variable>> inVars;
      public final SelectHd selectHd;
      
      public UiModel(Supplier<UserDialogId> idReader,
              Consumer<UserDialogId> idWriter,
              SelectHd selectHd,
              Supplier<Collection<Variable>> inVars)
      {
        // Converts the model's UserDialogId values into the raw string shown in the field, and
        // wraps edited strings back into a UserDialogId through UserDialogId.create.
        super(
                () -> idReader.get().getRawId(),
                newId -> idWriter.accept(UserDialogId.create(newId)));
        this.selectHd = selectHd;
        this.inVars = inVars;
      }

      /**
       * This gives CallTabUiModel.selectDialog a way to re-check the id after it has changed the
       * target from code.
       */
      public void runValidation()
      {
        validate();
      }
    }
  }
}
