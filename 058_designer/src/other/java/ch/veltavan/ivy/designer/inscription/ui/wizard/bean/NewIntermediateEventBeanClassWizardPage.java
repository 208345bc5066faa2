/*
 * Wizard page that creates an intermediate event bean class extending
 * AbstractProcessIntermediateEventBean. After the inherited member generation, it writes a default
 * constructor and a poll template. When the checkbox in the base page is set, it also writes a
 * nested Editor with a script field. Every member is built as a source string and inserted with
 * JDT createMethod or createType, and the Factory lets callers build this page from a project and
 * a class name hint.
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

@SuppressWarnings("restriction")
public class NewIntermediateEventBeanClassWizardPage extends AbstractNewBeanClassWizardPage
{
  public NewIntermediateEventBeanClassWizardPage(IProject project, String classNameHint)
  {
    // The title and description appear in the wizard header; the superclass is fixed and cannot be
    // edited.
    super(project, classNameHint, AbstractProcessIntermediateEventBean.class,
        "Intermediate Event Bean Class",
        "Creates a new Bean Class that can be used with the process element IntermediateEvent");
  }

  @Override
  protected void createTypeMembers(IType type, ImportsManager imports, IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // The 600 units split 200, 100, 100 and 200 over the four steps below, which run in that
    // order.
    monitor.beginTask("Creating class.", 600);
    monitor.subTask("");
    try
    {
      // Inherited generation runs first, so the constructor, the poll method and the Editor type
      // are added after whatever members it creates.
      super.createTypeMembers(type, imports, MonitorUtil.newSub(monitor, 200));
      createDefaultConstructor(type, isAddComments(), MonitorUtil.newSub(monitor, 100));
      createPollMethod(type, imports, isAddComments(), MonitorUtil.newSub(monitor, 100));
      // true makes the Editor's demo widget a script field.
      createEditorType(type, imports, true, MonitorUtil.newSub(monitor, 200));
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * Static helper that takes its comment flag and monitor as arguments instead of reading page
   * state.
   */
  static void createDefaultConstructor(IType type, boolean isAddComments, IProgressMonitor monitor)
      throws CoreException
  {
    StringBuilder source = new StringBuilder();
    monitor.beginTask("Create default constructor", 100);
    monitor.subTask("");
    try
    {
      if (isAddComments)
      {
        // The comment is requested for a constructor: the method name equals the type name, there
        // are no parameters, and the return type is null.
        String comment = CodeGeneration.getMethodComment(type.getCompilationUnit(),
            type.getTypeQualifiedName('.'),
            type.getElementName(),
            new String[0], new String[0], null, null, LF);
        if (comment != null)
        {
          source.append(comment).append(LF);
        }
      }
      source.append("public ")
          .append(type.getElementName())
          .append("() {")
          .append(LF);
      // For a type named MyBean this writes super("MyBean", "Description of MyBean",
      // String.class); inside public MyBean() { }.
      source.append("super(\"")
          .append(type.getElementName())
          .append("\", \"")
          .append("Description of ").append(type.getElementName())
          .append("\", String.class);")
          .append(LF);
      source.append("}");
      // No sibling is given, so the constructor is appended after the existing members.
      type.createMethod(source.toString(), null, false, null);
    }
    finally
    {
      monitor.done();
    }
  }

  static void createPollMethod(IType type, ImportsManager imports, boolean isAddComments,
      IProgressMonitor monitor) throws CoreException
  {
    // The poll template is inserted as one whole method. The event flag and values start empty,
    // and firing happens only inside if (eventOccured), which the template leaves false.
    monitor.beginTask("Create poll method", 100);
    monitor.subTask("");
    try
    {
      StringBuilder source = new StringBuilder();
      if (isAddComments)
      {
        // The poll comment refers to AbstractProcessIntermediateEventBean, or to no declaring
        // method if that type cannot be found.
        IType declaringInterface = type.getJavaProject().findType(AbstractProcessIntermediateEventBean.class.getName());
        IMethod declaringMethod = declaringInterface == null ? null : declaringInterface.getMethod("poll", new String[0]);
        String comment = CodeGeneration.getMethodComment(type.getCompilationUnit(),
            type.getTypeQualifiedName('.'), "poll", new String[0], new String[0],
            Signature.createTypeSignature("void", true), declaringMethod, LF);
        if (comment != null)
        {
          source.append(comment).append(LF);
        }
      }
      source.append("@Override").append(LF);
      source.append("public void poll() {").append(LF);
      source.append("boolean eventOccured = false;").append(LF);
      source.append("String additionalInformation = \"\";").append(LF);
      source.append("String resultObject = \"\";").append(LF);
      source.append("// An external system was trigger to do something. ").append(LF);
      source.append("// The external system or the one who triggered the external system must provide").append(LF);
      source.append("// a event identifier so that later the event identifier can be used to match ").append(LF);
      source.append("// the waiting IntermediateEvent with the event from the external system.").append(LF);
      source.append("// Therefore, the event identifier has to be provided twice. ").append(LF);
      source.append("// First, on the IntermediateEvent Inscription Mask to define for ").append(LF);
      source.append("// which event the IntermediateEvent has to wait for.").append(LF);
      source.append("// Second, on the IntermediateEventBean to specify which event was received.").append(LF);
      source.append(
          "// However, the external system that sends the event must somehow provide the event identifier in his event data.")
          .append(LF);

      source.append("String eventIdentifier = \"\";").append(LF);
      source.append(LF);
      source.append("// ===> Add here your code to poll for new events from the external system").append(LF);
      source.append("//      that should trigger the continue of waiting processes <===").append(LF);
      source.append("// Parse the event identifier and the result object out of the event data").append(LF);
      source.append(LF);
      source.append("if (eventOccured) {").append(LF);
      source.append("try {").append(LF);
      // The generated call passes the identifier, result object and additional information to the
      // bean runtime. PersistencyException goes through addImport, so the catch uses the name it
      // returns.
      source.append(
          "getEventBeanRuntime().fireProcessIntermediateEventEx(eventIdentifier, resultObject, additionalInformation);")
          .append(LF);
      source.append("}").append(LF);
      source.append("catch(")
          .append(imports.addImport(PersistencyException.class.getName()))
          .append(" ex) {").append(LF);
      source.append("// ===> Add here your exception handling code if the event cannot be processed <===")
          .append(LF);
      source.append(LF);
      source.append("}").append(LF);
      source.append("}").append(LF);
      // The three closing braces end the catch block, the if block and the poll method, in that
      // order.
      source.append("}");
      type.createMethod(source.toString(), null, false, null);
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * Builds this page for a project and class name hint; NewClassWizardPageFactoryFactory returns
   * it for IntermediateEvent elements.
   */
  public static class Factory implements INewClassWizardPageFactory
  {
    @Override
    public NewClassWizardPage createNewClassWizardPage(IProject project, String classNameHint)
    {
      return new NewIntermediateEventBeanClassWizardPage(project, classNameHint);
    }
  }
}
