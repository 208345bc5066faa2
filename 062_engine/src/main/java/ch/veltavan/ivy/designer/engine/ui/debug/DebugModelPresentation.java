/*
 * Supplies labels and editor lookups for the process engine's debug elements in the Eclipse debug
 * UI. Values get their own label only when the type-name setting is on. Process breakpoints get a
 * label built from their marker's file, element ids and condition. Every other element returns
 * null, which leaves its label to the framework default. Editor lookup first turns a process or
 * breakpoint into a file input, then picks an editor id for that input. The showTypeName flag is
 * the only state: setAttribute sets it and getText reads it.
 */
package ch.veltavan.ivy.designer.engine.ui.debug;

import ch.veltavan.ivy.designer.process.ui.breakpoint.ProcessBreakpoint;
import ch.veltavan.ivy.process.rdm.IProcess;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugEditorPresentation;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

@SuppressWarnings("restriction")
public class DebugModelPresentation implements IDebugModelPresentation, IDebugEditorPresentation
{
  /**
   * Follows the debug UI's show-type-names setting; while false, value labels are left to the
   * default presentation.
   */
  private boolean showTypeName = false;

  @Override
  public void setAttribute(String attribute, Object value)
  {
    if ("org.eclipse.debug.ui.displayVariableTypeNames".equals(attribute))
    {
      // The cast assumes the UI passes a Boolean for this attribute; any other attribute name is
      // ignored.
      showTypeName = ((Boolean) value).booleanValue();
    }
  }

  @Override
  public Image getImage(Object element)
  {
    return null;
  }

  @Override
  public String getText(Object element)
  {
    if (element instanceof DebugModelValue)
    {
      DebugModelValue value = (DebugModelValue) element;
      if (showTypeName)
      {
        // A value with type name String and value string abc is shown as "String abc"; if either
        // read fails, the label is empty instead of an error propagating.
        try
        {
          return value.getReferenceTypeName() + " " + value.getValueString();
        }
        catch (DebugException ex)
        {
          return "";
        }
      }
    }
    else if (element instanceof ProcessBreakpoint)
    {
      ProcessBreakpoint breakpoint = (ProcessBreakpoint) element;
      StringBuilder buffer = new StringBuilder();
      buffer.append(breakpoint.getMarker().getResource().getName());
      buffer.append(" [");
      buffer.append(breakpoint.getProcessElementId().getFieldIds());
      buffer.append(']');
      // A condition of exactly "true" counts as no condition and is left out, so a breakpoint in
      // file A with condition x > 1 reads "A [ids] (x > 1)" while one with "true" reads "A [ids]".
      // getCondition must not return null here.
      if ((breakpoint.getCondition().length() > 0) && (!"true".equals(breakpoint.getCondition())))
      {
        buffer.append(" (");
        buffer.append(breakpoint.getCondition());
        buffer.append(')');
      }
      return buffer.toString();
    }
    // Null lets the debug framework use its default label, which includes values while type names
    // are hidden.
    return null;
  }

  @Override
  public void computeDetail(IValue value, IValueDetailListener listener)
  {
    if (value instanceof DebugModelValue)
    {
      try
      {
        listener.detailComputed(value, ((DebugModelValue) value).getValueString());
      }
      catch (CoreException e)
      {
        //do nothing
      }
    }
  }

  @Override
  public void addListener(ILabelProviderListener listener)
  {    
  }

  @Override
  public void dispose()
  {
  }

  @Override
  public boolean isLabelProperty(Object element, String property)
  {
    return false;
  }

  @Override
  public void removeListener(ILabelProviderListener listener)
  {
  }
  
  @Override
  public IEditorInput getEditorInput(Object element)
  {
    if (element instanceof IProcess)
    {
      // The resource is cast to IFile, so the process, or the breakpoint's marker, must belong to
      // a file rather than a folder or project.
      return new FileEditorInput((IFile) ((IProcess) element).getResource());
    }
    else if (element instanceof IBreakpoint)
    {
      return new FileEditorInput((IFile) ((IBreakpoint) element).getMarker().getResource());
    }

    return null;
  }
  
  @Override
  public String getEditorId(IEditorInput input, Object element)
  {
    // A file input takes priority over the element type, so processes and breakpoints that came
    // through getEditorInput get the file's default editor; the fixed id is used only for a
    // process passed with some other input.
    if (input instanceof IFileEditorInput)
    {
      IFile file = ((IFileEditorInput) input).getFile();
      return IDE.getDefaultEditor(file).getId();
    }
    else if (element instanceof IProcess)
    {
      return "ch.veltavan.glsp.eclipse.editor";
    }
    else if (element instanceof IBreakpoint)
    {
      // Passing true lets IDE take the file's content type into account; when no editor fits, null
      // is returned.
      IEditorDescriptor editorDescriptor = IDE.getDefaultEditor((IFile) ((IBreakpoint) element).getMarker()
              .getResource(), true);
      if (editorDescriptor != null)
      {
        return editorDescriptor.getId();
      }
    }
    return null;
  }

  @Override
  public boolean addAnnotations(IEditorPart editorPart, IStackFrame frame)
  {
    // Returning false tells the debug UI that no custom annotations were added for this frame.
    return false;
  }

  @Override
  public void removeAnnotations(IEditorPart editorPart, IThread thread)
  {
    
  }
}
