/*
 * Maps DOM event types to the handler that reacts to them in the editor. At construction,
 * reflection scans this class's declared methods and registers each one whose name yields an event
 * name listed in JSConstants.EVENTS. findActionHandler looks up the event type and invokes the
 * matching method with the event to build a handler. Unmapped types get a FullPreventHandler
 * instead. The shared GEController is passed into every handler that needs it and is released by
 * dispose.
 */
package ch.veltavan.ivy.designer.webeditor.editors.handler;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLCompositeNode;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.KeyboardQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants.JSConstants;
import ch.veltavan.ivy.designer.webeditor.editors.ge.selection.util.SelectionDetectorUtil;

import com.sun.webkit.dom.KeyboardEventImpl;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;

/**
 * <p>This class defines actions appropriate for each event.</p>
 */
public class ActionHandlerCategory {

   private GEController fGEController;
   /**
    * Keys are lower-cased event names such as keydown or selectionchange; values are the factory
    * methods that createHandler invokes reflectively.
    */
   private Map<String, Method> fHandlerCreatorMap;

   public ActionHandlerCategory(GEController geController) {
      fGEController = geController;
      initHandlerMap();
   }

   private void initHandlerMap() {
      fHandlerCreatorMap = new HashMap<String, Method>();
      // Example: getKeyDownHandler gives KeyDownHandler after get, then KeyDown before Handler,
      // then keydown. Names not in JSConstants.EVENTS are skipped. If two methods yield the same
      // name, the one visited last wins, and getDeclaredMethods returns methods in no fixed order.
      for (Method method : getClass().getDeclaredMethods()) {
        String handlerName = StringUtils.substringAfter(method.getName(), "get");
        String eventName = StringUtils.substringBefore(handlerName, "Handler");
        if (JSConstants.EVENTS.contains(eventName.toLowerCase())) {
          fHandlerCreatorMap.put(eventName.toLowerCase(), method);
        }
      }
   }

   /**
    * actionName must already be lower case to match a key. The result can be null when the keydown
    * factory returns null, so callers must handle that.
    */
   public IActionHandler findActionHandler(String actionName, Event eventObject) {
      Method handlerCreator = fHandlerCreatorMap.get(actionName);
      if (handlerCreator != null) {
        return createHandler(handlerCreator, eventObject);
      }
      return new FullPreventHandler(eventObject);
    }

  public IActionHandler findActionHandler(Event eventObject) {
    return findActionHandler(eventObject.getType(), eventObject);
  }

  /**
   * Any failure, including an exception thrown inside the factory such as a failed cast of the
   * event, surfaces as an IllegalStateException naming the method.
   */
  private IActionHandler createHandler(Method handlerCreator, Event eventObject) {
    try {
      return (IActionHandler)handlerCreator.invoke(this, eventObject);
    } catch (Exception ex) {
      throw new IllegalStateException("could not create handler " + handlerCreator.getName(), ex);
    }
  }

   protected ChangeActionHandler getChangeHandler(Event eventObject) {
     return new ChangeActionHandler(eventObject);
   }
   
   protected CopyActionHandler getCopyHandler(Event eventObject) {
     return new CopyActionHandler(fGEController, eventObject);
   }
   
   protected CutActionHandler getCutHandler(Event eventObject) {
     return new CutActionHandler(fGEController, eventObject);
   }
   
   protected FocusInActionHandler getFocusInHandler(Event eventObject) {
      return new FocusInActionHandler(fGEController, eventObject);
   }
      
   /**
    * Delete and Backspace are tested before the Ctrl check, so Ctrl+Delete still deletes. Ctrl
    * combinations other than cut, copy or paste are fully prevented, and every other key yields
    * null.
    */
   protected IActionHandler getKeyDownHandler(Event eventObject) {
      KeyboardEventImpl keydownEvent = (KeyboardEventImpl) eventObject;
      if (KeyboardQuery.isDeleteKey(keydownEvent.getKeyCode())) {
         return new DeleteActionHandler(fGEController, eventObject);
      } else if (KeyboardQuery.isBackspaceKey(keydownEvent.getKeyCode())) {
         return new BackspaceActionHandler(fGEController, eventObject);
      } else if (keydownEvent.getCtrlKey() && !KeyboardQuery.isCutOrCopyPaste(keydownEvent)) {
        return new FullPreventHandler(eventObject);
      } else {
         return null;
      }
   }
   
   protected IActionHandler getKeyPressHandler(Event eventObject) {
      KeyboardEventImpl keyPressEvent = (KeyboardEventImpl) eventObject;
      // Any keypress with Ctrl or Alt held is prevented; plain Enter gets its own handler and
      // every other plain key is treated as typing.
      if (!keyPressEvent.getCtrlKey() && !keyPressEvent.getAltKey()) {
         if (KeyboardQuery.isEnterKey(keyPressEvent.getKeyCode())) {
            return new EnterActionHandler(fGEController, eventObject);
         } else {
            return new TypeActionHandler(fGEController, eventObject);
         }
      } else {
         return new FullPreventHandler(eventObject);
      }
   }
   
   protected IActionHandler getMouseDownHandler(Event eventObject) {
      // The element test comes first, so a composite whose HTML node is an element gets
      // single-element selection. A null target, or one matching neither branch, falls back to
      // conditional prevention.
      XHTMLNode targetNode = fGEController.getAboutToSelect();
      if (targetNode != null) {
        if (SelectionDetectorUtil.isElementNode(targetNode.getHTMLNode())) {
          return new ElementSelectionActionHandler(fGEController, targetNode.getHTMLNode(), eventObject);
        } else if (targetNode instanceof XHTMLCompositeNode) {
           List<Node> allNodes = ((XHTMLCompositeNode) targetNode).getAllHTMLNodes();
           return new ComponentSelectionActionHandler(fGEController, allNodes.toArray(new Node[0]), eventObject);
        }
      }
      return new ConditionalPreventHandler(eventObject);
   }      
   
   protected PasteActionHandler getPasteHandler(Event eventObject) {
     return new PasteActionHandler(fGEController, eventObject);
   }
   
   protected TextSelectionActionHandler getSelectionChangeHandler(Event eventObject) {
      return new TextSelectionActionHandler(fGEController, eventObject);
   }
   
   protected ConditionalPreventHandler getSubmitHandler(Event eventObject) {
      return new ConditionalPreventHandler(eventObject);
   }

   /**
    * Clean up this ActionHandlerCategory.
    */
   public void dispose() {
      // Handlers built after this call receive a null controller.
      fGEController = null;
   }

}
