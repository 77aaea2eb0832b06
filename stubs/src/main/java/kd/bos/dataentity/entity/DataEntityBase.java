/* Stand-in for the Kingdee Cosmic platform (kd.bos): base of the data entities. */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
