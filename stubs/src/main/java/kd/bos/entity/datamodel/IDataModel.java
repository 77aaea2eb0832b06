/* Stand-in for the Kingdee Cosmic platform (kd.bos): the data model of a form. */
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getValue(String name);

    void setValue(String name, Object value);
}
