/*
 * Holds the error object script, error code and handler script for an error end event.
 */
package ch.veltavan.ivy.bpm.exec.restricted.event.end.error;

import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public record ErrorEndConfig(
  IvyScriptCode errorObjectExpr,
  ErrorCode errorCode,
  IvyScriptCode handlerScriptCode) {}
