package app.ui;

/**
 * Text-only holder of five fields, each null until its setter runs.
 */
public class InfoCard {
    private String title;
    private String body;
    private String caption;
    private String note;
    private String subtitle;

    public String getNote() {
        return note;
    }

    public String getCaption() {
        return caption;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public void setNote(String value) {
        this.note = value;
    }

    public void setCaption(String value) {
        this.caption = value;
    }

    /**
     * Takes a value and keeps nothing; no getter matches it.
     */
    public void setLegacyValue(String value) {
    }

    public void setSubtitle(String value) {
        this.subtitle = value;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setBody(String value) {
        this.body = value;
    }
}
