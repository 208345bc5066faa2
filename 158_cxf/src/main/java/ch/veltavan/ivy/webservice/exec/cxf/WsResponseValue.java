/*
 * Turns a raw CXF invocation result into the value handed back to the process. When the operation
 * declares any parameter whose mode is not IN, the result is a read-only tuple whose names and
 * types come from those parameters and whose values come from the Holder arguments. Otherwise it
 * is the first element of the CXF result array.
 */
package ch.veltavan.ivy.webservice.exec.cxf;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.webservice.datamodel.WsParameterDesc;

import java.util.Arrays;
import java.util.List;

import javax.jws.WebParam;
import javax.xml.ws.Holder;

import org.apache.commons.lang3.ArrayUtils;

class WsResponseValue
{
  private final IIvyScriptClassRepository repo;

  static Object create(Object[] cxfResult, Object[] callParams, List<WsParameterDesc> paramDesc)
  {
    var outParams = getOutParamters(paramDesc);
    if (!outParams.isEmpty())
    {
      var classRepo = DiCore.getGlobalInjector().getInstance(IIvyScriptClassRepository.class);
      var tupleType = new WsResponseValue(classRepo).toMetaTuple(outParams);
      var holderCallParams = extractHolder(callParams);
      // Holder values fill the tuple by position, so the Nth Holder argument supplies the Nth out
      // parameter.
      return Tuple.createReadOnly(tupleType, holderCallParams);
    }
    return toSingleResult(cxfResult);
  }

  public WsResponseValue(IIvyScriptClassRepository repo)
  {
    this.repo = repo;
  }

  MetaType.MetaTypeTuple toMetaTuple(List<WsParameterDesc> outParams)
  {
    var names = outParams.stream()
            .map(WsParameterDesc::getName)
            .toArray(String[]::new);
    var types = outParams.stream()
            .map(param -> repo.getIvyClassForName(param.getType().getName()).getMetaType())
            .toArray(MetaType[]::new);
    return MetaType.tupleOf(types, names);
  }

  private static Object[] extractHolder(Object[] callParams)
  {
    return Arrays.stream(callParams).filter(WsResponseValue::isHolder)
            .map(holder -> ((Holder<?>)holder).value)
            .toArray();
  }

  private static boolean isHolder(Object obj)
  {
    // The exact class name is compared, so a subclass of Holder is not treated as a holder.
    return obj != null && obj.getClass().getName().equals(Holder.class.getName());
  }

  static List<WsParameterDesc> getOutParamters(List<WsParameterDesc> paramDesc)
  {
    return paramDesc.stream()
            .filter(WsResponseValue::isOutParameter)
            .toList();
  }

  private static boolean isOutParameter(WsParameterDesc param)
  {
    // OUT, INOUT and a null mode all count as out parameters.
    return !WebParam.Mode.IN.equals(param.getMode());
  }

  private static Object toSingleResult(Object[] cxfResult)
  {
    // A null or empty result gives null; otherwise any elements after the first are ignored.
    if (ArrayUtils.isEmpty(cxfResult))
    {
      return null;
    }
    return cxfResult[0];
  }
}
