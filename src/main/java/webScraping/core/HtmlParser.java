/*
 * A page is loaded by a constructor or by seturl, which downloads it over HTTP GET as UTF-8 into
 * pageData. search then takes a SearchData and re-parses pageData with the Swing HTML parser only
 * when the key has changed. It filters each captured text block through the key's regular
 * expression. The parsed blocks live in sData and the last key in htmltag, htmlid and htmlclass.
 * When a load fails, pageData becomes null and search returns null.
 */
package webScraping.core;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.html.parser.ParserDelegator;

/**
 * Fetches one page into memory and extracts the text of elements matching a SearchData. The last
 * parsed result is reused while tag, id and class stay the same and no page is loaded.
 */
public class HtmlParser {

    URL url;
    String pageData;

    /**
     * Text blocks from the last parse, one per matching element in document order; search indexes
     * into it with the key's around value.
     */
    ArrayList sData;
    String htmltag, htmlid, htmlclass;

    public HtmlParser(URL UrlAdress) {
        DebugProcess.debuglog_set();
        url = UrlAdress;
        getPageData();
    }
    /**
     * A malformed URL is logged and leaves url and pageData null, so search returns null.
     */
    public HtmlParser(String UrlAdress) {
        DebugProcess.debuglog_set();
        try {
            url = new URL(UrlAdress);
            getPageData();
        } catch (MalformedURLException ex) {
            Logger.getLogger(HtmlParser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * No page is loaded; search returns null until seturl succeeds.
     */
    public HtmlParser() {
        DebugProcess.debuglog_set();
        url = null;
    }

    public String getStringPageData() {
        return pageData;
    }

    public void seturl( URL UrlAdress) {
        url = UrlAdress;
        getPageData();
    }
    public void seturl( String UrlAdress) {
        try {
            url = new URL(UrlAdress);
            getPageData();
        } catch (MalformedURLException ex) {
            // Clearing pageData makes a bad URL also discard the page loaded before.
            pageData = null;
            Logger.getLogger(HtmlParser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String search(SearchData skey) {
        // With no page loaded there is nothing to search.
        if (pageData == null) {
            return null;
        }
        // isHtmlkeyEq also stores the new key, so the stored key matches the key used for the
        // parse that follows.
        if (isHtmlkeyEq(skey)== false) {
            searchPageData(skey);
        }

        String regexp = skey.getregexp();

        // A non-empty around is parsed as a zero-based index into sData. With three blocks, 2
        // returns the result for the last block and 3 returns null.
        if ( skey.getaround().length() > 0 ) {
            int wkAround = Integer.parseInt(skey.getaround()) ;
            if (wkAround < sData.size()) {
                String str = (String)sData.get(wkAround);
                String rtn = RegularExpression(str,regexp);
                return rtn;
            } else {
                return null;
            }
        } else {
            // Without around, the result for every block is joined with tabs. For example, blocks
            // a and b with an empty regexp give a, a tab, then b. A block with no match adds the
            // text null, and no blocks give an empty string.
            StringBuilder strbuf = new StringBuilder();
            Iterator<String> it = sData.iterator();
            while (it.hasNext()) {
                String str = it.next();
                String rtn = RegularExpression(str,regexp);
                if ( strbuf.length() > 0 )
                    strbuf.append("\t");
                strbuf.append(rtn);
            }
            return strbuf.toString();
        }
    }

    /**
     * Returns true only when all three stored keys are set and equal those of skey; a stored null,
     * such as htmltag after a load, forces false.
     */
    boolean isHtmlkeyEq(SearchData skey) {
        String stag = skey.getHtmltag();
        String sid = skey.getHtmlid();
        String sclass = skey.getHtmlclass();
        boolean rtn = true;

        if ( this.htmltag == null ) {
            rtn = false;
        } else {
            if (this.htmltag.equals(stag) == false ) {
                rtn = false;
            }
        }

        if ( this.htmlid == null ) {
            rtn = false;
        } else {
            if (this.htmlid.equals(sid) == false ) {
                rtn = false;
            }
        }

        if ( this.htmlclass == null ) {
            rtn = false;
        } else {
            if (this.htmlclass.equals(sclass) == false ) {
                rtn = false;
            }
        }

        // Reuse is keyed by tag, id and class; loading a page unsets the stored tag.
        if (rtn == false) {
            this.htmltag = stag;
            this.htmlid = sid;
            this.htmlclass = sclass;
        }
        return rtn;
    }

    /**
     * An empty regexp returns the text unchanged. Otherwise the first match's group 1 is returned:
     * for example, (\d+) yen on the text price 120 yen gives 120. No match, or a pattern without
     * groups, gives null.
     */
    String RegularExpression(String strdata, String regexp) {
        String expdata = null;

        if ( regexp.isEmpty() ) {
            expdata = strdata;
        } else {
            // Compiled on each call; an invalid pattern throws PatternSyntaxException out through
            // search.
            Pattern ptn = Pattern.compile(regexp);
            Matcher matchdata = ptn.matcher(strdata);
            if ( matchdata.find()) {
                if (matchdata.groupCount() >= 1) {
                    expdata = matchdata.group(1);
                }
            }
        }
        return expdata;
    }

    private void getPageData() {
        HttpURLConnection con = null;
        try {
            // コネクションを張る
            con = (HttpURLConnection) url.openConnection();
            // HTTPメソッド：GETを指定
            con.setRequestMethod("GET");

            // The page is decoded as UTF-8 whatever charset the server declares. Lines are
            // rejoined with \n, so CR LF endings become LF and the text ends with a newline.
            BufferedReader reader = new BufferedReader(new InputStreamReader( con.getInputStream(), "utf-8") ) ;
            StringBuilder sb = new StringBuilder();
            String wkline;
            while ((wkline = reader.readLine()) != null) {
                sb.append(wkline).append("\n");
            }
            pageData = sb.toString();
            htmltag = null;

        } catch (FileNotFoundException ex) {
            // HttpURLConnection throws FileNotFoundException for responses such as 404; that case
            // clears the page without logging.
            pageData = null;
        } catch (IOException ex) {
            pageData = null;
            Logger.getLogger(HtmlParser.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // コネクションを閉じる
            if (con != null) {
                con.disconnect();
            }
        }
    }


    private void searchPageData(SearchData skey) {
        DebugProcess.searchDatainfo(skey);
        try {
            Reader reader = new BufferedReader(new StringReader(pageData));
            HtmlParserCallback cb = new HtmlParserCallback(skey);
            ParserDelegator pd = new ParserDelegator();
            // The third argument true makes the parser ignore any charset declared in the page,
            // since the text is already decoded.
            pd.parse(reader, cb, true);

            reader.close();
            // Replaces the previous list with the one the callback built during this parse.
            sData = cb.getrtnData();
        } catch (IOException ex) {
            Logger.getLogger(HtmlParser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
