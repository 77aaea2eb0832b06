/* Stand-in for the Kingdee Cosmic platform (kd.bos): confirm box types. */
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
