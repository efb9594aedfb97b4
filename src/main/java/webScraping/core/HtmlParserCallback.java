/*
 * Collects, during one Swing HTML parse, the text inside each element whose tag name matches the
 * key and whose id or class matches. tagMap tracks how deeply each tag type is nested. A matching
 * start tag records that depth in bufCount and opens a text buffer, and text runs are appended to
 * it with tabs between them. The end tag at or below that depth closes the buffer into sData. Only
 * one capture is open at a time, so a match nested inside a match is not captured separately.
 */
package webScraping.core;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class HtmlParserCallback extends HTMLEditorKit.ParserCallback {
    /**
     * Current open depth per tag type: raised by start tags and lowered by end tags, while simple
     * tags leave it unchanged.
     */
    HashMap<HTML.Tag, Integer> tagMap =
                new HashMap<HTML.Tag, Integer>();

    String keytag, keyid, keyclass;
    /**
     * Depth of the tag being captured; 0 means no capture is open.
     */
    int bufCount = 0;
    HTML.Tag bufTag = null;
    StringBuilder bufText;
    ArrayList sData;
    AttributeData attrdata;

    protected HtmlParserCallback(SearchData skey) {
        keytag = skey.getHtmltag();
        keyid = skey.getHtmlid();
        keyclass = skey.getHtmlclass();
        sData = new ArrayList();

    }

    ArrayList getrtnData() {
        return sData;
    }

    public void handleStartTag(HTML.Tag tag,
                               MutableAttributeSet attr,
                               int pos) {
        int count = 1;
        if (tagMap.containsKey(tag)) {
            count = tagMap.get(tag);
            count++;
        }
        tagMap.put(tag, count);

        AttributeData handleStartattrdata = new AttributeData();
        handleStartattrdata.add(tag, attr);

        DebugProcess.htmlinfo(tag, attr, "handleStartTag", count);

        // A new capture starts only while none is open.
        if ( bufCount == 0 ) {
            if (tag.toString().equals(keytag)) {
                if ( serachAttribute(tag, handleStartattrdata) ) {
                    bufCount = count;
                    bufTag = tag;
                    attrdata = new AttributeData();
                    bufText = new StringBuilder();
                    } ;
            }
        }
        // Also runs for the matching tag itself, so attrdata holds its attributes and those of the
        // start tags nested in it.
        if (bufCount > 0 ) {
            attrdata.add(tag, attr);
        }
    }

    public void handleEndTag(HTML.Tag tag, int pos) {
        // An end tag never seen as a start counts as 0 and is then stored as -1.
        int count = 0;
        if (tagMap.containsKey(tag)) {
            count = tagMap.get(tag);
        }

        DebugProcess.htmlinfo(tag, null, "handleEndTag", count);

        if (tag.equals(bufTag)) {
            // Example: an outer div at depth 1 is captured. An inner div raises the depth to 2, so
            // its end sees 2 > 1 and the capture continues. The outer end then sees 1 and closes
            // the capture.
            if ( count <= bufCount ) {
                sData.add(bufText.toString());
                bufCount = 0;
                bufTag = null;
                bufText = null;
            }
        }

        tagMap.put(tag,--count);
        return;
    }

    public void handleText(char[] data, int pos) {
        DebugProcess.htmlinfo(data, "handleText");

        String splitchar = "\t";

        /* 制御文字を除去 */
        StringBuilder buf = new StringBuilder();
        for (int i = 0 ; i < data.length ; i++) {
            // Drops C0 control characters including tab and newline, as well as DEL and the
            // no-break space 0xA0. A run that becomes empty still adds a tab separator when the
            // buffer is non-empty.
            if ( data[i] > 0x1f && data[i] != 0x7f && data[i] != 0xa0 ) {
                buf.append(data[i]);
            }
        }

        if (bufCount > 0 ) {
            if ( bufText.length() > 0 ) {
                bufText.append(splitchar);
            }
            bufText.append(buf.toString());
        }

    }

    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attr, int pos) {
        if (bufCount > 0 ) {
            attrdata.add(tag, attr);
        }

        DebugProcess.htmlinfo(tag, attr, "handleSimpleTag", 0);
    }

    /**
     * A match on either key is enough. The separate id and class checks run after the combined
     * check, so with both keys set, one matching attribute still gives true.
     */
    boolean serachAttribute(MutableAttributeSet attr) {
        boolean rtn = false;

        String currentID = (String)attr.getAttribute(HTML.Attribute.ID);
        String currentClass = (String)attr.getAttribute(HTML.Attribute.CLASS);
        if (keyid.isEmpty() == false && keyclass.isEmpty() == false) {
            if (keyid.equals(currentID) && keyclass.equals(currentClass)) {
                rtn = true;
            }
        }
        if(keyid.isEmpty() == false) {
            if (keyid.equals(currentID)) {
                rtn = true;
            }
        }
        if(keyclass.isEmpty() == false) {
            if (keyclass.equals(currentClass)) {
                rtn = true;
            }
        }
        return rtn;
    }

    boolean serachAttribute(HTML.Tag tag, AttributeData attrdata) {
        boolean rtn = false;

        // With both keys set, both must match. When both keys are empty nothing matches. Keys
        // must be non-null because isEmpty is called on them.
        if ( keyid.isEmpty() == false && keyclass.isEmpty() == false ) {
            rtn = attrdata.searchId(tag, keyid) && attrdata.searchClass(tag, keyclass);
        } else if (keyid.isEmpty() == false) {
            rtn = attrdata.searchId(tag, keyid);
        } else if (keyclass.isEmpty() == false) {
            rtn = attrdata.searchClass(tag, keyclass);
        }
        return rtn;
    }

}
