/*
 * Builds the panel for choosing a process's data class: a label, a text field with a class-picker
 * button, and a fixed warning about changing the class. bindTo connects the text field to a
 * UiModel through SwtBinder. The picker button opens a type selection dialog and writes the chosen
 * name into that same text field, so the change goes through the field rather than straight to the
 * model. bindTo must run before the button is pressed, because the dialog reads the project from
 * the stored model.
 */
package ch.veltavan.ivy.designer.inscription.ui.process.data;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.IvyTypeSelectionExtension;
import ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection.TypeSelectionDialog;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.ui.model.UiTextModel;
import ch.veltavan.ui.model.swt.SwtBinder;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Composite shows the process data inscription content where you can select the data class.
 * This Composite needs an UiModel to work properly.
 *
 * @see UiModel
 */
public class ProcessDataComposite extends Composite
{
  public final DataClassComposite data;
  /**
   * Set only by bindTo and null until then; openDialog dereferences it.
   */
  private UiModel model;

  public ProcessDataComposite(Composite parent, int style)
  {
    super(parent, style);

    // Two columns: the "Data Class" label fills the first cell and the class row the second, while
    // the warning group spans both columns.
    var grid = new GridLayout(2, false);
    this.setLayout(grid);
    var classLabel = new Label(this, SWT.NONE);
    classLabel.setText("Data Class");
    data = new DataClassComposite(this, SWT.NONE);
    data.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    // The row's shell is used as the parent of the dialog.
    data.chooser.addSelectionListener(SelectionAdapter.onWidgetSelected(()-> openDialog(data.getShell())));

    var warningGroup = new Composite(this, SWT.NONE);
    warningGroup.setLayout(new GridLayout(2, false));
    // The horizontal span of 2 puts the warning on its own line below the label and class row.
    warningGroup.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
    var stateLabel = new Label(warningGroup, SWT.NONE);
    stateLabel.setImage(IconFactory.get().getWarn(Size.SIZE_16));
    stateLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    var messageLabel = new Label(warningGroup, SWT.NONE);
    messageLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    messageLabel.setText("""
        If the process data class changes, all already used fields must exist in the new data class.
        Otherwise existing mappings and scripts will be removed.""");
  }

  /**
   * Holds the text field and a flat tool button in one row; zero margins and spacing keep the
   * button flush with the field so the row lines up with the label.
   */
  private static class DataClassComposite extends Composite
  {
    public final Text clazz;
    public final ToolItem chooser;

    DataClassComposite(Composite parent, int style)
    {
      super(parent, style);
      var grid = new GridLayout(2, false);
      grid.verticalSpacing = 0;
      grid.marginWidth = 0;
      grid.marginHeight = 0;
      grid.horizontalSpacing=0;
      this.setLayout(grid);
      clazz = new Text(this, SWT.BORDER);
      clazz.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      var toolbar = new ToolBar(this, SWT.HORIZONTAL);
      toolbar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

      chooser = new ToolItem(toolbar, SWT.FLAT);
      Image classImg = IconFactory.get(toolbar).getClass16();
      chooser.setImage(classImg);
      chooser.setToolTipText("Select a data class");
    }
  }

  /**
   * Keeps the model for openDialog, which needs its project, and binds the model's text to the
   * class field.
   */
  public void bindTo(UiModel ctxtModel)
  {
    model = ctxtModel;
    new SwtBinder().bind(model).to(data.clazz);

  }

  // TODO extract dialog with proper allowed values setup
  private void openDialog(Shell shell)
  {
    // Offers only data class types and starts with a "**" search; a null result leaves the field
    // untouched.
    var className = TypeSelectionDialog.create(shell, model.project)
            .forTypeSelection(IvyTypeSelectionExtension.TypeSelection.DATACLASS_TYPES)
            .initialSearch("**")
            .open();
    // only write the selection if it differs from the current text
    if (className != null && !className.equals(data.clazz.getText())) {
      data.clazz.setText(className);
    }    }

  /**
   * Text model that also carries the project the type selection dialog searches in.
   */
  public static class UiModel extends UiTextModel
  {
    private final IIvyProject project;

    public UiModel(Supplier<String> reader, Consumer<String> writer, IIvyProject project)
    {
      super(reader, writer);
      this.project = project;
    }

    /* runs the validation on demand */
    public void runValidation()
    {
      // Makes the inherited validate call available to callers of this model.
      this.validate();
    }
  }
}
