package webScraping.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * The attributes of the tags handed to add, one entry per attribute in the order added.
 */
class AttributeData {

    int size = 0;
    ArrayList<HTML.Tag> tags = new ArrayList<HTML.Tag>();
    ArrayList<String> names = new ArrayList<String>();
    ArrayList<String> values = new ArrayList<String>();

    void add(HTML.Tag tag, MutableAttributeSet attr) {
        Enumeration<?> attrnames = attr.getAttributeNames();
        while (attrnames.hasMoreElements()) {
            Object name = attrnames.nextElement();
            tags.add(tag);
            names.add(name.toString());
            values.add(String.valueOf(attr.getAttribute(name)));
            size++;
        }
    }

    String getattrname(int index) {
        return names.get(index);
    }

    String getattrvalue(int index) {
        return values.get(index);
    }

    /**
     * How many entries of this entry's attribute name are held up to and including it.
     */
    int getcount(int index) {
        int count = 0;
        for (int i = 0; i <= index; i++) {
            if (names.get(i).equals(names.get(index))) {
                count++;
            }
        }
        return count;
    }

    boolean searchId(HTML.Tag tag, String id) {
        for (int i = 0; i < size; i++) {
            if (isEntry(i, tag, "id") && values.get(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A class attribute is a list of names split by white space; any of them may match.
     */
    boolean searchClass(HTML.Tag tag, String htmlclass) {
        for (int i = 0; i < size; i++) {
            if (isEntry(i, tag, "class")
                    && Arrays.asList(values.get(i).trim().split("\\s+")).contains(htmlclass)) {
                return true;
            }
        }
        return false;
    }

    private boolean isEntry(int index, HTML.Tag tag, String name) {
        return tags.get(index).equals(tag) && names.get(index).equals(name);
    }
}
