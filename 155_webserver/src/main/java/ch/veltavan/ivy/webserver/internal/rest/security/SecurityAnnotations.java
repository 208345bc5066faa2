/*
 * Reads the DenyAll, PermitAll and RolesAllowed annotations of a REST method and its declaring
 * class, with method annotations taking precedence over class ones.
 */
package ch.veltavan.ivy.webserver.internal.rest.security;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.security.DenyAll;
import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;

class SecurityAnnotations {

  private final Class<?> serviceClass;
  private final Method restMethod;

  SecurityAnnotations(Method restMethod) {
    this.restMethod = restMethod;
    this.serviceClass = restMethod.getDeclaringClass();
  }

  /**
   * A method PermitAll overrides a class DenyAll, but a class PermitAll does not. For example,
   * class DenyAll with method PermitAll gives false, while class DenyAll with class PermitAll
   * gives true.
   */
  public boolean isDenyAll() {
    if (restMethod.isAnnotationPresent(PermitAll.class)) {
      return false;
    }
    if (restMethod.isAnnotationPresent(DenyAll.class)) {
      return true;
    }
    if (serviceClass.isAnnotationPresent(DenyAll.class)) {
      return true;
    }
    return false;
  }

  /**
   * Either level counts here, unlike in isDenyAll.
   */
  public boolean isPermitAll() {
    if (restMethod.isAnnotationPresent(PermitAll.class)
            || serviceClass.isAnnotationPresent(PermitAll.class)) {
      return true;
    }
    return false;
  }

  /**
   * A method RolesAllowed beats a class RolesAllowed, and a method PermitAll clears any class
   * roles. An empty list means no role check is made.
   */
  public List<String> getRoleRestrictions() {
    if (restMethod.isAnnotationPresent(PermitAll.class)) {
      return Collections.emptyList();
    }
    if (restMethod.isAnnotationPresent(RolesAllowed.class)) {
      return Arrays.asList(restMethod.getAnnotation(RolesAllowed.class).value());
    }
    if (serviceClass.isAnnotationPresent(RolesAllowed.class)) {
      return Arrays.asList(serviceClass.getAnnotation(RolesAllowed.class).value());
    }
    return Collections.emptyList();
  }

}
