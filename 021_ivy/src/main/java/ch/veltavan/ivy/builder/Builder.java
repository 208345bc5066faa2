/*
 * Associates each builder constant with a fixed identifier string, which getId returns.
 */
package ch.veltavan.ivy.builder;

public enum Builder
{
  FacetedProject("org.eclipse.wst.common.project.facet.core.builder"),
  DataClass("ch.veltavan.ivy.designer.dataClasses.ui.ivyDataClassBuilder"),
  Java("org.eclipse.jdt.core.javabuilder"),
  Maven("org.eclipse.m2e.core.maven2Builder"),
  WebserviceProcess("ch.veltavan.ivy.designer.process.ui.ivyWebServiceProcessClassBuilder"),
  DialogForm("ch.veltavan.ivy.dialog.form.build.ivyDialogFormBuilder"),
  ModelValidation("ch.veltavan.ivy.designer.ide.ivyModelValidationBuilder"),

  JAVASCRIPT_VALIDATION("org.eclipse.wst.jsdt.core.javascriptValidator"),
  WST_VALIDATION("org.eclipse.wst.validation.validationbuilder")
  ;
  
  /**
   * Set once by the constructor and never changed; nothing checks that two constants use different
   * ids.
   */
  private final String id;

  private Builder(String id)
  {
    this.id = id;
  }
  
  public String getId()
  {
    return id;
  }
}
