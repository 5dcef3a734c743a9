/*
 * A mutable holder of a channel's name and page url. The name is read back only through getTitle,
 * so the tab title and the channel name are one value.
 */
package unnamed;

/**
 * A store channel: its name, which is the tab's title, and the url of its page.
 */
public class BookStoreChannel {
    private String name;
    private String url;

    public void setName(String name) {
        this.name = name;
    }

    /** The tab's title is the channel's name. */
    public String getTitle() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
