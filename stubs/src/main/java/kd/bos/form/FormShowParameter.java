/* Stand-in for the Kingdee Cosmic platform (kd.bos): the parameters a form was shown with. */
package kd.bos.form;

public class FormShowParameter {

    private String caption;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
