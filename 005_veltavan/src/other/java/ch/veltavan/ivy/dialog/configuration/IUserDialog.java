package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.view.ViewParser;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.Resource;

import java.util.List;
import java.util.Set;

public interface IUserDialog extends Comparable<IUserDialog>
{

  /**
   * Dot-separated id. UserDialogNameUtil splits it into the last segment and the rest, e.g.
   * a.b.MyDialog into MyDialog and a.b.
   */
  String getId();

  String getSimpleName();

  String getNamespace();

  /**
   * @return the id of the view technology that is used
   */
  String getViewTechnologyId();

  /**
   * @return <code>true</code> if the user dialog uses JSF view technology.
   */
  boolean isJsf();

  /**
   * @return true when this component should be cached offline
   */
  boolean isOffline();

  /**
   * @return <code>true</code> when it is an ivy-component dialog
   * @see IUserDialog#isOffline()
   */
  boolean isIvyComponent();

  /**
   * @return the components parameters, empty list if no params
   */
  List<ViewParser.Param> componentParams();

  Set<IUdMethodDesc> getStartMethods();

  List<MethodSignature> getStartMethodSignatures();

  Set<IUdMethodDesc> getMethods();

  List<MethodSignature> getMethodSignatures();

  List<String> getEventNames();

  IDataClass getDataClass();

  /**
   * Throws ClassNotFoundException when the data class cannot be resolved as a type.
   */
  IIvyClass<?> getIvyScriptDataClass() throws ClassNotFoundException;

  IProcess getProcess();
  
  ProjectModel project();

  FileResource viewFile();

  /**
   * @return the view file used by the project build
   */
  FileResource buildViewFile();

  Class<?> getLogicInterface();

  Resource resource();

}
