/*
 * Reconverts page elements that refer to a newly created member of the active user dialog, once
 * that member can be resolved. handle maps the event's source offsets to distinct elements and
 * drops those nested inside others in the list. For each remaining element it polls until the
 * member is valid, then runs a reconvert command. Controller state is saved before the pass and
 * restored after it.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.handlers;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.CommandFactory;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;
import ch.veltavan.ivy.designer.webeditor.editors.se.quickfix.MissingMemberEvent;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.pagedesigner.extensions.utils.BindingUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MissingMemberCreatedHandler
{
  /**
   * Milliseconds; with 50 ms sleeps this allows roughly 30 checks per element before giving up
   * without reconverting.
   */
  private static final int MAX_WAITING_TIME = 1500;
  private GEController fGEController;

  public MissingMemberCreatedHandler(GEController geController)
  {
    fGEController = geController;
  }

  public void handle(MissingMemberEvent event)
  {
    IUserDialog userDialog = BindingUtil.getUserDialogOfActiveEditor();
    // Without a user dialog in the active editor nothing is done.
    if (userDialog != null)
    {
      List<Node> listNodes = getNodesByIndexes(event.getMemberOffsets());
      List<Node> filteredListNodes = DOMHelper.filterParentNodes(listNodes);
      fGEController.getStateManager().saveState();
      for (Node node : filteredListNodes)
      {
        doReconvertElement(event, userDialog, (Element) node);
      }
      fGEController.getStateManager().restoreState();
    }
  }

  private List<Node> getNodesByIndexes(List<Integer> indexes)
  {
    List<Node> boundElements = new ArrayList<>();
    for (int elIndex : indexes)
    {
      IndexedRegion indexedRegion = fGEController.getModelManager().getIndexedRegion(elIndex);
      // Offsets resolving to the same element are added once, and regions that are not elements
      // are skipped.
      if (!boundElements.contains(indexedRegion) && indexedRegion instanceof Element)
      {
        boundElements.add((Element) indexedRegion);
      }
    }
    return boundElements;
  }

  private void doReconvertElement(MissingMemberEvent event, IUserDialog userDialog, Element targetElement)
  {
    long startTime = System.currentTimeMillis();
    // Each pass sleeps first, so even an immediately valid member is reconverted only after about
    // 50 ms. The loop ends on the first valid check, whether or not the command could execute.
    while (System.currentTimeMillis() - startTime < MAX_WAITING_TIME)
    {
      try
      {
        Thread.sleep(50);
      }
      catch (InterruptedException e)
      {
        // do nothing
      }
      if (!isValidMember(event, userDialog))
      {
        continue;
      }
      PrimefacesScriptInvoker pfScriptInvoker = new PrimefacesScriptInvoker(fGEController.getModelManager(),
              fGEController.getWebEngine());

      Command command = CommandFactory.createReconvertCommand(targetElement, pfScriptInvoker);
      if (command != null && command.canExecute())
      {
        command.execute();
      }
      break;
    }
  }

  private boolean isValidMember(MissingMemberEvent event, IUserDialog userDialog)
  {
    MissingMemberEvent.MissingMemberType type = event.getMissingMemberType();
    String memberExpression = event.getMemberExpression();
    boolean result = false;
    // Only data attributes are resolved against the dialog; any other member type counts as valid
    // at once.
    switch (type)
    {
      case DataAttribute:
        result = BindingUtil.resolve(userDialog, memberExpression) != null;
        break;
      default:
        result = true;
        break;
    }
    return result;
  }
}
