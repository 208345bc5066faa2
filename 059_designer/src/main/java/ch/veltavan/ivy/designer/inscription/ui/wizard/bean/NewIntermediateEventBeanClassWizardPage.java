/*
 * Generates the source of a new Java class for the IntermediateEvent process element, with
 * AbstractProcessIntermediateEventBean given to the shared bean page as base class. When the
 * wizard creates the type, createTypeMembers first lets the superclass add its members. It then
 * appends a no-argument constructor, a poll method template and an editor type, in that order.
 * Each generator builds the member's source text in a StringBuffer, optionally prefixed by a
 * JDT-generated method comment, and adds it with IType.createMethod. The nested Factory hands out
 * new pages for a project and class name hint.
 */
package ch.veltavan.ivy.designer.inscription.ui.wizard.bean;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.awtGuiComponents.actions.INewClassWizardPageFactory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.intermediateevent.AbstractProcessIntermediateEventBean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.manipulation.CodeGeneration;
import org.eclipse.jdt.ui.wizards.NewClassWizardPage;

/**
* Wizard page that creates a new Java Class that can be used with the Process element
* IntermediateEvent.
*/
public class NewIntermediateEventBeanClassWizardPage extends AbstractNewBeanClassWizardPage
{
  /**
   * Passes the fixed base class, page title and description to the shared bean page; only the
   * project and class name hint vary per instance.
   */
  public NewIntermediateEventBeanClassWizardPage(IProject project, String classNameHint)
  {
    super(project,
          classNameHint,
          AbstractProcessIntermediateEventBean.class,
          "Intermediate Event Bean Class",
          "Creates a new Bean Class that can be used with the process element IntermediateEvent");
  }
  
  @Override
  protected void createTypeMembers(IType type, ImportsManager imports, IProgressMonitor monitor)
          throws CoreException
  {
    // The monitor returned by EclipseUtil.ensureProgressMonitor replaces the argument and is the
    // one every later call reports to.
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // The 600 units equal the sum of the four sub-monitor shares below (200 + 100 + 100 + 200), so
    // the work is fully reported once the last generator finishes.
    monitor.beginTask("Creating class.", 600);
    monitor.subTask("");

    try
    {
      // Superclass members are created first, so the constructor and poll method are appended
      // after them in the type.
      super.createTypeMembers(type, imports, MonitorUtil.newSub(monitor, 200));
      createDefaultConstructor(type, isAddComments(), MonitorUtil.newSub(monitor, 100));
      createPollMethod(type, imports, isAddComments(), MonitorUtil.newSub(monitor, 100));
      createEditorType(type, imports, true, MonitorUtil.newSub(monitor, 200));
    }
    finally
    {
      // done() runs even when a generator throws CoreException, so the task is closed on every
      // path.
      monitor.done();
    }
  }

  /**
   * Creates the default constructor. It passes the type name, a
   * description text and the result type String to the super constructor.
   */
  static void createDefaultConstructor(IType type, boolean isAddComments, IProgressMonitor monitor)
          throws CoreException
  {
    // Static, with the comment flag and monitor passed in as arguments, so it reads no page state.
    StringBuffer source = new StringBuffer();
    monitor.beginTask("Create default constructor", 100);
    monitor.subTask("");

    try
    {
      if (isAddComments)
      {
        // A null return type tells JDT to build a constructor comment; the type name doubles as
        // the method name, and there are no parameters or exceptions.
        String comment = CodeGeneration.getMethodComment(type.getCompilationUnit(),
                type.getTypeQualifiedName('.'), type.getElementName(),
                new String[0], new String[0], null, null,
                "\n");
        if (comment != null)
        {
          source.append(comment).append("\n");
        }
      }
      // For a type named MyBean these appends yield public MyBean() { super("MyBean", "Description
      // of MyBean", String.class); }, with the name copied into the string literals as is.
      source.append("public ").append(type.getElementName()).append("() {").append("\n");
      source.append("super(\"").append(type.getElementName()).append("\", \"")
              .append("Description of ").append(type.getElementName()).append("\", String.class);").append("\n");
      source.append("}");
      // A null sibling appends the method at the end of the type; force false makes JDT throw
      // rather than overwrite when a member with the same signature already exists.
      type.createMethod(source.toString(), null, false, null);
    }
    finally
    {
      monitor.done();
    }
  }
  
