/*
 * Stand-in for the platform: how a form was opened (its form id and the app whose permissions it
 * checks).
 */
package kd.bos.form;

public class FormShowParameter {

    private String formId;
    private String checkRightAppId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }
}
