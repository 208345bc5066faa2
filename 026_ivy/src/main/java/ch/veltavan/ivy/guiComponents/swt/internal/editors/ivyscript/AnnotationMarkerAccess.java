/*
 * Tells a JFace annotation ruler how to label, layer and draw ValidationAnnotation markers. Label,
 * layer and image come from the annotation itself; any other annotation gets a null label and
 * layer 0, and is not painted. The type hierarchy is flat, so a type counts as a subtype only of
 * an equal type.
 */
package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript;

import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationAccessExtension;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

public class AnnotationMarkerAccess implements IAnnotationAccess, IAnnotationAccessExtension 
{
  @Deprecated
  @Override
  public Object getType(Annotation annotation) 
  {
    return annotation.getType();
  }

  @Deprecated
  @Override
  public boolean isMultiLine(Annotation annotation) 
  {
    // Every annotation is reported as multi-line, whatever its content.
    return true;
  }

  @Deprecated
  @Override
  public boolean isTemporary(Annotation annotation) 
  {
    // ValidationAnnotation passes true as the persistent flag to its super constructor, so this
    // returns false for it.
    return !annotation.isPersistent();
  }

  @Override
  public String getTypeLabel(Annotation annotation) 
  {
    if (annotation instanceof ValidationAnnotation)
    {
      return ((ValidationAnnotation)annotation).getLabel();
    }
    return null;
  }

  @Override
  public int getLayer(Annotation annotation) 
  {
    if (annotation instanceof ValidationAnnotation)
    {
      return ((ValidationAnnotation)annotation).getLayer();
    }
    return 0;
  }

  @Override
  public void paint(Annotation annotation, GC gc, Canvas canvas, Rectangle rectangle) 
  {
    // The cast requires a ValidationAnnotation. The image is centred horizontally and aligned to
    // the top of the rectangle.
    ImageUtilities.drawImage(((ValidationAnnotation) annotation).getImage(), gc, canvas, rectangle, SWT.CENTER, SWT.TOP);
  }

  @Override
  public boolean isPaintable(Annotation annotation) 
  {
    // Painting needs both the right annotation type and an image, so a ValidationAnnotation whose
    // image lookup gave null is skipped.
    if (annotation instanceof ValidationAnnotation)
    {
      if (((ValidationAnnotation) annotation).getImage() != null)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    return false;
  }

  @Override
  public boolean isSubtype(Object annotationType, Object potentialSupertype) 
  {
    if(annotationType.equals(potentialSupertype))
    {
      return true;
    }
    return false;
  }

  @Override
  public Object[] getSupertypes(Object annotationType) 
  {
    // No supertypes are reported, which matches isSubtype accepting only equal types.
    return new Object[0];
  }
}
