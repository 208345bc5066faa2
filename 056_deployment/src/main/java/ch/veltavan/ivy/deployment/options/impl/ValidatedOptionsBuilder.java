/*
 * Turns a YAML options map into DeploymentOptions. The constructor first checks the key names,
 * then sets the test-user, target-version and target-state options on a DeploymentOptions.Builder,
 * and toDeploymentOptions() builds the result. Unknown keys only produce a warning and are
 * otherwise ignored, while some malformed values for known keys throw.
 */
package ch.veltavan.ivy.deployment.options.impl;

import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.DeploymentOptions.TargetState;
import ch.veltavan.ivy.deployment.DeploymentOptions.TargetVersion;
import ch.veltavan.ivy.deployment.DeploymentOptions.TestUser;
import ch.veltavan.log.Logger;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses options against a known set
 */
class ValidatedOptionsBuilder {

  private static final String TARGET = "target";
  private static final String VERSION = "version";
  private static final String STATE = "state";
  private static final String DEPLOY_TEST_USERS = "deployTestUsers";

  private static Logger LOGGER = Logger.getLogger(ValidatedOptionsBuilder.class);
  private static final Set<String> VALID_NAMES = Set.of(TARGET, DEPLOY_TEST_USERS);
  private static final Set<String> VALID_TARGET_NAMES = Set.of(VERSION, STATE);

  private final Map<String, Object> config;
  private final DeploymentOptions.Builder optionsBuilder = DeploymentOptions.create();

  ValidatedOptionsBuilder(Map<String, Object> config) {
    // A null map is replaced by an empty one, so deployTestUsers becomes AUTO and both target
    // options stay unset.
    this.config = config == null ? Map.of() : config;

    validateNames();
    deployTestUsers();
    targetVersion();
    targetState();
  }

  private void validateNames() {
    for (var key : this.config.keySet()) {
      validateName(key);
    }
  }

  @SuppressWarnings("unchecked")
  private void validateName(String name) {
    // Unknown names only warn; target is the only key with nested names, and its value must be a
    // mapping or the cast below throws ClassCastException.
    validateName("", name, VALID_NAMES);

    if (TARGET.equals(name)) {

      var target = (Map<String, Object>)this.config.get(name);
      if (target != null) {
        for (var n : target.keySet()) {
          validateName(TARGET, n, VALID_TARGET_NAMES);
        }
      }
    }
  }

  private void validateName(String parentName, String name, Set<String> validNames) {
    if (!validNames.contains(name)) {
      if (StringUtils.isNotBlank(parentName)) {
        // Nested keys are reported with their parent, e.g. 'target.foo', followed by the allowed
        // target keys.
        LOGGER.warn("Unknown deployment option '"+ parentName + "." + name + "'. "
                + "Valid "+parentName+" options are " + String.join(", ", validNames));
      } else {
        LOGGER.warn("Unknown deployment option '" + name + "'. "
                + "Valid options are " + String.join(", ", validNames));
      }

    }
  }

  private void deployTestUsers() {
    var deployTestUsers = this.config.get(DEPLOY_TEST_USERS);
    if (deployTestUsers == null) {
      this.optionsBuilder.deployTestUsers(TestUser.AUTO);
      return;
    }

    // Anything other than a Boolean or the strings true, false or auto in any case, e.g. "yes" or
    // 1, leaves testUser null, and that null is passed to the builder.
    TestUser testUser = null;
    if (deployTestUsers instanceof Boolean flag) {
      if (flag) {
        testUser = TestUser.TRUE;
      } else {
        testUser = TestUser.FALSE;
      }
    }

    if (deployTestUsers instanceof String text) {
      if ("false".equalsIgnoreCase(text)) {
        testUser = TestUser.FALSE;
      } else if ("true".equalsIgnoreCase(text)) {
        testUser = TestUser.TRUE;
      } else if ("auto".equalsIgnoreCase(text)) {
        testUser = TestUser.AUTO;
      }
    }
    this.optionsBuilder.deployTestUsers(testUser);
  }

  private void targetVersion() {
    String targetVersionConfig = target(VERSION);
    if (targetVersionConfig == null) {
      return;
    }

    // Keywords match enum names ignoring case; a value such as 1.2 can never match a Java enum
    // name, so it goes to VersionRangeParser as a range.
    var version = Arrays.stream(TargetVersion.values())
            .filter(v -> v.name().equalsIgnoreCase(targetVersionConfig))
            .findAny().orElse(null);
    if (version == null) {
      this.optionsBuilder.targetVersion(TargetVersion.RANGE);
      this.optionsBuilder.targetVersionRange(new VersionRangeParser(targetVersionConfig).parse());
    } else {
      // The bare keyword range, which carries no actual range, is treated as AUTO.
      if (version == TargetVersion.RANGE) {
        version = TargetVersion.AUTO;
      }
      this.optionsBuilder.targetVersion(version);
    }
  }

  private void targetState() {
    String targetStateConfig = target(STATE);
    if (targetStateConfig == null) {
      return;
    }
    // valueOf is case-sensitive and throws IllegalArgumentException for any text that is not
    // exactly a TargetState constant name.
    TargetState state = TargetState.valueOf(targetStateConfig);
    this.optionsBuilder.targetState(state);
  }

  public DeploymentOptions toDeploymentOptions() {
    return this.optionsBuilder.toOptions();
  }

  @SuppressWarnings("unchecked")
  private String target(String key) {
    // Gives null when target is absent or has no entry for key, so the caller leaves that option
    // unset.
    Map<String, Object> target = (Map<String, Object>) this.config.get(TARGET);
    if (target == null) {
      return null;
    }
    // An unquoted number, e.g. version: 1.2, arrives as an Integer or Double and is read as the
    // number's text, so an unquoted 1.10 reads as 1.1.
    return Objects.toString(target.get(key), null);
  }

}
