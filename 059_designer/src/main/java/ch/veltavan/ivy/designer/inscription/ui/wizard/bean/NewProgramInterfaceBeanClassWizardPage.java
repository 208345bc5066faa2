/*
 * Generates the source of a new Java class for the Program Interface process element, with
 * AbstractUserProcessExtension given to the shared bean page as base class. createTypeMembers lets
 * the superclass add its members, then adds a perform method template and finally an editor type.
 * The perform template reads a call parameter from process data, leaves room for the user's own
 * code and stores a result back.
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

/**
 * No constructor is generated on this page; only perform is added to the inherited members.
 */
public class NewProgramInterfaceBeanClassWizardPage extends AbstractNewBeanClassWizardPage
{
  public NewProgramInterfaceBeanClassWizardPage(IProject project, String classNameHint)
  {
    super(project, classNameHint, AbstractUserProcessExtension.class, "Program Interface Bean Class",
          "Creates a new Bean Class that can be used with the process element Program Interface");
  }
  
  @Override
  protected void createTypeMembers(IType type, ImportsManager imports, IProgressMonitor monitor)
    throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // Of the 500 units, 200 go to the superclass step and 200 to the editor type; perform is
    // generated without a sub-monitor and reports no progress.
    monitor.beginTask("Creating class.", 500);
    monitor.subTask("");

    try
    {
      super.createTypeMembers(type, imports, MonitorUtil.newSub(monitor, 200));
      createPerformMethod(type, imports);
      createEditorType(type, imports, true, MonitorUtil.newSub(monitor, 200));
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * An instance method, because it reads the page's comment setting through isAddComments().
   */
  private void createPerformMethod(IType type, ImportsManager imports)
    throws CoreException
  {
    StringBuffer source = new StringBuffer();
    if (isAddComments())
    {
      // Resolved type signatures select the perform overload with exactly these three parameter
      // types. A missing interface leaves the comment without a declaring method.
      IMethod declaringMethod = findDeclaringMethod(type, IUserProcessExtension.class, "perform",
              Signature.createTypeSignature(IRequestId.class.getName(), true),
              Signature.createTypeSignature(CompositeObject.class.getName(), true),
              Signature.createTypeSignature(IIvyScriptContext.class.getName(), true));
      // The parameter names match those written into the signature below, and Exception matches
      // its throws clause, so the generated comment describes the method actually emitted.
      String comment = CodeGeneration.getMethodComment(type.getCompilationUnit(),
              type.getTypeQualifiedName('.'), "perform",
              new String[]
      {
              "requestId", "in", "context"
      }, new String[]
      {
              Signature.createTypeSignature(Exception.class.getName(), true)
      }, Signature.createTypeSignature(CompositeObject.class.getName(), true),
              declaringMethod, "\n");
      if (comment != null)
      {
        source.append(comment).append("\n");
      }
    }
    source.append("@Override").append("\n");
    // Each addImport call returns the name to write for that type; CompositeObject is requested
    // twice, once for the return type and once for the in parameter.
    source.append("public ").append(imports.addImport(CompositeObject.class.getName()))
            .append(" perform(").append(imports.addImport(IRequestId.class.getName()))
            .append(" requestId, ").append(imports.addImport(CompositeObject.class.getName()))
            .append(" in, ").append(imports.addImport(IIvyScriptContext.class.getName()))
            .append(" context) throws Exception {").append("\n");
    source.append("String result = \"demo\";").append("\n");
    source.append("\n");
    source.append("// Evaluate call parameter").append("\n");
    // The generated body casts the value read at in.xyz.param to String and later writes the local
    // result, initialised to demo, to in.xyz.result.
    source.append("String param = (String)getProcessDataField(context, \"in.xyz.param\");").append("\n");
    source.append("\n");
    source.append("// ===> Add here your code to call the external system <===").append("\n");
    source.append("\n");
    source.append("// Store call result in process data").append("\n");
    source.append("setProcessDataField(context, \"in.xyz.result\", result);").append("\n");
    // The generated method returns the in argument itself rather than a new CompositeObject.
    source.append("return in;").append("\n");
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
      return new NewProgramInterfaceBeanClassWizardPage(project, classNameHint);
    }
  }
}
