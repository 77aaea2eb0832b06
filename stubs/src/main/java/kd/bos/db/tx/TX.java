/* Stand-in for the Kingdee Cosmic platform (kd.bos): transactions over the stand-in store. */
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }
}
