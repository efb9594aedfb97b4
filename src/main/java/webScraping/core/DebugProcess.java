/*
 * Routes scraping diagnostics through one shared java.util.logging logger named WebScraping.
 * debuglog_set must run first: it loads Debug.prop into the LogManager when that file exists,
 * attaches a file handler only when the configured level is ALL, and gives each file handler of
 * that logger an HtmlFormatter. The HTML parser callback calls the htmlinfo overloads for each tag
 * and text run, and HtmlParser calls searchDatainfo before each parse. All of these write one line
 * per event at FINEST, so the configured level decides whether anything reaches the log.
 */
package webScraping.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/* デバッグ用
 * Javaロガーの基本は
 * initLogConfiguration読み込み＆有効化
 * setFomatter
 * logger.log出力
 */
public class DebugProcess {

    /**
     * Resolved against the working directory; when the file is absent, the default logging
     * configuration stays in force.
     */
    protected final static String configurationFilename = "Debug.prop";
    protected final static Logger logger = Logger.getLogger("WebScraping");
    /**
     * Every message from this class is logged at this level, so it appears only when the logger
     * level is FINEST or ALL.
     */
    protected static final Level loggerlevel = Level.FINEST;

    /**
     * Javaロガー設定
     */
    public static void debuglog_set() {
        try {
            DebugProcess.initLogConfiguration();
            Level wkLevel = logger.getLevel();
            // Only ALL adds the file handler. The %g in the name is the generation number of a
            // rotated file, and true appends to an existing log instead of truncating it.
            if (Level.ALL.equals(wkLevel)) {
                logger.addHandler(new FileHandler("WebScraping%g.log", true));
            }
            // Runs after the handler is added, so the new FileHandler also gets the HtmlFormatter.
            setFomatter();
        } catch (IOException | SecurityException ex) {
            Logger.getLogger(DebugProcess.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Javaロガー解除（処理なし）
     */
    public static void debuglog_unset() {
    }

    public static void htmlinfo(HTML.Tag tag, MutableAttributeSet attr, String methodname, int count) {
        Level lv = logger.getLevel();
        // getLevel returns null when the level is inherited rather than set on this logger, and
        // then no tag event is logged here.
        if (lv == null) {
            return;
        }
        // ALL is below FINEST and both pass; a level such as INFO (800) is above FINEST (300) and
        // returns early.
        if (logger.getLevel().intValue() > loggerlevel.intValue()) {
            return;
        }

        // Event kind letter: F for a start tag, E for an end tag, S for a simple tag, and blank
        // for any other method name.
        char kbn =' ';
        if ("handleStartTag".equals(methodname)) {
            kbn = 'F';
        }
        if ("handleEndTag".equals(methodname)) {
            kbn = 'E';
        }
        if ("handleSimpleTag".equals(methodname)) {
            kbn = 'S';
        }

        StringBuilder strBuf = new StringBuilder(80);
        // Builds count : kind : tag, for example 3 : F : div when a div start tag brings the div
        // depth to 3.
        strBuf.append(count).append(" : ");
        strBuf.append(kbn).append(" : ");
        strBuf.append(tag.toString());
        // For each AttributeData entry, appends a group of the form [name]count = value.
        if (attr != null && attr.getAttributeCount() != 0 ){
            AttributeData wkAttrData = new AttributeData();
            wkAttrData.add(tag, attr);
            for( int index = 0 ; index < wkAttrData.size ; index++) {
                strBuf.append(" [");
                strBuf.append(wkAttrData.getattrname(index));
                strBuf.append("]");
                strBuf.append(wkAttrData.getcount(index));
                strBuf.append(" = ");
                strBuf.append(wkAttrData.getattrvalue(index));
            }
        }

        logger.log(loggerlevel, strBuf.toString());
    }

    /**
     * The methodname argument is not used, and unlike the tag overload there is no level
     * pre-check; the logger itself filters by level.
     */
    public static void htmlinfo(String str, String methodname) {
        logger.log(loggerlevel, str);
    }
    public static void htmlinfo(String str) {
        logger.log(loggerlevel, str);
    }

    public static void htmlinfo(char[] data, String methodname) {
        String dat = new String(data);
        logger.log(loggerlevel, dat);
    }
    public static void htmlinfo(char[] data) {
        String dat = new String(data);
        logger.log(loggerlevel, dat);
    }

    /**
     * Logs the tag, id and class of a search key before each parse.
     */
    public static void searchDatainfo(SearchData skey) {
        StringBuilder strBuf = new StringBuilder(30);
        strBuf.append("SearchData KEY tag[");
        strBuf.append(skey.getHtmltag());
        strBuf.append("] ID[");
        strBuf.append(skey.getHtmlid());
        strBuf.append("] CLASS[");
        strBuf.append(skey.getHtmlclass());
        strBuf.append("]\n");

        logger.log(loggerlevel, strBuf.toString());
    }

    /**
     * ロギング設定初期化
     */
    private static void initLogConfiguration() {
        LogManager logManager = LogManager.getLogManager();

        File file = new File(configurationFilename);
        try {
            // A missing file is skipped without logging; readConfiguration resets the whole
            // LogManager setup, including levels.
            if (file.exists())
            {
                FileInputStream inputStream = new FileInputStream(file);
                logManager.readConfiguration(inputStream);
                inputStream.close();
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(DebugProcess.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(DebugProcess.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Only FileHandler instances get the HtmlFormatter; other handlers keep their own formatter.
     */
    private static void setFomatter() {
        Handler[] handlers = logger.getHandlers();
        for (int i = 0; i < handlers.length; i++) {
            if (handlers[i] instanceof FileHandler) {
                handlers[i].setFormatter(new HtmlFormatter());  // Handlerごとにフォーマットを設定
            }
        }
    }

}
