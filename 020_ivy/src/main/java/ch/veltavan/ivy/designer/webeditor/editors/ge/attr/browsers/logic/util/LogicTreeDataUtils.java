package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.util;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data.LogicElement;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.DataBindingUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.UserDialogUtil;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.IUdBaseDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Element;

/**
 * Utilities for the logic tree view.
 */
public final class LogicTreeDataUtils
{
  //the text for start methods  
  private static final String START_METHODS_TEXT = "Start Methods";
  private static final String METHODS_TEXT = "Methods";
  private static final String EVENTS_TEXT = "Events";

  private LogicTreeDataUtils()
  {
    //internal to prevent public constructor
  }

  /**
   * Collect the start methods of the user dialog linked to the given element
   * @param element the {@link Element} to collect the start methods from.
   * @return the root elements of the tree model.
   */
  public static List<LogicElement> createStartMethodTreeData(Element element)
  {
    List<LogicElement> logicObjects = new ArrayList<>();
    Set<IUdMethodDesc> startMethods = getIRdMethodDescs(element);
    // Exactly one root is added even when the set is empty, which StartMethodSelector relies on
    // when it reads rootItems[0].
    logicObjects.add(buildStartMethodsElement(startMethods));
    return logicObjects;
  }

  /**
   * Create a set of IUdMethodDesc objects. If the interlinked user dialog can not be found
   * an empty set is returned.
   *
   * @param element you are dealing with
   * @return Set of start method descriptions of the user dialog linked to the given element,
   *         an empty set is returned if no associated user dialog could be found
   */
  public static Set<IUdMethodDesc> getIRdMethodDescs(Element element)
  {
    Set<IUdMethodDesc> startMethods = new HashSet<>();
    IUserDialog userDialog = UserDialogUtil.getIvyComponentUserDialog(element);
    if (userDialog != null)
    {
      // When a dialog is found, its own set is returned as it stands; only the fallback is a fresh
      // empty HashSet.
      startMethods = userDialog.getStartMethods();
    }
    return startMethods;
  }

  /**
   * Collect the ud events and methods of the given DOM {@link Element}
   * It uses the information from the linked user dialog.
   * @param node the {@link Element} to extract the user dialog from.
   * @return an associated list of logic objects.
   */
  public static List<LogicElement> createLogicTreeData(Element node)
  {
    List<LogicElement> logicObjects = new ArrayList<>(2);
    // Unlike getIRdMethodDescs, the result is used without a null check, so the node must be
    // linked to a user dialog.
    IUserDialog userDialog = DataBindingUtil.getUserDialog(node);

    List<String> eventNames = userDialog.getEventNames();
    // Groups with no entries are left out, so the result holds zero, one or two roots.
    if (!eventNames.isEmpty())
    {
      // Children share the second argument of their group root: 1 for events, 2 for methods and
      // start methods.
      LogicElement logicEvent = new LogicElement(
              EVENTS_TEXT,
              1,
              true);

      for (String eventName : eventNames)
      {
        // add child
        LogicElement child = new LogicElement(
                eventName,
                1,
                false);
        logicEvent.addChild(child);
      }
      logicObjects.add(logicEvent);
    }
    Set<IUdMethodDesc> methods = userDialog.getMethods();
    if (!methods.isEmpty())
    {
      LogicElement logicObj = new LogicElement(
              METHODS_TEXT,
              2,
              true);

      for (IUdMethodDesc method : methods)
      {
        // add child
        LogicElement child = new LogicElement(
                method,
                2,
                false);
        logicObj.addChild(child);
      }
      logicObjects.add(logicObj);
    }

    return logicObjects;
  }

  /**
   * Creates a path with its unique parent.
   * @param item a {@link TreeItem} which is the leaf of the new path.
   * @return a new tree path with the passed item as child.
   */
  public static TreePath createChildPath(TreeItem item)
  {
    // Starting from an empty path makes the item's data the only segment, so the path names that
    // item alone.
    TreePath treePath = new TreePath(new Object[] {});
    return treePath.createChildPath(item.getData());
  }

  /**
   * Method that defines if the filtrable implementation
   * can discard the given object because is not a root object.
   * @param data is the object to be tested.
   * @return true if filtrableof the implementation can discard the given object. false otherwise.
   */
  public static boolean isNotRootElement(Object data)
  {
    // Data that is not a LogicElement is neither root nor non-root here: both checks return false
    // for it.
    if ((data instanceof LogicElement)
            && (!((LogicElement) data).isRoot()))
    {
      return true;
    }
    return false;
  }

  /**
   * Method that defines if the data object is considered to be a root object.
   * @param data is the object to be tested.
   * @return true is the given data object is considered to be a root object.
   */
  public static boolean isRootElement(Object data)
  {
    if ((data instanceof LogicElement) && ((LogicElement) data).isRoot())
    {
      return true;
    }

    return false;
  }

  /**
   * Collects all parameters of all start methods of the linked user dialog.
   *
   * @param node the {@link Element} to collect parameters from.
   * @return the set of parameters of all start methods, if no start method is found an empty set is returned.
   */
  public static Set<String> getAllStartMethodParameters(Element node)
  {
    Set<String> parameters = new HashSet<>();
    Set<IUdMethodDesc> availableStartMethods = getIRdMethodDescs(node);
    for (IUdMethodDesc methodDescription : availableStartMethods)
    {
      List<IUdMethodParameterDesc> methodParameters = methodDescription.getInputParameterDescriptions();
      // Names from all start methods go into one set, so a name declared by several methods
      // appears only once.
      parameters.addAll(methodParameters.stream().map(IUdBaseDesc::getName).collect(Collectors.toList()));
    }
    return parameters;
  }

  /**
   * Create the {@link LogicElement} representation of the start method nodes.
   *
   * @param startMethods the start methods to add as children.
   * @return the view element corresponding to the start methods.
   */
  private static LogicElement buildStartMethodsElement(Set<IUdMethodDesc> startMethods)
  {
    // Same second argument as the methods group, with the root flag set so the filters treat it as
    // a root.
    LogicElement logicObj = new LogicElement(START_METHODS_TEXT, 2, true);
    
    // add children to logicObj
    for (IUdMethodDesc startMethod : startMethods)
    {
      LogicElement child = new LogicElement(startMethod, 2, false);
      logicObj.addChild(child);
    }
    return logicObj;
  }
}
