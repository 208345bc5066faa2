package ch.veltavan.ivy.webservice.process.restricted;

import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.model.value.scripting.VariableInfo;
import ch.veltavan.ivy.process.schema.adapter.dialog.CallSignatureRefAdapter;
import ch.veltavan.util.io.generate.SourceWriter;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.cxf.annotations.WSDLDocumentation;

class WebserviceSourceGenerator
{
  private final WebserviceProcess wsProcess;
  private final StringBuilder source;
  private static final String WEB_SERVICE_PROCESS_BEAN_RUNTIME="webServiceProcessBeanRuntime";

  WebserviceSourceGenerator(WebserviceProcess wsProcess)
  {
    this.wsProcess = wsProcess;
    this.source = new StringBuilder();
  }
  /**
   * Writes the source of the web service process bean, unless a hand-written bean of the same class
   * exists under "src".
   *
   * @return the project relative path of the written source, empty if none was written
   */
  static Optional<String> generate(WebserviceProcess wsProcess, SourceWriter writer)
  {
    String javaPath = wsProcess.getWebserviceName().getName().replace('.', '/') + ".java";
    if (writer.exists("src/" + javaPath))
    {
      return Optional.empty();
    }
    String sourcePath = "target/generated-sources/ivy-wsprocess/" + javaPath;
    writer.write(sourcePath, new WebserviceSourceGenerator(wsProcess).generateSource());
    return Optional.of(sourcePath);
  }

  String generateSource()
  {
    appendPackage();
    appendClassComment();
    appendClass();
    appendConstructor();
    appendWebMethods();
    source.append("}");
    return source.toString();
  }

  private void appendPackage()
  {
    String wsName = wsProcess.getWebserviceName().getName();
    int pos = wsName.lastIndexOf('.');
    if (pos >= 0)
    {
      String packageName = wsName.substring(0, pos);
      source.append("package ").append(packageName).append(";\n\n");
    }
  }

  private void appendClassComment()
  {
    String comment = wsProcess.getDescription();
    source.append("/**\n");
    if (comment != null)
    {
      for (String line : comment.split("\n"))
      {
        source.append(" * ").append(line).append("\n");
      }
    }
    source.append(" */\n");
  }

  private void appendClass()
  {
    String simpleName = wsProcess.getWebserviceName().getSimpleName();
    source.append("@SuppressWarnings(\"all\")\n");
    source.append("@javax.annotation.processing.Generated(\n  comments=\"This class implements the WS endpoints of the process '"+simpleName+"'. The class can be customized by moving it to the src-folder. See Designer Guide for more information.\", \n"
          	   + "  value = { \""+WebServiceProcessSourceGenerator.class.getName()+"\" })\n");
    source.append("@").append(WebService.class.getName()).append("\n");
    source.append("public class ");
    source.append(simpleName);
    source.append(" extends ");
    source.append(AbstractWebServiceProcess.class.getName());
    source.append("\n");
    source.append("{\n\n");
  }

  private void appendConstructor()
  {
    source.append("  public ");
    source.append(wsProcess.getWebserviceName().getSimpleName());
    source.append('(');
    source.append(IWebServiceProcessBeanRuntime.class.getName());
    source.append(" webServiceProcessBeanRuntime)\n");
    source.append("  {\n");
    source.append("    super(webServiceProcessBeanRuntime);\n");
    source.append("  }\n\n");
  }

  private void appendWebMethods()
  {
    List<WebserviceStart> wsStarts = wsProcess.search().type(WebserviceStart.class).find();
    StartMethodGenerator methodGenerator = new StartMethodGenerator(source);
    for (WebserviceStart wsStart : wsStarts)
    {
      methodGenerator.appendWebMethod(wsStart);
    }
  }

  static class StartMethodGenerator
  {
    private final StringBuilder source;
    private WebserviceStart wsStart;
    private CallSignature signature;
    private String resultType;

    StartMethodGenerator(StringBuilder source)
    {
      this.source = source;
    }

    void appendWebMethod(WebserviceStart webServiceStart)
    {
      this.wsStart = webServiceStart;
      this.signature = wsStart.getSignature();
      this.resultType = getResultType(wsStart.getSignature());

      appendMethodComment();
      appendMethodDeclaration();
      appendMethodBody();
      appendWebMethodResultClass();
    }

    private static String getResultType(CallSignature signature)
    {
      List<VariableDesc> outputVars = signature.getOutputParameters();
      if (outputVars.isEmpty())
      {
        return null;
      }
      if (outputVars.size() == 1)
      {
        return getJavaTypeName(outputVars.get(0).getType());
      }
      else
      {
        return StringUtils.capitalize(signature.getName()) + "Result";
      }
    }

