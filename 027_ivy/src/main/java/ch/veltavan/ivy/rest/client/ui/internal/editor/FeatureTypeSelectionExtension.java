/*
 * Limits a JDT type selection dialog to classes usable as a REST client feature. The filter lists
 * only public classes that are not abstract, annotations, enums or interfaces. For a single
 * selected type, the validator then requires a public no-argument constructor and some JAX-RS
 * interface among its supertypes.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import javax.ws.rs.core.Feature;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.dialogs.ITypeInfoFilterExtension;
import org.eclipse.jdt.ui.dialogs.ITypeInfoRequestor;
import org.eclipse.jdt.ui.dialogs.TypeSelectionExtension;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

@SuppressWarnings("restriction")
public class FeatureTypeSelectionExtension extends TypeSelectionExtension {

  private final ITypeInfoFilterExtension filterExtension = new TypeInfoFilterExtension();
  private final ISelectionStatusValidator selectionValidator = new SelectionStatusValidator();

  @Override
  public ISelectionStatusValidator getSelectionValidator() {
    return this.selectionValidator;
  }

  @Override
  public ITypeInfoFilterExtension getFilterExtension() {
    return this.filterExtension;
  }

  private static class TypeInfoFilterExtension implements ITypeInfoFilterExtension {

    @Override
    public boolean select(ITypeInfoRequestor typeInfoRequestor) {
      int modifiers = typeInfoRequestor.getModifiers();
      return Flags.isPublic(modifiers)
              && !Flags.isAbstract(modifiers)
              && !Flags.isAnnotation(modifiers)
              && !Flags.isEnum(modifiers)
              && !Flags.isInterface(modifiers);
    }

  }

  private static class SelectionStatusValidator implements ISelectionStatusValidator {

    @Override
    public IStatus validate(Object[] selection) {
      // Anything other than exactly one selected IType passes without checks.
      if ((selection == null) || (selection.length != 1) || !(selection[0] instanceof IType)) {
        return Status.OK_STATUS;
      }

      try {
        return validate((IType) selection[0]);
      } catch (JavaModelException ex) {
        // Problems reading the Java model give a warning status, not an error.
        return new Status(IStatus.WARNING, "ch.veltavan.ivy.designer.configuration", //$NON-NLS-1$
                "Error while validating feature class", ex);
      }
    }

    private IStatus validate(IType type) throws JavaModelException {
      if (!hasPublicDefaultConstructor(type)) {
        return new Status(IStatus.ERROR, "ch.veltavan.ivy.designer.configuration", //$NON-NLS-1$
                "Feature class needs a public default constructor");
      }
      if (!implementsJaxRsInterface(type)) {
        return new Status(IStatus.ERROR, "ch.veltavan.ivy.designer.configuration", //$NON-NLS-1$
                "Feature class needs to implement a JAX-RS contract interface such as " + Feature.class.getName());
      }
      return Status.OK_STATUS;
    }

    /**
     * Scans only the constructors the type declares. A public no-argument one returns true at
     * once, and declaring none also counts, since Java then supplies an implicit default
     * constructor. Example: a class whose only constructor takes a String returns false.
     */
    private boolean hasPublicDefaultConstructor(IType type) throws JavaModelException {
      boolean noConstructor = true;
      for (IMethod method : type.getMethods()) {
        if (method.isConstructor()
                && Flags.isPublic(method.getFlags())
                && (method.getParameters().length == 0)) {
          return true;
        }
        if (method.isConstructor()) {
          noConstructor = false;
        }
      }
      return noConstructor;
    }

    private boolean implementsJaxRsInterface(IType type) throws JavaModelException {
      // The full supertype hierarchy is searched, so an interface inherited through a superclass
      // or another interface also counts. Any interface whose name starts with the javax.ws.rs.
      // prefix passes, such as javax.ws.rs.core.Feature.
      ITypeHierarchy hierarchy = type.newSupertypeHierarchy(new NullProgressMonitor());
      for (IType ifc : hierarchy.getAllSuperInterfaces(type)) {
        if (Strings.CS.startsWith(ifc.getFullyQualifiedName(), "javax.ws.rs.")) {
          return true;
        }
      }
      return false;
    }

  }

}
