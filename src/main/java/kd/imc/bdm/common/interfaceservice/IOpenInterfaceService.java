/*
 * Contract for a service that maps a string parameter to a string result.
 */
package kd.imc.bdm.common.interfaceservice;

public interface IOpenInterfaceService {
    String doBusiness(String param);
}
