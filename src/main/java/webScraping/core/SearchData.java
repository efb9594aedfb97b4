/*
 * Holds the five parts of a search key as given, set once by the constructor and read back through
 * the getters; the fields are package-visible, so code in the same package can also read or change
 * them directly.
 */
package webScraping.core;

/**
 * The search key handed to HtmlParser.search. An unused part of the key is "".
 */
public class SearchData {

    String htmltag, htmlid, htmlclass;
    String around, regexp;

    /**
     * The arguments come in the order tag, id, class, around, regexp, and callers pass them by
     * position.
     */
    public SearchData(String htmltag, String htmlid, String htmlclass, String around, String regexp) {
        this.htmltag = htmltag;
        this.htmlid = htmlid;
        this.htmlclass = htmlclass;
        this.around = around;
        this.regexp = regexp;
    }

    public String getHtmltag() {
        return htmltag;
    }

    public String getHtmlid() {
        return htmlid;
    }

    public String getHtmlclass() {
        return htmlclass;
    }

    public String getaround() {
        return around;
    }

    public String getregexp() {
        return regexp;
    }
}