    private void appendMethodComment()
    {
      source.append("  /**\n");
      String comment = wsStart.getDescription();
      if (StringUtils.isNotBlank(comment))
      {
        for (String line : comment.split("\n"))
        {
          source.append("   * ").append(line).append('\n');
        }
      }
      for (VariableDesc param : signature.getInputParameters())
      {
        source.append("   * @param ").append(param.getName()).
                append(" ").append(param.getInfo().getDescription()).append('\n');
      }
      List<VariableDesc> outputParams = signature.getOutputParameters();
      if (!outputParams.isEmpty())
      {
        source.append("   * @return ");
        if (outputParams.size() == 1)
        {
          source.append(outputParams.get(0).getInfo().getDescription());
        }
        else
        {
          source.append("A ").append(resultType).append(" instance");
        }
        source.append('\n');
      }
      source.append("   * @throws ").append(WebServiceProcessTechnicalException.class.getName());
      if (wsStart.getUserDefinedException().isActivated())
      {
        source.append(", ").append(WebServiceProcessBusinessException.class.getName());
      }
      source.append('\n');

      source.append("   */\n");
    }

    private void appendMethodDeclaration()
    {
      appendWebMethod();
      appendReturnType();
      appendWsdlDocumentation();
      appendMethodName();
      appendInputParams();
      appendThrows();
    }

    private void appendWebMethod()
    {
      source.append("  @").append(WebMethod.class.getName()).append("\n");
    }

    private void appendReturnType()
    {
      List<VariableDesc> outParams = signature.getOutputParameters();
      if (!outParams.isEmpty())
      {
        source.append("  @");
        source.append(WebResult.class.getName());
        source.append("(name=\"");
        if (outParams.size() == 1)
        {
          source.append(outParams.get(0).getName());
        }
        else
        {
          source.append("result");
        }
        source.append("\")\n");
      }
    }

    private void appendWsdlDocumentation()
    {
      if (hasNoDescriptions())
      {
        return;
      }
      source.append("  @").append(WSDLDocumentation.class.getName()).append("(\n");
      source.append("     \"").append(toLiteralText(wsStart.getDescription()));

      if (!signature.getInputParameters().isEmpty())
      {
        String inputParamText = signature.getInputParameters().stream()
                .map(v -> StringUtils.joinWith(": ", v.getName(), v.getInfo().getDescription()))
                .collect(Collectors.joining(", "));
        source.append("; input parameters: [").append(toLiteralText(inputParamText)).append(']');
      }
      if (!signature.getOutputParameters().isEmpty())
      {
        String inputParamText = signature.getOutputParameters().stream()
                .map(v -> StringUtils.joinWith(": ", v.getName(), v.getInfo().getDescription()))
                .collect(Collectors.joining(", "));
        source.append("; output parameters: [").append(toLiteralText(inputParamText)).append(']');
      }

      source.append("\")\n");
    }

