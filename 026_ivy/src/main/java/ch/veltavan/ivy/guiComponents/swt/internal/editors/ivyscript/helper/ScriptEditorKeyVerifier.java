package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.helper;

import ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist.MethodsParameterTabHopper;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.editorstyle.IIvyScriptEditorStyle;

import java.util.List;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

/**
 * installs a ScriptEditorKeyVerifier on the given ScriptEditor.
 * The verifier takes care of parameter hopping and deleting unused cursor hopping ranges
 */
public class ScriptEditorKeyVerifier implements VerifyKeyListener
{
  private final IvyScriptEditor editor;

  public static ScriptEditorKeyVerifier installOn(IvyScriptEditor editor)
  {
    ScriptEditorKeyVerifier keyVerifier = new ScriptEditorKeyVerifier(editor);
    editor.getSourceViewer().getTextWidget().addVerifyKeyListener(keyVerifier);
    return keyVerifier;
  }

  public ScriptEditorKeyVerifier(IvyScriptEditor editor)
  {
    this.editor = editor;
  }

  @Override
  public void verifyKey(VerifyEvent event)
  {
    // An event another listener has already vetoed stays vetoed.
    if(!event.doit)
    {
      return;
    }
    event.doit = verifyEvent(event, editor.getMethodsParameterTabHoppers());
  }

  /**
   * @param keyEvent
   * @param methodsParameterTabHoppers
   * @return whether the event should be processed further
   */
  public boolean verifyEvent(VerifyEvent keyEvent, List<MethodsParameterTabHopper> methodsParameterTabHoppers)
  {

    if(keyEvent.keyCode == SWT.TAB)
    {
      return verifyTabPressed(keyEvent, methodsParameterTabHoppers);
    }
    else if(keyEvent.character == '\r')
    {
      return verifyEnterPressed(methodsParameterTabHoppers);
    }
    return true;
  }

  private boolean verifyEnterPressed(List<MethodsParameterTabHopper> methodsParameterTabHoppers)
  {
    if(editor.getEditorStyle() == IIvyScriptEditorStyle.SINGLELINE_STYLE)
    {
      // In the single-line style Enter is always consumed.
      return false;
    }
    else
    {
      int documentPosition = editor.getSourceViewer().getTextWidget().getCaretOffset();
      deleteUnusedHoppers(documentPosition, methodsParameterTabHoppers);
      // Only the last hopper in the list is checked.
      int i = methodsParameterTabHoppers.size() - 1;
      if(i < 0)
      {
        // if there is no active hopper, the enter will be performed normally.
      }
      else if(methodsParameterTabHoppers.get(i).insideParameterRegion(documentPosition))
      {
        // Enter inside the region moves the caret one past the end of the last parameter instead
        // of breaking the line.
        editor.getSourceViewer().getTextWidget().setCaretOffset(methodsParameterTabHoppers.get(i).getLast() + 1);
        return false; // consume the enter event
      }
    }
    return true;
  }

  private boolean verifyTabPressed(VerifyEvent keyEvent,
          List<MethodsParameterTabHopper> methodsParameterTabHoppers)
  {
    SourceViewer sourceViewer = editor.getSourceViewer();
    int documentPosition = sourceViewer.getTextWidget().getCaretOffset();
    // Stale hoppers are dropped first, so a TAB outside every region falls back to normal
    // indentation.
    deleteUnusedHoppers(documentPosition, methodsParameterTabHoppers);
    if(methodsParameterTabHoppers.size() > 0)
    {
      // Only the first hopper is used; nested hoppers are reached through getChild.
      MethodsParameterTabHopper hopper = methodsParameterTabHoppers.get(0);
      return setSelection(hopper, documentPosition);
    }

    // no tab hopper regions active
    // ... do normal tab / shift-tab handling

    if(keyEvent.stateMask == SWT.SHIFT)
    {
      sourceViewer.doOperation(ITextOperationTarget.SHIFT_LEFT);
      return false;
    }
    if(sourceViewer.canDoOperation(ITextOperationTarget.SHIFT_RIGHT))
    {
      sourceViewer.doOperation(ITextOperationTarget.SHIFT_RIGHT);
      return false;
    }
    // otherwise the default handling inserts a tab character

    return true;
  }

  /**
   * Check in which highlighted parameterregion the cursor has been set and than update the cursorlocation to the following parameter
   * If there are child parameters we have to differ between the cases if they are active or not
   * 
   * @param hopper
   * @param documentPosition
   * @return
   */
  private static boolean setSelection(MethodsParameterTabHopper hopper, int documentPosition)
  {
    int numberOfParameter = hopper.getParameterNumberForPosition(documentPosition);
    boolean eventdoit = true;
    if(numberOfParameter != -1)
    {
      eventdoit = false;
      if(hopper.getChild() == null)
      {
        // Without a child, TAB moves to the next parameter and wraps after the last.
        hopper.setSelection(numberOfParameter + 1);
        return eventdoit;
      }
      if(hopper.getChild() != null)
      {
        // In the parameter holding the child, the child handles TAB first, and the parent moves on
        // only when the caret is in none of the child's regions. Otherwise the event is consumed
        // with no change of selection.
        if(hopper.getChild().getParameterBelong() == numberOfParameter)
        {
          if(setSelection(hopper.getChild(), documentPosition))
          {
            hopper.setSelection(numberOfParameter + 1);
          }
        }
      }
    }
    return eventdoit;
  }

  public static void deleteUnusedHoppers(int documentPosition, List<MethodsParameterTabHopper> hoppers)
  {
    for(int i = 0; i < hoppers.size(); i++)
    {
      MethodsParameterTabHopper methodsParameterTabHopper = hoppers.get(i);
      // A new hopper outside its region survives one pass, and clearing its new flag lets the next
      // pass remove it.
      if(!(hoppers.get(i).insideParameterRegion(documentPosition))
              && !(hoppers.get(i).getNew()))
      {
        if(methodsParameterTabHopper.getParent() != null)
        {
          // A removed hopper is detached from its parent.
          methodsParameterTabHopper.getParent().setChild(null);
        }
        hoppers.remove(i);
        // Keeps the index on the element that moved into this slot.
        i--;
      }
      else
      {
        if(methodsParameterTabHopper.getNew())
        {
          methodsParameterTabHopper.setNew(false);
        }
      }
    }
  }
}
