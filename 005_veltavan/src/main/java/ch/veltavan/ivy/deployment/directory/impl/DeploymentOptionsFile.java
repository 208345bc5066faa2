/*
 * Loads per-deployment options from a YAML file that sits beside the deployed file. read finds
 * that sibling file, and parse loads it with SafeYaml into a map. ValidatedOptionsBuilder then
 * warns about unknown keys and maps the test-user setting into DeploymentOptions.
 */
package ch.veltavan.ivy.deployment.directory.impl;

import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.DeploymentOptions.TestUser;
import ch.veltavan.ivy.yaml.restricted.SafeYaml;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class DeploymentOptionsFile {

  private static final Logger LOGGER = Logger.getLogger(DeploymentOptionsFile.class);
  private static final String FILE_EXTENSION = ".yaml";
  private static final String OPTIONS = "options";

  public static DeploymentOptions read(Path deploymentFile) {
    // For app.iar this resolves app.iar.options.yaml in the same folder. If that file is absent or
    // an IOException occurs, DEFAULT is returned, and the IOException is logged.
    var file = deploymentFile.getParent().resolve(deploymentFile.getFileName()+"."+OPTIONS+FILE_EXTENSION);
    if (Files.exists(file)) {
      try (InputStream in = Files.newInputStream(file)) {
        return parse(in);
      } catch (IOException ex) {
        LOGGER.error("Could not read "+file, ex);
      }
    }
    return DeploymentOptions.DEFAULT;
  }
  
  static boolean isOptionsFile(Path deploymentFile, Path optionsFilePath) {
    // Only the prefix is compared, so for app.iar both app.iar.options.yaml and
    // app.iar.options.yml match.
    var prefix = deploymentFile.getFileName() + "."+OPTIONS;
    return optionsFilePath.getFileName().toString().startsWith(prefix);
  }

  public static DeploymentOptions parse(InputStream in) {
    Map<String, Object> yaml = new SafeYaml().load(in);
    return new ValidatedOptionsBuilder(yaml).toDeploymentOptions();
  }
  
  private static class ValidatedOptionsBuilder {
    private final Map<String, Object> config;
    private final DeploymentOptions.Builder optionsBuilder = DeploymentOptions.create();

    private static final String DEPLOY_TEST_USERS = "deployTestUsers";
    private static final Set<String> VALID_NAMES = Set.of(DEPLOY_TEST_USERS);
    
    ValidatedOptionsBuilder(Map<String, Object> config) {
      // A null map is treated as empty, which ends in AUTO test users.
      this.config = config == null ? Map.of() : config;
      validateNames();
      deployTestUsers();
    }
  
    private void validateNames() {
      for (var key : config.keySet()) {
        validateName(key);
      }
    }

    private void validateName(String name) {
      validateName("", name, VALID_NAMES);
    }
    
    /**
     * Unknown keys are only logged, never rejected. A blank parentName gives the top-level
     * message; otherwise the key is shown as parent.name.
     */
    private void validateName(String parentName, String name, Set<String> validNames) {
      if (!validNames.contains(name)) {
        if (StringUtils.isNotBlank(parentName)) {
          LOGGER.warn("Unknown deployment option '" + parentName + "." + name + "'. Valid " + parentName + " options are " + String.join(", ", validNames));
        } else {
          LOGGER.warn("Unknown deployment option '" + name + "'. Valid options are " + String.join(", ", validNames));
        }
      }
    }
    
    private void deployTestUsers() {
      var deployTestUsers = config.get(DEPLOY_TEST_USERS);
      if (deployTestUsers == null) {
        optionsBuilder.deployTestUsers(TestUser.AUTO);
        return;
      }
      
      // Booleans map directly, and strings match false, true or auto ignoring case. Any other
      // value, such as 7 or "yes", leaves en null, and that null is passed to the builder in place
      // of its AUTO default.
      TestUser en = null;
      if (deployTestUsers instanceof Boolean bool) {
          if (bool) {
            en = TestUser.TRUE;
          } else {
            en =  TestUser.FALSE;
          }
      }
      
      if (deployTestUsers instanceof String string) {
         if ("false".equalsIgnoreCase(string)) {
            en = TestUser.FALSE;
         } else if ("true".equalsIgnoreCase(string)) {
           en =  TestUser.TRUE;
         } else if("auto".equalsIgnoreCase(string)) {
           en = TestUser.AUTO;
         }
      }
      optionsBuilder.deployTestUsers(en);
    }

    DeploymentOptions toDeploymentOptions() {
      return optionsBuilder.toOptions();
    }
  }
  
}
