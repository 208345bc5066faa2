package ch.veltavan.ivy;

import java.util.Set;

/**
 * Ivy project directories
 */
public interface ProjectDir {

  /** Process model directory */
  String PROCESS = "process";
  /** Configuration directory */
  String CONFIG = "config";
  /** Data class directory */
  String DATACLASS = "dataclass";
  /** Library directory */
  String LIB = "lib";
  /** Web content directory */
  String WEB_CONTENT = "webContent";
  /** (Java) sources directory */
  String SRC = "src";
  /** Dialog directory */
  String DIALOG = "dialog";
  /** (Java) sources for testing directory */
  String SRC_TEST = "src_test";
  /** Content management directory */
  String CMS = "cms";
  /**
   * (Java) generated sources directory
   */
  String SRC_GENERATED = "src_generated";
  /** Maven output directory */
  String TARGET = "target";
  /**
   * Generated sources directory inside target
   *
   * @see #TARGET
   */
  String TARGET_GENERATED_SOURCES = "target/generated-sources";
  /** Annotation processor outputs */
  String TARGET_GENERATED_SOURCES_ANNOTATIONS = "target/annotations";
  /**
   * Generated web service process sources inside target
   *
   * @see #TARGET
   */
  String TARGET_GENERATED_SOURCES_IVY_WSPROCESS = "target/generated-sources/ivy-wsprocess";
  /**
   * Generated data class sources inside target
   *
   * @see #TARGET
   */
  String TARGET_GENERATED_SOURCES_IVY_DATACLASS = "target/generated-sources/ivy-dataclass";
  /**
   * Derived folders
   */
  Set<String> DERIVED = Set.of(SRC_GENERATED, TARGET);

}
