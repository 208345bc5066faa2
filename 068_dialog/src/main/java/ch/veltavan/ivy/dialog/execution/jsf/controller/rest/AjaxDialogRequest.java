/*
 * Ajax-specific dialog request that only hands the servlet request and dialog runtime to its
 * parent.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.rest;

import ch.veltavan.ivy.dialog.execution.DialogRequest;
import ch.veltavan.ivy.dialog.execution.DialogRuntime;

import javax.servlet.http.HttpServletRequest;

public class AjaxDialogRequest extends DialogRequest {
  public AjaxDialogRequest(HttpServletRequest httpServletRequest, DialogRuntime dialogRuntime) {
    super(httpServletRequest, dialogRuntime);
  }
}
