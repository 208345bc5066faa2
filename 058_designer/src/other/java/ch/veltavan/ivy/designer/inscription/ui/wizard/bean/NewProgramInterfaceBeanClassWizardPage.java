/*
 * Provides a new-class wizard page for Program Interface beans, classes that extend
 * AbstractUserProcessExtension. When the class is generated, the inherited members are created
 * first, then a commented perform method template, then an editor type, all under a single
 * progress monitor. The nested Factory lets code that only knows INewClassWizardPageFactory create
 * this page.
 */
package ch.veltavan.ivy.designer.inscription.ui.wizard.bean;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.awtGuiComponents.actions.INewClassWizardPageFactory;
import ch.veltavan.ivy.process.engine.IRequestId;
import ch.veltavan.ivy.process.extension.IUserProcessExtension;
import ch.veltavan.ivy.process.extension.impl.AbstractUserProcessExtension;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.manipulation.CodeGeneration;
import org.eclipse.jdt.ui.wizards.NewClassWizardPage;

public class NewProgramInterfaceBeanClassWizardPage extends AbstractNewBeanClassWizardPage
{
  public NewProgramInterfaceBeanClassWizardPage(IProject project, String classNameHint)
  {
    // The base class gets the project, the suggested class name, the superclass for the new type
    // and the page title and description.
    super(project, classNameHint,
            AbstractUserProcessExtension.class,
            "Program Interface Bean Class", 
            "Creates a new Bean Class that can be used with the process element Program Interface");
  }

  @Override
  protected void createTypeMembers(IType type, ImportsManager imports, IProgressMonitor monitorMain) throws CoreException
  {
    monitorMain = EclipseUtil.ensureProgressMonitor(monitorMain);
    // The 500 units are shared out as two sub-monitors of 200 each, one for the inherited members
    // and one for the editor type.
    monitorMain.beginTask("Creating class.", 500);
    monitorMain.subTask("");
    try
    {
      super.createTypeMembers(type, imports, MonitorUtil.newSub(monitorMain, 200));

      // Members are appended in call order, so perform comes after the inherited members and
      // before the editor type in the generated class.
      createPerformMethod(type, imports);
      createEditorType(type, imports, true, MonitorUtil.newSub(monitorMain, 200));
    }
    finally
    {
      // Done runs in finally so the monitor is closed even when a CoreException escapes from
      // member creation.
      monitorMain.done();
    }
  }

  private void createPerformMethod(IType type, ImportsManager imports) throws CoreException
  {
      StringBuilder source = new StringBuilder();
    // A Javadoc is generated only when the page's add-comments option is set, and it uses the
    // project's code templates.
    if (isAddComments())
    { 
      // If the interface cannot be found, the comment refers to no declaring perform method.
      IType declaringInterface = type.getJavaProject().findType(IUserProcessExtension.class.getName());
      // The lookup uses resolved type signatures so that it matches perform(IRequestId,
      // CompositeObject, IIvyScriptContext) as declared on IUserProcessExtension.
      IMethod declaringMethod = declaringInterface == null ? null : declaringInterface.getMethod("perform", new String[] { Signature.createTypeSignature(IRequestId.class.getName(), true),
                                                                                       Signature.createTypeSignature(CompositeObject.class.getName(), true),
                                                                                       Signature.createTypeSignature(IIvyScriptContext.class.getName(), true)});
      // The parameter names, the thrown Exception and the CompositeObject return type passed here
      // must match the method source built below, or the comment will describe a different
      // signature.
      String comment = CodeGeneration.getMethodComment(type.getCompilationUnit(), type.getTypeQualifiedName('.'), "perform", new String[]{"requestId", "in", "context"},
                                                       new String[]{Signature.createTypeSignature(Exception.class.getName(), true)},
                                                       Signature.createTypeSignature(CompositeObject.class.getName(), true),
                                                       declaringMethod, "\n");

      // getMethodComment returns null when no comment template applies, and in that case the
      // method is emitted without a Javadoc.
      if (comment != null)
      {
        source.append(comment).append("\n");
      }
    }
    source.append("@Override").append("\n");
    // addImport registers the import and returns the name to write in the source, so the generated
    // code compiles whether it ends up with a simple or a qualified name.
    source.append("public ").append(imports.addImport(CompositeObject.class.getName())).append(" perform(").append(imports.addImport(IRequestId.class.getName())).append(" requestId, ").append(imports.addImport(CompositeObject.class.getName())).append(" in, ").append(imports.addImport(IIvyScriptContext.class.getName())).append(" context) throws Exception {").append("\n");
    source.append("String result = \"demo\";").append("\n");
    source.append("\n");
    source.append("// Evaluate call parameter").append("\n");
    // The generated body is only a template: it reads a placeholder process data path, leaves a
    // spot for the external call and writes the result back.
    source.append("String param = (String)getProcessDataField(context, \"in.xyz.param\");").append("\n");
    source.append("\n");
    source.append("// ===> Add here your code to call the external system <===").append("\n");
    source.append("\n");
    source.append("// Store call result in process data").append("\n");
    source.append("setProcessDataField(context, \"in.xyz.result\", result);").append("\n");
    source.append("return in;").append("\n");
    source.append("}");
    // A null sibling appends the method at the end of the type, and force=false makes JDT fail
    // rather than overwrite an existing method with the same signature.
    type.createMethod(source.toString(), null, false, null);
  }
  
  /**
   * Gives callers a way to build this page knowing only the project and the name hint.
   */
  public static class Factory implements INewClassWizardPageFactory
  {
    @Override
    public NewClassWizardPage createNewClassWizardPage(IProject project, String classNameHint)
    {
      return new NewProgramInterfaceBeanClassWizardPage(project, classNameHint);
    }
  }
}