  /**
   * Creates the poll method that has to be implemented when 
   * this Class is used with the Process IntermediateEvent Element.
   */
  static void createPollMethod(IType type, ImportsManager imports, boolean isAddComments, IProgressMonitor monitor)
          throws CoreException
  {
    monitor.beginTask("Create poll method", 100);
    monitor.subTask("");

    try
    {
      StringBuffer source = new StringBuffer();
      if (isAddComments)
      {
        // The declaring type is resolved only so the generated comment can refer to the declaring
        // poll method.
        IMethod declaringMethod = findDeclaringMethod(type, AbstractProcessIntermediateEventBean.class, "poll");
        // Passing declaringMethod lets the comment template treat poll as an overriding method;
        // the return type signature is built from the plain name void.
        String comment = CodeGeneration.getMethodComment(type.getCompilationUnit(),
                type.getTypeQualifiedName('.'), "poll",
                new String[0], new String[0], Signature.createTypeSignature("void", true), declaringMethod, "\n");
        if (comment != null)
        {
          source.append(comment).append("\n");
        }
      }
      source.append("@Override").append("\n");
      source.append("public void poll() {").append("\n");
      // The template starts with eventOccured false, so the fire call inside the if block is not
      // reached until the user's polling code sets it.
      source.append("boolean eventOccured = false;").append("\n");
      source.append("String additionalInformation = \"\";").append("\n");
      source.append("String resultObject = \"\";").append("\n");
      source.append("// An external system was trigger to do something. ").append("\n");
      source.append("// The external system or the one who triggered the external system must provide").append("\n");
      source.append("// a event identifier so that later the event identifier can be used to match ").append("\n");
      source.append("// the waiting IntermediateEvent with the event from the external system.").append("\n");
      source.append("// Therefore, the event identifier has to be provided twice. ").append("\n");
      source.append("// First, on the IntermediateEvent Inscription Mask to define for ").append("\n");
      source.append("// which event the IntermediateEvent has to wait for.").append("\n");
      source.append("// Second, on the IntermediateEventBean to specify which event was received.").append("\n");
      source.append("// However, the external system that sends the event must somehow provide the event identifier in his event data.").append("\n");
      source.append("String eventIdentifier = \"\";").append("\n");
      source.append("\n");
      source.append("// ===> Add here your code to poll for new events from the external system").append("\n");
      source.append("//      that should trigger the continue of waiting processes <===").append("\n");
      source.append("// Parse the event identifier and the result object out of the event data").append("\n");
      source.append("\n");
      source.append("if (eventOccured) {").append("\n");
      source.append("try {").append("\n");
      // The event identifier, result object and additional information declared above are handed
      // to the runtime in this order.
      source.append("getEventBeanRuntime().fireProcessIntermediateEventEx(eventIdentifier, resultObject, additionalInformation);").append("\n");
      source.append("}").append("\n");
      // addImport registers the import and returns the name to write: the simple name if the
      // import could be added, otherwise the qualified name.
      source.append("catch(").append(imports.addImport(PersistencyException.class.getName())).append(" ex) {").append("\n");
      source.append("// ===> Add here your exception handling code if the event cannot be processed <===").append("\n");
      source.append("\n");
      source.append("}").append("\n");      
      source.append("}").append("\n");
      source.append("}");
      // Created after the constructor, so poll follows it in the generated type.
      type.createMethod(source.toString(), null, false, null);
    }
    finally
    {
      monitor.done();
    }
  }
  
  /**
   * Creates new instances of this wizard page.
   */
  public static class Factory implements INewClassWizardPageFactory
  {
    @Override
    public NewClassWizardPage createNewClassWizardPage(IProject project, String classNameHint)
    {
      // Each call returns a fresh page bound to the given project and hint.
      return new NewIntermediateEventBeanClassWizardPage(project, classNameHint);
    }
  }
}
