/*
 * These parts together identify one project: context, application, version and project name.
 */
package ch.veltavan.ivy.application.project;

import ch.veltavan.ivy.application.app.AppKey;

import java.io.Serializable;

public interface ProjectKey extends Serializable
{

  String context();

  String app();

  int version();

  String project();

  AppKey appKey();

}
