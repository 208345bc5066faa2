package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.IBrowserConstants;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data.LogicElement;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.startmethod.StartMethodBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.util.LogicTreeDataUtils;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.DataBindingUtil;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectionDialog;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.SelectionDialogContent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

/**
 * Tree dialog for mapping an event or user method, with an Unbind button.
 */
public class LogicBrowser extends AbstractSelectionDialog {
  private LogicSelector fSelector;
  private final Element fSrcElement;
  private IUserDialog fUserDialog;

  /**
   * Creates a LogicBrowser with a tree structure to select events and user methods.
   * 
   * @param shell
   * @param element Needed for calculation of the input.
   * @param inputSelection The value presented in the input cell.
   */
  public static LogicBrowser buildBrowser(Shell shell, Element element, Object inputSelection) {
    return new LogicBrowser(shell, element, inputSelection);
  }

  /**
   * Creates a StartMethodBrowser by accessing the {@link #LogicBrowser(Shell, Element, Object)}, it is for selecting start methods, event and start methods.
   * 
   * @param shell
   * @param element Needed for calculation of the input.
   * @param inputSelection The value presented in the input cell.
   */
  public static LogicBrowser buildBrowserForStartMethod(Shell shell, Element element, Object inputSelection) {
    return new StartMethodBrowser(shell, element, inputSelection);
  }

  /**
   * Displays an information message if no event or method are defined. for example: no variables defined or no method be
   * defined.
   */
  public static void showInformation(Shell shell) {
    MessageDialog.openInformation(shell, "Map event or method to action", "This dialog does not define any events or methods that can be mapped.");
  }

  /**
   * Constructor of the LogicBrowser.
   * 
   * @param shell
   * @param srcElement Needed for calculation of the input.
   * @param inputSelection The value presented in the input cell.
   */
  protected LogicBrowser(Shell shell, Element srcElement, Object inputSelection) {
    super(shell);
    this.fSrcElement = srcElement;
    setHelpAvailable(false);
    // create() runs inside this constructor, before any subclass constructor body. Overrides of
    // getBrowserTitle and createLogicSelector must not rely on subclass fields, which are still
    // unset at that point.
    create();
    setInput(createInputData(srcElement));
    // inputSelection must not be null because setSelectedLogic calls toString() on it.
    setSelectedLogic(inputSelection);
  }

  /**
   * Creates the tree with the events and user methods elements sorted.
   * 
   * @param srcElement
   * @return the tree elements.
   */
  protected List<LogicElement> createInputData(Element srcElement) {
    // Subclasses override this to supply a different tree, such as start methods.
    return LogicTreeDataUtils.createLogicTreeData(srcElement);
  }

  /**
   * Also caches the user dialog for getUserDialog, which returns null until this method or
   * setUserDialog has run.
   */
  public boolean hasDefinedMethods() {
    Set<IUdMethodDesc> methods = new HashSet<>();
    fUserDialog = DataBindingUtil.getUserDialog(fSrcElement);
    methods = fUserDialog.getMethods();
    return !methods.isEmpty();
  }

  @Override
  protected SelectionDialogContent createSelectionDialogContent(Composite parent) {
    getShell().setText(getBrowserTitle());

    fSelector = createLogicSelector(parent);
    fSelector.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    return fSelector;
  }

  /**
   * This can be overwritten to customize the title of the Dialog Header
   * 
   * @return the title (The default is: "Event and method browser")
   */
  protected String getBrowserTitle() {
    return "Event and method browser";
  }

  /**
   * fSrcElement is already set here because it is assigned before create().
   */
  protected LogicSelector createLogicSelector(Composite parent) {
    return new LogicSelector(this, parent, SWT.NONE, fSrcElement);

  }

  /**
   * @param selectedLogic the value to select.
   */
  public void setSelectedLogic(Object selectedLogic) {
    fSelector.setSelectedLogic(selectedLogic);
    // Unbind is enabled only when the current value's string form is non-empty.
    getButton(IBrowserConstants.UNBIND).setEnabled(StringUtils.isNotEmpty(selectedLogic.toString()));
  }

  @Override
  protected void createButtonsForButtonBar(Composite parentComp) {
    createButtonUnbind(parentComp);
    super.createButtonsForButtonBar(parentComp);
  }

  /**
   * Unbind is created before the standard buttons, so it sits leftmost and grabs the extra width.
   */
  private void createButtonUnbind(Composite parentComp) {
    ((GridLayout) parentComp.getLayout()).makeColumnsEqualWidth = false;
    ((GridData) parentComp.getLayoutData()).horizontalAlignment = SWT.FILL;

    Button unbindButton = createButton(parentComp, IBrowserConstants.UNBIND, IBrowserConstants.BUTTON_UNBIND_TEXT, false);
    unbindButton.setToolTipText(IBrowserConstants.BUTTON_UNBIND_TOOLTIP);
    GridData layoutData = (GridData) unbindButton.getLayoutData();
    layoutData.horizontalAlignment = SWT.BEGINNING;
    layoutData.grabExcessHorizontalSpace = true;
  }

  @Override
  protected void buttonPressed(int buttonId) {
    if (buttonId == IBrowserConstants.UNBIND) {
      unbindPressed();
    }
    else {
      super.buttonPressed(buttonId);
    }
  }

  private void unbindPressed() {
    // The UNBIND return code lets callers tell unbind apart from OK and Cancel.
    setReturnCode(IBrowserConstants.UNBIND);
    close();
  }

  public LogicSelector getSelectorContent() {
    return fSelector;
  }

  public void updateButton(int buttonID, boolean enabled) {
    getButton(buttonID).setEnabled(enabled);
  }

  /**
   * Returns null until hasDefinedMethods or setUserDialog has run.
   */
  protected IUserDialog getUserDialog() {
    return fUserDialog;
  }

  protected void setUserDialog(IUserDialog userDialog) {
    this.fUserDialog = userDialog;
  }

  protected Element getSourceElement() {
    return fSrcElement;
  }
}
