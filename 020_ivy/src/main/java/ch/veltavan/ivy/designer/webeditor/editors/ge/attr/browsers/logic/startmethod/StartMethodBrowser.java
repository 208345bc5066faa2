package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.startmethod;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.LogicBrowser;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.LogicSelector;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data.LogicElement;
import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.util.LogicTreeDataUtils;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.UserDialogUtil;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public class StartMethodBrowser extends LogicBrowser
{

  /**
   * Constructor.
   *
   * @param parent the dialog's parent Shell.
   * @param node the source DOM node.
   * @param inputSelection the input selection
   */
  public StartMethodBrowser(Shell parent, Element node, Object inputSelection)
  {
    super(parent, node, inputSelection);
  }

  /**
   * Creates the input data for the viewer.
   * @param node the {@link Element} to extract the user dialog from.
   */
  @Override
  protected List<LogicElement> createInputData(Element node)
  {
    // Always a single "Start Methods" root, even when the dialog has none, so the selector can
    // rely on rootItems[0].
    return LogicTreeDataUtils.createStartMethodTreeData(node);
  }

  @Override
  public boolean hasDefinedMethods()
  {
    // Re-reads the linked user dialog from the source element on every call, so getUserDialog()
    // reflects the current link afterwards.
    setUserDialog(UserDialogUtil.getIvyComponentUserDialog(getSourceElement()));
    IUserDialog ud = getUserDialog();
    // With no linked user dialog there are no start methods to offer.
    if (ud == null)
    {
      return false;
    }
    return !ud.getStartMethods().isEmpty();
  }

  /** {@inheritDoc} */
  @Override
  protected LogicSelector createLogicSelector(Composite parent)
  {
    return new StartMethodSelector(this, parent, SWT.NULL, getSourceElement());
  }

  @Override
  protected String getBrowserTitle()
  {
    return "Start method browser";
  }
}
