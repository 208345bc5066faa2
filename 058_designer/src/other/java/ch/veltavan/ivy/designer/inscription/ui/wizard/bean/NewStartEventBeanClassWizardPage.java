/*
 * Provides a new-class wizard page for Start Event beans, classes that extend
 * AbstractProcessStartEventBean. When the class is generated, the inherited members are created
 * first, then a constructor, then a poll method template, then an editor type, all under one
 * progress monitor. The generated poll skeleton shows how a detected event starts a process
 * through the event bean runtime's process starter. The nested Factory creates the page for
 * callers that only know INewClassWizardPageFactory.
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

public class NewStartEventBeanClassWizardPage extends AbstractNewBeanClassWizardPage
{
  public NewStartEventBeanClassWizardPage(IProject project, String classNameHint)
  {
    super(project, classNameHint,
            AbstractProcessStartEventBean.class,
            "Start Event Bean Class", 
            "Creates a new Bean Class that can be used with the process element StartEvent");
  }
  
  @Override
  protected void createTypeMembers(IType type, ImportsManager imports, IProgressMonitor monitorMain) throws CoreException
  {
    monitorMain = EclipseUtil.ensureProgressMonitor(monitorMain);
    // The total of 600 units is split into two sub-monitors of 200 each, one for the inherited
    // members and one for the editor type.
    monitorMain.beginTask("Creating class.", 600);
    monitorMain.subTask("");
    try
    {
      super.createTypeMembers(type, imports, MonitorUtil.newSub(monitorMain, 200));
      
      // The constructor is created before poll, and because members are appended in call order, it
      // appears first in the generated class.
      createDefaultConstructor(type);
      createPollMethod(type, imports);

      createEditorType(type, imports, false, MonitorUtil.newSub(monitorMain, 200));
    }
    finally
    {
      // Done is called in finally so the monitor is finished even if creating a member throws.
      monitorMain.done();
    }
  }

  private void createDefaultConstructor(IType type) throws CoreException
  {
    StringBuilder source = new StringBuilder();
    if (isAddComments())
    { 
      // A null return type tells CodeGeneration to produce a constructor comment, and the empty
      // arrays mean there are no parameters or exceptions to document.
      String comment = CodeGeneration.getMethodComment(type.getCompilationUnit(), type.getTypeQualifiedName('.'), type.getElementName(), new String[]{},
                                                       new String[]{}, null, null, "\n");

      if (comment != null)
      {
        source.append(comment).append("\n");
      }
    }
    source.append("public ").append(type.getElementName()).append("() {").append("\n");
    // The name and description passed to super are derived from the simple class name, for example
    // a class MyBean gets super("MyBean", "Description of MyBean").
    source.append("super(\"").append(type.getElementName()).append("\", \"").append("Description of ").append(type.getElementName()).append("\");").append("\n");
    source.append("}");
    type.createMethod(source.toString(), null, false, null);
  }

  private void createPollMethod(IType type, ImportsManager imports) throws CoreException
  {
    StringBuilder source = new StringBuilder();
    if (isAddComments())
    { 
      // If the interface cannot be found, the comment refers to no declaring poll method.
      IType declaringInterface = type.getJavaProject().findType(IProcessStartEventBean.class.getName());
      // The lookup matches the parameterless poll on IProcessStartEventBean, so the generated
      // comment can point at the method it overrides.
      IMethod declaringMethod = declaringInterface == null ? null : declaringInterface.getMethod("poll", new String[] {});
      String comment = CodeGeneration.getMethodComment(type.getCompilationUnit(), type.getTypeQualifiedName('.'), "poll", new String[] {},
                                                       new String[] {},
                                                       Signature.createTypeSignature("void", true),
                                                       declaringMethod, "\n");

      if (comment != null)
      {
        source.append(comment).append("\n");
      }
    }
    source.append("@Override").append("\n");
    source.append("public void poll() {").append("\n");
    // eventOccured starts out false, so until the user edits the template, poll never starts a
    // process.
    source.append("boolean eventOccured = false;").append("\n");
    source.append("\n");
    source.append("// ===> Add here your code to poll for new events that should start a process <===").append("\n");
    source.append("\n");
    source.append("String reason = \"\";").append("\n");
    source.append("Object event = \"\";").append("\n");
    source.append("if (eventOccured) {").append("\n");
    source.append("try {").append("\n");
    // The template starts a process with a reason and one parameter named "event", going through
    // the runtime's process starter.
    source.append("getEventBeanRuntime().processStarter().withReason(reason).withParameter(\"event\", event).start();").append("\n");
    source.append("}").append("\n");
    source.append("catch(").append(imports.addImport(RequestException.class.getName())).append(" ex) {").append("\n");
    source.append("\n");
    source.append("// ===> Add here your exception handling code if the event cannot be processed <===").append("\n");
    source.append("\n");
    // Wrapping the RequestException in a RuntimeException lets the generated poll keep a signature
    // with no throws clause.
    source.append("throw new ").append(imports.addImport(RuntimeException.class.getName())).append("(ex);").append("\n");
    source.append("}").append("\n");
    source.append("}").append("\n");
    source.append("}");
    // The method is appended at the end of the type, and force=false makes creation fail if a
    // method with the same signature already exists.
    type.createMethod(source.toString(), null, false, null);
  }

  /**
   * Lets code that only has the project and a class name hint create this Start Event wizard page.
   */
  public static class Factory implements INewClassWizardPageFactory
  {
    @Override
    public NewClassWizardPage createNewClassWizardPage(IProject project, String classNameHint)
    {
      return new NewStartEventBeanClassWizardPage(project, classNameHint);
    }
  }
}
