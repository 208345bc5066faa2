package ch.veltavan.ivy.project;

/**
 * Project constants.
 */
public interface IvyProjectConstants
{
  /**
   * Project version that represents the lastest supported project.
   */
  int LATEST_PROJECT_VERSION = 63000;
  
  /** Preference page id for project properties that are not part of eclipse project */
  String PROJECT_PREFERENCES_PAGE_ID = "ch.veltavan.ivy.project.preferences";
  
  /**
   * Key that is used to store the project version.
   */
  String PROJECT_VERSION_KEY = "PROJECT_VERSION";
  
  /**
   * The stored key string; changing it leaves values saved under the old key unread.
   */
  String SYNC_TEST_USERS_KEY = "SYNC_TEST_USERS";
  
  /**
   * Java builder id.
   */
  String JAVA_BUILDER_ID = "org.eclipse.jdt.core.javabuilder";
  
  /**
   * Oldest project version that can still be executed.
   */
  int OLDEST_EXECUTALBE_VERSION = 41917;
}
