import webScraping.core.HtmlParser;
import webScraping.core.SearchData;

/**
 * Loads one page and prints the text that a key finds in it.
 * java -cp target/classes example/Scrape.java URL TAG ID CLASS AROUND REGEXP
 */
public class Scrape {

    public static void main(String[] args) {
        HtmlParser parser = new HtmlParser(args[0]);
        if (parser.getStringPageData() == null) {
            System.out.println("No page at " + args[0]);
            System.exit(1);
        }
        System.out.println(parser.search(new SearchData(args[1], args[2], args[3], args[4], args[5])));
    }
}
