/*
 * Starts a local HTTP server that serves fixed pages, then checks what HtmlParser loads from them
 * and what search returns for keys built from tag, id, class, around and regexp. The server starts
 * once before all tests and stops after them, and each test builds its parser from the shared base
 * address. A path with no page is used to check the null results.
 */
package webScraping.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class HtmlParserTest {

    /**
     * The lines end in CRLF, so the load test can check that they come back ending in a bare
     * newline. Three cells carry class price; one also carries sale, and the last row has the id
     * total.
     */
    static final String SHOP = "<html><body><table>\r\n"
            + "<tr><th>品名</th><th>価格</th></tr>\r\n"
            + "<tr><td class=\"name\">りんご</td><td class=\"price\">120 yen</td></tr>\r\n"
            + "<tr><td class=\"name\">みかん</td><td class=\"price sale\">95 yen</td></tr>\r\n"
            + "<tr><td class=\"name\">メロン</td><td class=\"price\">300 yen</td></tr>\r\n"
            + "<tr><td id=\"total\">3 items</td></tr>\r\n"
            + "</table></body></html>\r\n";

    static HttpServer server;
    static String base;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base is read from the bound address only after
        // that.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/shop", SHOP);
        serve("/one", "<table><tr><td class=\"price\">7 yen</td></tr></table>");
        serve("/both", "<p id=\"x\" class=\"a\">A</p>");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    static void serve(String path, String body) {
        // The length sent is the byte count, not the character count: each Japanese character here
        // takes three bytes in UTF-8, so the string length would cut the body short.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    static String search(HtmlParser parser, String tag, String id, String htmlclass, String around, String regexp) {
        return parser.search(new SearchData(tag, id, htmlclass, around, regexp));
    }

    @Test
    void loadsPageWithLinesEndingInNewlineAndNullForMissingPage() {
        assertEquals(SHOP.replace("\r\n", "\n"), new HtmlParser(base + "/shop").getStringPageData());
        // No context is registered for /missing, so the server answers with an error. The tests
        // expect a null page and a null search result for it.
        assertNull(new HtmlParser(base + "/missing").getStringPageData());
        assertNull(search(new HtmlParser(base + "/missing"), "td", "", "price", "", ""));
    }

    @Test
    void classKeyJoinsAllMatchesWithTabsAndFindsOneOfSeveralClassNames() {
        HtmlParser parser = new HtmlParser(base + "/shop");
        // All three price cells match, joined by tabs. Searching for sale finds only the cell
        // whose class list is "price sale".
        assertEquals("120 yen\t95 yen\t300 yen", search(parser, "td", "", "price", "", ""));
        assertEquals("95 yen", search(parser, "td", "", "sale", "", ""));
    }

    @Test
    void aroundPicksOneMatchAndGivesNullPastTheLast() {
        HtmlParser parser = new HtmlParser(base + "/shop");
        // Around counts matches from zero, so 1 picks the second cell. With three matches, 3 is
        // past the last index, which is 2.
        assertEquals("95 yen", search(parser, "td", "", "price", "1", ""));
        assertNull(search(parser, "td", "", "price", "3", ""));
    }

    @Test
    void regexpGivesGroupOneOfEachMatch() {
        HtmlParser parser = new HtmlParser(base + "/shop");
        // Only the digits that group 1 captures are kept from each cell.
        assertEquals("120\t95\t300", search(parser, "td", "", "price", "", "(\\d+) yen"));
    }

    @Test
    void idKeyFindsItsElement() {
        HtmlParser parser = new HtmlParser(base + "/shop");
        assertEquals("3 items", search(parser, "td", "total", "", "", ""));
    }

    @Test
    void idAndClassKeysMustBothMatch() {
        HtmlParser parser = new HtmlParser(base + "/both");
        // A failed match gives an empty string, not null, because the page itself was loaded.
        assertEquals("", search(parser, "p", "x", "b", "", ""));
        assertEquals("A", search(parser, "p", "x", "a", "", ""));
    }

    @Test
    void searchAfterSeturlParsesTheNewPage() {
        HtmlParser parser = new HtmlParser(base + "/shop");
        assertEquals("120 yen\t95 yen\t300 yen", search(parser, "td", "", "price", "", ""));
        parser.seturl(base + "/one");
        assertEquals("7 yen", search(parser, "td", "", "price", "", ""));
        // After seturl points at a missing page, the result is null, as for a parser that never
        // loaded a page.
        parser.seturl(base + "/missing");
        assertNull(search(parser, "td", "", "price", "", ""));
    }

    @Test
    void debugPropWritesTraceOfKeyAndTags() throws IOException {
        Path log = Path.of("WebScraping0.log");
        // The log is deleted first, so the lines read back can only come from this search.
        Files.deleteIfExists(log);
        search(new HtmlParser(base + "/shop"), "td", "", "price", "", "");
        List<String> lines = Files.readAllLines(log);
        assertTrue(lines.stream().anyMatch(l -> l.contains("SearchData KEY tag[td] ID[] CLASS[price]")));
        assertTrue(lines.stream().anyMatch(l -> l.contains("1 : F : td [class]1 = price")));
    }
}
