/*
 * Customises a JDT type selection dialog for picking a feature class. Its filter keeps only public
 * concrete classes, rejecting abstract types, annotations, enums and interfaces. Its validator
 * returns an error for a chosen type that lacks a public no-argument constructor. Both helpers
 * hold no state and are created once per extension instance.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.dialogs.ITypeInfoFilterExtension;
import org.eclipse.jdt.ui.dialogs.ITypeInfoRequestor;
import org.eclipse.jdt.ui.dialogs.TypeSelectionExtension;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class FeatureTypeSelectionExtension extends TypeSelectionExtension
{

  private final ITypeInfoFilterExtension filterExtension = new TypeInfoFilterExtension();
  private final ISelectionStatusValidator selectionValidator = new SelectionStatusValidator();

  @Override
  public ISelectionStatusValidator getSelectionValidator()
  {
    return selectionValidator;
  }

  @Override
  public ITypeInfoFilterExtension getFilterExtension()
  {
    return filterExtension;
  }

  private static class TypeInfoFilterExtension implements org.eclipse.jdt.ui.dialogs.ITypeInfoFilterExtension
  {
    @Override
    public boolean select(ITypeInfoRequestor typeInfoRequestor)
    {
      // For example, a public abstract class fails the abstract check, and a public interface
      // fails the interface check.
      int modifiers = typeInfoRequestor.getModifiers();
      if (Flags.isPublic(modifiers)
              && !Flags.isAbstract(modifiers)
              && !Flags.isAnnotation(modifiers)
              && !Flags.isEnum(modifiers)
              && !Flags.isInterface(modifiers))
      {
        return true;
      }
      else
      {
        return false;
      }
    }
  }

  private static class SelectionStatusValidator implements ISelectionStatusValidator
  {
    @Override
    public IStatus validate(Object[] selection)
    {
      // Empty, multiple or non-IType selections are passed through as OK without any check.
      if (selection != null
              && selection.length == 1
              && selection[0] instanceof IType)
      {
        try
        {
          return validate((IType) selection[0]);
        }
        catch (JavaModelException ex)
        {
          // A failure reading the type's members is reported as a warning with the exception
          // attached, rather than as an error.
          return new Status(IStatus.WARNING, "ch.veltavan.ivy.designer.configuration",
            "Error while validating feature class", ex);
        }
      }
      return Status.OK_STATUS;
    }

    private IStatus validate(IType type) throws JavaModelException
    {
      if (!hasPublicDefaultConstructor(type))
      {
        return new Status(IStatus.ERROR, "ch.veltavan.ivy.designer.configuration",
                "Feature class needs a public default constructor");
      }
      return Status.OK_STATUS;
    }

    private boolean hasPublicDefaultConstructor(IType type) throws JavaModelException
    {
      IMethod[] methods = type.getMethods();
      // a class without any declared constructor has an implicit default constructor
      boolean noConstructor = true;
      // Returns true at the first public no-argument constructor; any other constructor clears
      // noConstructor, so a class with only Foo(int) or a private Foo() yields false.
      for (IMethod method : methods)
      {
        if (method.isConstructor()
                && Flags.isPublic(method.getFlags())
                && method.getParameters().length == 0)
        {
          return true;
        }
        else if (method.isConstructor())
        {
          noConstructor = false;
        }
      }
      return noConstructor;
    }

  }
}
