/*
 * Describes where a deployment goes: a security context name, an application name and an
 * application version. The version is one of three sealed variants. It is either parsed from text
 * by DeployAppVersion.of or picked by the builder, and each variant reports through release()
 * whether it counts as a release. The builder cleans and shortens the application name before
 * toTarget assembles the record, and toString joins the three parts with slashes.
 */
package ch.veltavan.ivy.deployment;

import ch.veltavan.ivy.checking.CommonFormats;

import org.apache.commons.lang3.StringUtils;

public record DeployTarget(String securityContextName, String appName, DeployAppVersion appVersion) {

  public sealed interface DeployAppVersion permits DeployAppVersionNew, DeployAppVersionReleased, DeployAppVersionSpecifc {

    String NEW = "new";
    String RELEASED = "released";

    /**
     * Matching ignores case, so "NEW" or "Released" map to the fixed variants. Anything else,
     * including null, goes to Integer.parseInt, so "3" gives version 3 while "abc" or null throws
     * NumberFormatException.
     */
    static DeployAppVersion of(String value) {
      if (NEW.equalsIgnoreCase(value)) {
        return new DeployAppVersionNew();
      }
      if (RELEASED.equalsIgnoreCase(value)) {
        return new DeployAppVersionReleased();
      }
      return new DeployAppVersionSpecifc(Integer.parseInt(value));
    }

    boolean release();
  }

  public record DeployAppVersionNew() implements DeployAppVersion {

    @Override
    public boolean release() {
      return true;
    }

    @Override
    public String toString() {
      return NEW;
    }
  }

  public record DeployAppVersionReleased() implements DeployAppVersion {

    @Override
    public boolean release() {
      return true;
    }

    @Override
    public String toString() {
      return RELEASED;
    }
  }

  public record DeployAppVersionSpecifc(int version) implements DeployAppVersion {

    @Override
    public boolean release() {
      return false;
    }

    @Override
    public String toString() {
      return String.valueOf(version);
    }
  }

  public static Builder create() {
    return new Builder();
  }

  public static class Builder {

    /**
     * Used unless securityContextName is called; a null passed there goes into the target
     * unchanged.
     */
    private String securityContextName = "default";
    private String appName;
    private DeployAppVersion appVersion;

    public Builder securityContextName(String securityContextName) {
      this.securityContextName = securityContextName;
      return this;
    }

    public Builder appName(String appName) {
      // Null becomes an empty string, every match of the common pattern is removed, and the result
      // is cut to at most 40 characters, so a 50-character cleaned name keeps its first 40.
      appName = StringUtils.defaultString(appName).replaceAll(CommonFormats.APP_PROJECT_NAME_INVERTED_PATTERN, "");
      this.appName = StringUtils.left(appName, 40);
      return this;
    }

    public Builder appVersion(DeployAppVersion appVersion) {
      this.appVersion = appVersion;
      return this;
    }

    public Builder newAppVersion(String appName) {
      return appName(appName)
              .appVersion(new DeployAppVersionNew());
    }

    public Builder releasedAppVersion(String appName) {
      return appName(appName)
              .appVersion(new DeployAppVersionReleased());
    }

    public Builder specificAppVersion(String appName, int appVersion) {
      return appName(appName)
              .appVersion(new DeployAppVersionSpecifc(appVersion));
    }

    public DeployTarget toTarget() {
      return new DeployTarget(securityContextName, appName, appVersion);
    }
  }

  @Override
  public String toString() {
    // A builder that never set appVersion gives a null version, which prints as "null", e.g.
    // "default/myApp/null".
    return securityContextName + "/" + appName + "/" + appVersion;
  }

  public static DeployTarget newApp(String appName) {
    return create().newAppVersion(appName).toTarget();
  }

}
