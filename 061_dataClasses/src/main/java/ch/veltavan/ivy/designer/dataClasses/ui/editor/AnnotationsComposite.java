/*
 * Shows one check box per annotation handed to addAnnotation, laid out side by side, where each
 * box's checked state mirrors whether the data class carries that annotation. Checking or
 * unchecking a box adds or removes the annotation on the shared data class, and refresh re-reads
 * every box's state from it. Each button keeps its Annotation as widget data, which is how both
 * the listener and refresh know which annotation a box stands for.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor;

import ch.veltavan.ivy.scripting.dataclass.Annotation;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

class AnnotationsComposite extends Composite
{
  private FormToolkit ftk;
  private IDataClass dataClass;
  
  AnnotationsComposite(Composite parent, FormToolkit ftk, IDataClass dataClass)
  {
    super(parent, SWT.NONE);
    this.ftk = ftk;
    this.dataClass = dataClass;
    setLayout(new FillLayout());
  }

  void addAnnotation(Annotation annotation)
  {
    final Button button = ftk.createButton(this, annotation.getName(), SWT.CHECK);
    // Storing the annotation on the button lets refresh map each child back to its annotation
    // without keeping a separate list.
    button.setData(annotation);
    button.setSelection(dataClass.hasAnnotation(annotation));
    button.setToolTipText("@"+annotation.getFullQualifiedName()+"\n"+annotation.getDescription());
    button.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // getSelection is read after the click, so true means the box has just been checked and
        // the annotation must be added.
        toggleAnnotation((Annotation)button.getData(), button.getSelection());
      }
    });
  }
  
  private void toggleAnnotation(Annotation annotation, boolean selection)
  {
    if (selection)
    {
      dataClass.addAnnotation(annotation);
    }
    else
    {
      dataClass.removeAnnotation(annotation);
    }
  }

  void refresh()
  {
    for (Control c : getChildren())
    {
      // Only buttons are read, so any other child control is skipped.
      if (c instanceof Button)
      {
        Button button = (Button)c;
        Annotation annotation = (Annotation)button.getData();
        button.setSelection(dataClass.hasAnnotation(annotation));
      }
    }
  }
}
