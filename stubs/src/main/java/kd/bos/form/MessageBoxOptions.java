/* Stand-in for the Kingdee Cosmic platform (kd.bos): message box buttons. */
package kd.bos.form;

public enum MessageBoxOptions {
    YesNo
}
