/*
 * Vehicle invoice status codes kept as strings; no constant uses "1".
 */
package kd.imc.bdm.common.constant;

public class VehicleInvoiceStatus {
	public static final String NORMAL ="0";//正常	
	public static final String CANCELLATION ="2";//作废	
	public static final String REVERSING ="3";//红冲	
	public static final String ERROR="4";//异常
	
}
