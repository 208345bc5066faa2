package ch.veltavan.ivy.jaxrs.client.openapi.codegen;

import ch.veltavan.ivy.jaxrs.client.openapi.codegen.filter.FilteringGenerator;
import ch.veltavan.ivy.jaxrs.client.openapi.codegen.filter.ProgressFilter;

import io.swagger.codegen.v3.ClientOptInput;
import io.swagger.codegen.v3.ClientOpts;
import io.swagger.codegen.v3.CodegenConfig;
import io.swagger.codegen.v3.CodegenConfigLoader;
import io.swagger.codegen.v3.CodegenConstants;
import io.swagger.v3.oas.models.OpenAPI;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Generates the Java sources of the models (the component schemas) of an OpenAPI specification,
 * with Jackson annotations, into the folder <code>src_generated</code> of a work directory.
 */
public class OpenApiCodegen
{
  private static final String LANGUAGE = "java";
  private static final String LIBRARY = "jersey2";
  private static final String SOURCES = "src_generated";

  private final OpenAPI openApi;
  private String modelPackage;
  private CodegenConfig config;

  public OpenApiCodegen(OpenAPI openApi)
  {
    this.openApi = openApi;
  }

  /**
   * @param modelPackage the package of the generated models; blank keeps the generator's default
   */
  public void setPackage(String modelPackage)
  {
    this.modelPackage = modelPackage;
  }

  /**
   * @param workDir the sources go to its folder <code>src_generated</code>
   * @param monitor reports one step per generated file and lets the user cancel
   * @return the generated Java source files
   */
  public List<File> generateSources(File workDir, IProgressMonitor monitor)
  {
    config = CodegenConfigLoader.forName(LANGUAGE);
    config.setLibrary(LIBRARY);
    config.setOutputDir(new File(workDir, SOURCES).getAbsolutePath());
    config.additionalProperties().put(CodegenConstants.SOURCE_FOLDER, "");
    if (StringUtils.isNotBlank(modelPackage))
    {
      config.additionalProperties().put(CodegenConstants.MODEL_PACKAGE, modelPackage);
    }

    FilteringGenerator generator = new FilteringGenerator(new ProgressFilter(openApi, monitor));
    generator.opts(new ClientOptInput().opts(new ClientOpts()).openAPI(openApi).config(config));
    // models only: no api classes, supporting files, docs or tests
    generator.setGeneratorPropertyDefault(CodegenConstants.MODELS, Boolean.TRUE.toString());
    generator.setGeneratorPropertyDefault(CodegenConstants.APIS, Boolean.FALSE.toString());
    generator.setGeneratorPropertyDefault(CodegenConstants.SUPPORTING_FILES, Boolean.FALSE.toString());
    generator.setGeneratorPropertyDefault(CodegenConstants.MODEL_TESTS, Boolean.FALSE.toString());
    generator.setGeneratorPropertyDefault(CodegenConstants.MODEL_DOCS, Boolean.FALSE.toString());
    return generator.generate().stream()
            .filter(file -> file.getName().endsWith(".java"))
            .toList();
  }

  /**
   * @return the package the models were generated into; before the generation the package that was
   *         set
   */
  public String getModelPkg()
  {
    if (config != null && StringUtils.isNotBlank(config.modelPackage()))
    {
      return config.modelPackage();
    }
    return modelPackage;
  }
}
