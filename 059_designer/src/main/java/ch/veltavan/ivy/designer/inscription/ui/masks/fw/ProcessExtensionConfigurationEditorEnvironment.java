/*
 * Gives process-extension configuration editors their environment. Server extensions are looked up
 * through the designer plugin's server, and the process model version comes from the project of
 * the wrapped configurator. Every createIvyScriptEditor overload ends in the full-argument one,
 * which returns a new IvyScriptEditorAWT.
 */
package ch.veltavan.ivy.designer.inscription.ui.masks.fw;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.designer.inscription.ui.extension.awt.IvyScriptEditorAWT;
import ch.veltavan.ivy.process.config.activity.pi.bean.JavaBeanConfigurator;
import ch.veltavan.ivy.process.extension.IIvyScriptEditor;
import ch.veltavan.ivy.process.extension.IProcessExtensionConfigurationEditorEnvironment;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.server.IServerExtension;

import java.util.List;

public class ProcessExtensionConfigurationEditorEnvironment implements IProcessExtensionConfigurationEditorEnvironment
{
  /**
   * Only its project field is read, to derive the process model version.
   */
  private final JavaBeanConfigurator configurator;

  public ProcessExtensionConfigurationEditorEnvironment(JavaBeanConfigurator configurator)
  {
    this.configurator = configurator;
  }
  
  @Override
  public IServerExtension getServerExtension(String serverExtensionIdentifier)
  {
    return DesignerIDEPlugin.getDefault().getServer().getServerExtension(serverExtensionIdentifier);
  }

  @Override
  public IProcessModelVersion getProcessModelVersion()
  {
    return IProcessModelVersion.of(configurator.project);
  }

  public IIvyScriptEditor createIvyScriptEditor()
  {
    // The shorter overloads pass null for the missing lists and type name, -1 rows, buttons not
    // vertical, and the scrollbar policy values 21 and 30.
    return createIvyScriptEditor(null, null, null, -1, false, 21, 30);
  }
  
  public IIvyScriptEditor createIvyScriptEditor(List<Variable> inputVariables, List<Variable> environmentVariables)
  {
    return createIvyScriptEditor(inputVariables, environmentVariables, null, -1, false, 21, 30);
  }

  public IIvyScriptEditor createIvyScriptEditor(List<Variable> inputVariables, List<Variable> environmentVariables, String resultTypeName)
  {
    return createIvyScriptEditor(inputVariables, environmentVariables, resultTypeName, -1, false, 21, 30);
  }

  /**
   * Returns a fresh editor on each call.
   */
  public IIvyScriptEditor createIvyScriptEditor(List<Variable> inputVariables, List<Variable> environmentVariables, String resultTypeName, int rows, boolean buttonsVertical, int verticalScrollbarPolicy, int horizontalScrollbarPolicy)
  {
    return new IvyScriptEditorAWT();
  }
}
