/* Stand-in for the Kingdee Cosmic platform (kd.bos): a form's page cache. */
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
