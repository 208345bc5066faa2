/*
 * Generates the source of a new Java class for the StartEvent process element, with
 * AbstractProcessStartEventBean given to the shared bean page as base class. createTypeMembers
 * adds the superclass members, then a constructor, a poll method template and an editor type. The
 * poll template shows how a detected event starts a process through the event bean runtime,
 * passing a reason text and a parameter map.
 */
package ch.veltavan.ivy.designer.inscription.ui.wizard.bean;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.awtGuiComponents.actions.INewClassWizardPageFactory;
import ch.veltavan.ivy.process.eventstart.AbstractProcessStartEventBean;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBean;
import ch.veltavan.ivy.request.RequestException;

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
* StartEvent.
*/
public class NewStartEventBeanClassWizardPage extends AbstractNewBeanClassWizardPage
{
  public NewStartEventBeanClassWizardPage(IProject project, String classNameHint)
  {
    super(project, classNameHint, AbstractProcessStartEventBean.class, "Start Event Bean Class",
          "Creates a new Bean Class that can be used with the process element StartEvent");
  }
  
  @Override
  protected void createTypeMembers(IType type, ImportsManager imports, IProgressMonitor monitor)
          throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // 600 units are begun, but only the two sub-monitors of 200 report; the constructor and poll
    // generators take no monitor.
    monitor.beginTask("Creating class.", 600);
    monitor.subTask("");

    try
    {
      super.createTypeMembers(type, imports, MonitorUtil.newSub(monitor, 200));
      createDefaultConstructor(type);
      createPollMethod(type, imports);
      // The editor type is requested with false here, whereas the intermediate event and program
      // interface pages pass true.
      createEditorType(type, imports, false, MonitorUtil.newSub(monitor, 200));
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * Creates the default constructor. It passes the type name and a
   * description text to the super constructor.
   */
  private void createDefaultConstructor(IType type) throws CoreException
  {
    // Unlike the intermediate event version, this constructor passes only the name and description
    // and no result type; for MyBean the super call is super("MyBean", "Description of MyBean");.
    StringBuffer source = new StringBuffer();
    if (isAddComments())
    {
      // A null return type makes JDT produce a constructor comment, using the type's own name as
      // the method name.
      String comment = CodeGeneration.getMethodComment(type.getCompilationUnit(),
              type.getTypeQualifiedName('.'), type.getElementName(),
              new String[0], new String[0], null, null,
              "\n");
      if (comment != null)
      {
        source.append(comment).append("\n");
      }
    }
    source.append("public ").append(type.getElementName()).append("() {").append("\n");
    source.append("super(\"").append(type.getElementName()).append("\", \"")
            .append("Description of ").append(type.getElementName()).append("\");").append("\n");
    source.append("}");
    // Appended at the end of the type; with force false, an existing no-argument constructor makes
    // JDT throw instead of replacing it.
    type.createMethod(source.toString(), null, false, null);

  }
  
  /**
   * Creates the poll method that has to be implemented when 
   * this Class is used with the Process Start Element.
   */
  private void createPollMethod(IType type, ImportsManager imports)
          throws CoreException
  {
    StringBuffer source = new StringBuffer();
    if (isAddComments())
    {
      // The interface is looked up on the project's classpath; if it cannot be found, the comment
      // is skipped entirely and poll is generated without one.
      IType declaringInterface = type.getJavaProject().findType(IProcessStartEventBean.class.getName());
      if (declaringInterface != null)
      {
        // The empty parameter array selects the no-argument poll; getMethod returns a handle even
        // if no such method exists.
        IMethod declaringMethod = declaringInterface.getMethod("poll", new String[0]);
        String comment = CodeGeneration.getMethodComment(type.getCompilationUnit(),
                type.getTypeQualifiedName('.'), "poll",
                new String[0], new String[0], Signature.createTypeSignature("void", true), declaringMethod, "\n");
        if (comment != null)
        {
          source.append(comment).append("\n");
        }
      }
    }
    source.append("@Override").append("\n");
    source.append("public void poll() {").append("\n");
    source.append("boolean eventOccured = false;").append("\n");
    source.append("String firingReason = \"\";").append("\n");
    // Both collection types go through addImport, and the diamond in the generated code needs a
    // Java 7 or later source level.
    source.append(imports.addImport("java.util.Map")).append("<String, Object> parameters = new ").append(imports.addImport("java.util.HashMap")).append("<>();").append("\n");
    source.append("\n");
    source.append("// ===> Add here your code to poll for new events that should start a process <===").append("\n");
    // eventOccured starts false, so the fire call is not reached until the user's polling code
    // sets it.
    source.append("if (eventOccured) {").append("\n");
    source.append("try {").append("\n");
    // The first argument is written as a literal null; firingReason and the parameter map are the
    // two values the template prepares.
    source.append("getEventBeanRuntime().fireProcessStartEventRequest(null, firingReason, parameters);").append("\n");
    source.append("}").append("\n");
    // RequestException is imported the same way, and the catch body is left empty for the user's
    // own handling code.
    source.append("catch(").append(imports.addImport(RequestException.class.getName())).append(" ex) {").append("\n");
    source.append("// ===> Add here your exception handling code if the event cannot be processed <===").append("\n");
    source.append("\n");
    source.append("}").append("\n");    
    source.append("}").append("\n");
    source.append("}");
    type.createMethod(source.toString(), null, false, null);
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
      return new NewStartEventBeanClassWizardPage(project, classNameHint);
    }
  }
}
