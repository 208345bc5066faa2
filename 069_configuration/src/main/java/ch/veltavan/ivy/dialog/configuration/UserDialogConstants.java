/*
 * Shared names and defaults for user dialogs: request parameter keys, resource suffixes, the view
 * file extension and the default start method "start", also available as a parsed signature
 * "start():void".
 */
package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;

public interface UserDialogConstants
{
  String REQUEST_PARAMETER_EVENT = "ch.veltavan.ivy.dialog.Event";

  String REQUEST_PARAMETER_METHOD_RESULT_ACTION = "ch.veltavan.ivy.dialog.MethodResultAction";

  String DATACLASS_SUFFIX = "Data";

  String PROCESS_SUFFIX = "Process";

  String VIEW_EXTENSION = ".xhtml";

  String PROPERTY_VIEW_TECHNOLOGY = "viewTechnology";

  String DEFAULT_START_METHOD_NAME = "start";

  MethodSignature DEFAULT_START_METHOD = MethodSignature.parseMethodSignature(DEFAULT_START_METHOD_NAME + "():void");
}
