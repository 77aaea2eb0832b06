/* Stand-in for the Kingdee Cosmic platform (kd.bos): a form plug-in with its view, page cache and controls. */
package kd.bos.form.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;

public class AbstractFormPlugin {

    private final IFormView view = new FormView();
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();

    public IFormView getView() {
        return view;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }
}
