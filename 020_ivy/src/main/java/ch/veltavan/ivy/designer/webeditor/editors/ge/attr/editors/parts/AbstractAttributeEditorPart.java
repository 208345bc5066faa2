/*
 * Builds one attribute row of a composite editor: a shortened name label and a bordered input
 * area, both added to the owner's main composite. initControl creates the label and the input
 * area, lets the subclass place its control there through createInput, and then attaches a smart
 * actions group to the same area. The input area field links these steps, so addSmartActions works
 * only after initControl has run.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AbstractCompositeEditor;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.actions.SmartActionsGroup;

import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * A basic class for BuildElement Property editor
 */
public abstract class AbstractAttributeEditorPart implements IAttributeEditorPart
{

  /**
   * The label text is cut to this many characters plus an ellipsis, while the tooltip keeps the
   * full name.
   */
  private static final int ATTRIBUTE_NAME_MAX_LENGTH = 15;

  private AbstractCompositeEditor fCompositeEditor;
  private SmartActionsGroup fSmartActionsGroup;
  private Composite fInputPart;
  private String fAttrName;

  public AbstractAttributeEditorPart(AbstractCompositeEditor editor, String attrName)
  {
    this.fCompositeEditor = editor;
    this.fAttrName = attrName;
  }

  private void createControl()
  {
    createLabel();
    createInputPart();
  }

  private void createInputPart()
  {
    // This is created after the label, so it follows the label on the main composite, and its
    // border frames both the subclass control and the smart actions.
    fInputPart = new Composite(fCompositeEditor.getMainComposite(), SWT.BORDER);
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    // The grid has two columns and no margins, and the subclass control is added first, so it
    // takes the first cell.
    gridLayout.numColumns = 2;
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    fInputPart.setLayout(gridLayout);
    fInputPart.setLayoutData(gridData);
  }

  private void createLabel()
  {
    Label label = new Label(fCompositeEditor.getMainComposite(), SWT.NONE);
    label.setText(TextUtils.shortenText(fAttrName,ATTRIBUTE_NAME_MAX_LENGTH));
    // Display.getCurrent is non-null only on the UI thread, so initControl must run there.
    label.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
    label.setToolTipText(fAttrName);
  }

  @Override
  public void initControl()
  {
    createControl();
    createInput(fInputPart);
    createSmartButtons();
  }

  protected void createSmartButtons()
  {
    fSmartActionsGroup = new SmartActionsGroup(fInputPart);
    // The group is disposed together with the input area, which ties its lifetime to the widgets
    // it was built in.
    fInputPart.addDisposeListener(event -> fSmartActionsGroup.dispose());

  }

  @Override
  public void addSmartActions(Action... actions)
  {
    fSmartActionsGroup.addSmartActions(Arrays.asList(actions));
  }

  protected void createInput(Composite parent)
  {

  }

  @Override
  public AbstractCompositeEditor getAttributeEditor()
  {
    return fCompositeEditor;
  }

  @Override
  public String getPromptText() {
      return null;
  }

  @Override
  public void setPromptText(String promptText) {
  }
}
