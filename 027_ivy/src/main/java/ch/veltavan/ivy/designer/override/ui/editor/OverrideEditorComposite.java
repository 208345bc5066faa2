/*
 * Builds the editing form for override definitions: a strict-overriding row with a project combo
 * and toolbar, then three sections, each a two-column table for one override type. The
 * initialization steps run once from the constructor and keep the three viewers in fixed slots,
 * which setInput fills with one shared content object. Each section's add, open and delete actions
 * come from the OverrideEditor and are enabled only when that editor is not immutable. A resize
 * listener recomputes the column widths, and a key listener lets the Delete key trigger the
 * section's delete action.
 */
package ch.veltavan.ivy.designer.override.ui.editor;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.designer.override.ui.wizard.OverrideProjectConfigurator;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.swt.events.SelectionAdapter;
import ch.veltavan.swt.icons.IconFactory;

import java.nio.file.Path;
import java.text.MessageFormat;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class OverrideEditorComposite extends Composite
{
  private static final String SECTION_TITLE = "{0} Overrides";
  /**
   * Holds one weight per table column and is indexed by column position in ResizeListener, so its
   * length must match the two columns each section creates. For example, an available width of 400
   * gives each column 200.
   */
  private static final double[] COLUMN_WIDTH_PERCENTAGES = new double[] { 0.5, 0.5 };

  private FormToolkit fToolkit;
  private Form fForm;

  private final OverrideEditor fEditor;
  /**
   * Slots are 0 for sub processes, 1 for Html dialogs and 2 for content objects, filled in that
   * order by initialize.
   */
  private final TableViewer[] fViewers = new TableViewer[3];
  /**
   * Read once at construction, so a later change in the editor's immutability does not update the
   * actions' enabled state.
   */
  private final boolean fIsEditable;
  public ComboViewer overrideProjectCombo;

  /**
   * Create the composite.

   * @param parent
   * @param style
   */
  public OverrideEditorComposite(Composite parent, int style, OverrideEditor editor)
  {
    super(parent, style);
    this.fEditor = editor;
    this.fIsEditable = !this.fEditor.isImmutable();
    this.initialize();
  }

  private void initialize()
  {

    // FillLayout lets the single form fill the whole composite.
    this.setLayout(new FillLayout());

    this.fToolkit = new FormToolkit(this.getDisplay());
    this.fForm = this.fToolkit.createForm(this);
    this.fForm.setText("Override Definitions");
    GridLayout layout = new GridLayout(1, true);
    this.fForm.getBody().setLayout(layout);

    this.createOverrideProjectConfigComposite();

    this.fViewers[0] = this.createSection(OverrideType.PROCESS, "Sub Process");
    this.fViewers[1] = this.createSection(OverrideType.HTML_DIALOG, "Html Dialog");
    this.fViewers[2] = this.createSection(OverrideType.CMS, "Content Object");

    this.fForm.addHelpListener(e -> DesignerHelp.overrides());
    // The toolkit is created here and owned by this composite, so it is released together with it.
    this.addDisposeListener((e) -> this.fToolkit.dispose());
  }

  private void createOverrideProjectConfigComposite()
  {
    Composite strictOverridingComposite = new Composite(this.fForm.getBody(), SWT.NONE);
    strictOverridingComposite
      .setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    strictOverridingComposite.setLayout(new GridLayout(3, false));

    Label label = new Label(strictOverridingComposite, SWT.NONE);
    label.setText("Strict overriding: ");
    label.setAlignment(SWT.RIGHT);
    label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
            false));

    this.overrideProjectCombo = new ComboViewer(strictOverridingComposite,
            SWT.READ_ONLY);
    this.overrideProjectCombo.setContentProvider(new ArrayContentProvider());
    this.overrideProjectCombo.setLabelProvider(new LabelProvider()
    {
      @Override
      public String getText(Object element)
      {
        if (element instanceof ID)
        {
          ID projectId = (ID) element;
          // Shows the value of id() followed by the toString form of the same ID in parentheses;
          // elements that are not an ID fall back to the default label text.
          return projectId.id() + " (ID: " + projectId.toString() + ")";
        }
        else
        {
          return super.getText(element);
        }
      }
    });

    this.addToolbar(strictOverridingComposite);
  }

  private void addToolbar(Composite parent)
  {
    ToolBar toolbar = new ToolBar(parent, SWT.NONE);
    toolbar.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));

    createToolbarItem(toolbar, IconFactory.get().getDocument(Size.SIZE_16), () -> {
      // Opens the designer application YAML file with the program the operating system associates
      // with its URI.
      Path yaml = OverrideProjectConfigurator.getDesignerAppYamlFile();
      Program.launch(yaml.toUri().toString());
    });

    createToolbarItem(toolbar, IconFactory.get().getDelete(Size.SIZE_16), () -> {
      OverrideProjectConfigurator.removeOverrideProject();
      // Clears the combo selection after the override project is removed, so the combo does not
      // keep showing a project that is no longer set.
      this.overrideProjectCombo.setSelection(null);
    });

    toolbar.pack();
  }

  private static void createToolbarItem(ToolBar toolbar, Image icon, Runnable runnable)
  {
    ToolItem toolItem = new ToolItem(toolbar, SWT.PUSH);
    toolItem.setImage(icon);
    // Each click on the push item runs the given Runnable once.
    toolItem.addSelectionListener(SelectionAdapter.onWidgetSelected(runnable::run));
  }

  private TableViewer createSection(OverrideType type, String objectTypeName)
  {
    Section section = this.fToolkit.createSection(this.fForm.getBody(), Section.TITLE_BAR
            | Section.EXPANDED);
    section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    section.setText(MessageFormat.format(SECTION_TITLE, objectTypeName));

    Composite viewerComposite = new Composite(section, SWT.BORDER);
    viewerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    TableColumnLayout tableLayout = new TableColumnLayout();
    viewerComposite.setLayout(tableLayout);

    TableViewer viewer = new TableViewer(viewerComposite, SWT.FULL_SELECTION
            | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    Table table = viewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);

    TableColumn col1 = new TableColumn(table, SWT.LEFT);
    // Equal weights of 1 split the table width evenly until ResizeListener sets explicit column
    // widths.
    tableLayout.setColumnData(col1, new ColumnWeightData(1));
    TableColumn col2 = new TableColumn(table, SWT.LEFT);
    tableLayout.setColumnData(col2, new ColumnWeightData(1));

    // Column headers depend on the type; any type without a case keeps empty headers.
    switch (type) {
      case HTML_DIALOG:
        col1.setText(objectTypeName);
        col2.setText("Overrides Html Dialog in project...");
        break;
      case PROCESS:
        col1.setText("Original");
        col2.setText("Replacement");
        break;
      case CMS:
        col1.setText("Content Object");
        col2.setText("Overrides content object in project...");
        break;
    }

    // Label and content providers come from the editor per type, so all three tables can share one
    // input object and each one shows only its own type.
    viewer.setLabelProvider(this.fEditor.createLabelProvider(type));
    viewer.setContentProvider(this.fEditor.createContentProvider(type));

    ToolBarManager toolBarManager = new ToolBarManager();
    IAction editAction = null;
    IAction deleteAction = this.fEditor.createDeleteAction(type, viewer);

    // Html dialogs and sub processes get a new-override action, while content objects get an
    // action that opens an editor. For any other type editAction stays null and only the delete
    // action is added.
    switch (type) {
      case HTML_DIALOG:
      case PROCESS:
        editAction = this.fEditor.createNewOverrideAction(type);
        break;
      case CMS:
        editAction = this.fEditor.createOpenEditorAction(type, objectTypeName);
        break;
    }

    if (editAction != null)
    {
      editAction.setEnabled(this.fIsEditable);
      toolBarManager.add(editAction);
    }
    deleteAction.setEnabled(this.fIsEditable);
    toolBarManager.add(deleteAction);

    // Gives the Delete key the same effect as the toolbar delete action for this table.
    table.addKeyListener(new DeleteKeyListener(deleteAction));

    // Places the action toolbar in the section's title bar.
    section.setTextClient(toolBarManager.createControl(section));

    section.addControlListener(new ResizeListener(table, COLUMN_WIDTH_PERCENTAGES));
    section.setClient(viewerComposite);

    return viewer;
  }

  /**
   * Passes the same content object to the three viewers; their type-specific content providers
   * pick what each table shows.
   */
  public void setInput(final OverrideEditor.OverrideEditorContent input)
  {
    this.fViewers[0].setInput(input);
    this.fViewers[1].setInput(input);
    this.fViewers[2].setInput(input);
  }

  /**
   * Sizes the table to the section's client area and gives each column its share of the remaining
   * width.
   */
  private static class ResizeListener extends ControlAdapter
  {
    private final Table fTable;
    private final double[] fWidthPercentages;

    public ResizeListener(Table table, double[] widthPercentages)
    {
      this.fTable = table;
      this.fWidthPercentages = widthPercentages;
    }

    @Override
    public void controlResized(ControlEvent e)
    {
      Rectangle area = ((Composite) e.widget).getClientArea();
      Point size = this.fTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
      ScrollBar vBar = this.fTable.getVerticalBar();
      // Available width is the client area minus the table trim minus the vertical scrollbar
      // width.
      int width = area.width
              - this.fTable.computeTrim(0, 0, 0, 0).width - vBar.getSize().x;
      // When the table's preferred height exceeds the client area plus the header height, the
      // scrollbar width is subtracted once more.
      if (size.y > area.height + this.fTable.getHeaderHeight())
      {
        Point vBarSize = vBar.getSize();
        width -= vBarSize.x;
      }
      Point oldSize = this.fTable.getSize();
      TableColumn[] columns = this.fTable.getColumns();
      // When the table narrows, the columns shrink before the table does. When it grows, the table
      // widens before the columns do, so the columns never get wider than the table while it is
      // being resized.
      if (oldSize.x > area.width)
      {
        for (int i = 0; i < columns.length; i++)
        {
          columns[i].setWidth((int) (width * this.fWidthPercentages[i]));
        }
        this.fTable.setSize(area.width, area.height);
      }
      else
      {
        this.fTable.setSize(area.width, area.height);
        for (int i = 0; i < columns.length; i++)
        {
          columns[i].setWidth((int) (width * this.fWidthPercentages[i]));
        }
      }
    }
  }

  private static class DeleteKeyListener extends KeyAdapter
  {
    private final IAction fAction;

    public DeleteKeyListener(IAction action)
    {
      this.fAction = action;
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
      // Ignores the key while the delete action is disabled, so a read-only editor never deletes
      // from the keyboard.
      if (e.keyCode == SWT.DEL && this.fAction.isEnabled())
      {
        this.fAction.run();
      }
    }

  }

}