    private static String toLiteralText(String text)
    {
      return text.replaceAll("[\\t\\n\\r]+", " ").replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private boolean hasNoDescriptions()
    {
      if (StringUtils.isNotBlank(wsStart.getDescription()))
      {
        return false;
      }
      boolean hasInputParamDescs =  signature.getInputParameters().stream()
              .anyMatch(v -> !v.getInfo().equals(VariableInfo.DEFAULT));
      if (hasInputParamDescs)
      {
        return false;
      }
      boolean hasOutputParamDescs =  signature.getOutputParameters().stream()
              .anyMatch(v -> !v.getInfo().equals(VariableInfo.DEFAULT));
      if (hasOutputParamDescs)
      {
        return false;
      }
      return true;
    }

    private void appendMethodName()
    {
      source.append("  public ");
      if(!signature.getOutputParameters().isEmpty())
      {
        source.append(resultType);
      }
      else
      {
        source.append("void");
      }
      source.append(" ").append(signature.getName()).append('(');
    }

    private void appendInputParams()
    {
      boolean firstParam = true;
      for (VariableDesc inputParam : signature.getInputParameters())
      {
        if (!firstParam)
        {
          source.append(", \n             ");
        }
        firstParam = false;
        source.append('@');
        source.append(WebParam.class.getName());
        source.append("(name=\"");
        source.append(inputParam.getName());
        source.append("\") ");
        source.append(getJavaTypeName(inputParam.getType()));
        source.append(" ");
        source.append(inputParam.getName());
      }
      source.append(')').append("\n");
    }

    private void appendThrows()
    {
      source.append("    throws ").append(WebServiceProcessTechnicalException.class.getName());
      if (wsStart.getUserDefinedException().isActivated())
      {
        source.append(", ").append(WebServiceProcessBusinessException.class.getName());
      }
      source.append("\n");
    }

    private void appendMethodBody()
    {
      source.append("  {\n");
      source.append("    ").append("java.util.Map<String, Object> params = new java.util.HashMap<String, Object>();\n");
      List<VariableDesc> outParams = signature.getOutputParameters();
      if (!outParams.isEmpty())
      {
        source.append("    ").append("ch.veltavan.ivy.scripting.objects.Tuple processResult;\n");
        if (outParams.size() > 1)
        {
          source.append("    ").append(resultType).append(" result = new ").append(resultType).append("();\n");
        }
      }
      source.append('\n');
      List<VariableDesc> inParams = signature.getInputParameters();
      if (!inParams.isEmpty())
      {
        for (VariableDesc inParam : inParams)
        {
          source.append("    ").append("params.put(\"").append(inParam.getName()).append("\", ").append(inParam.getName()).append(");\n");
        }
      }
      source.append("\n");
      source.append("    ");
      if (resultType != null)
      {
        source.append("processResult = ");
      }
      if (wsStart.getUserDefinedException().isActivated())
      {
        source.append("executeProcessWithUserException(");
      }
      else
      {
        source.append("executeProcess(");
      }
      source.append("\"");
      String signatureOfTargetElement = new CallSignatureRefAdapter().toSchema(signature.toReference());
      source.append(signatureOfTargetElement);
      source.append("\", params);\n\n");

      if (!outParams.isEmpty())
      {
        if (outParams.size() == 1)
        {
          VariableDesc result = outParams.get(0);
          source.append("    ").append("return (").append(getJavaTypeName(result.getType())).append(")getTupleField(processResult, \"").append(result.getName()).append("\");\n");
        }
        else
        {          
          for (VariableDesc outParam : outParams)
          {
            source.append("    ").append("result.set").append(StringUtils.capitalize(outParam.getName())).
                    append("((").append(getJavaTypeName(outParam.getType())).append(")getTupleField(processResult, \"").append(outParam.getName()).append("\"));\n");
          }          
          source.append("    return result;\n");
        }
      }
      source.append("  }\n\n");
    }

    private void appendWebMethodResultClass()
    {
      if (signature.getOutputParameters().size() <= 1)
      {
        return;
      }
      source.append("  /**\n");
      source.append("   * Result type for the ").append(signature.getName()).append(" method\n");
      source.append("   */\n");
      source.append("  public static class ").append(resultType).append('\n');
      source.append("  {\n");
      for (VariableDesc outParam : signature.getOutputParameters())
      {
        source.append("    private ").append(getJavaTypeName(outParam.getType())).append(" f").append(StringUtils.capitalize(outParam.getName())).append(";\n\n");
      }
      for(VariableDesc outParam : signature.getOutputParameters())
      {
        source.append("    /**\n").
                append("     * Gets the value for parameter ").append(outParam.getName()).append(".\n").
                append("     * @return ").append(outParam.getInfo().getDescription()).append('\n').
                append("     */\n");
        source.append("    public ").append(getJavaTypeName(outParam.getType())).append(" get").append(StringUtils.capitalize(outParam.getName())).append("()\n");
        source.append("    {\n");
        source.append("      return f").append(StringUtils.capitalize(outParam.getName())).append(";\n");
        source.append("    }\n\n"); // end of getX()

        source.append("    /**\n").
                append("     * Sets the value for parameter ").append(outParam.getName()).append(".\n").
                append("     * @param ").append(outParam.getName()).append(' ').append(outParam.getInfo().getDescription()).append('\n').
                append("     */\n");
        source.append("    public void set").append(StringUtils.capitalize(outParam.getName())).append("(").append(getJavaTypeName(outParam.getType())).
                append(" ").append(outParam.getName()).append(")\n");
        source.append("    {\n");
        source.append("      f").append(StringUtils.capitalize(outParam.getName())).append(" = ").append(outParam.getName()).append(";\n");
        source.append("    }\n\n");
      }
      source.append("  }\n"); // end of class X
    }

    private static String getJavaTypeName(QualifiedType type)
    {
      String fqName = type.getName();
      String ivyListFqName = ch.veltavan.ivy.scripting.objects.List.class.getName();
      if(fqName.contains(ivyListFqName))
      {
        String javaList = java.util.List.class.getName();
        return Strings.CS.replace(fqName, ivyListFqName, javaList);
      }
      return fqName;
    }
  }
}
