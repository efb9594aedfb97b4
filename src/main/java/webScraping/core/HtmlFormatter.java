package webScraping.core;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * The format of DebugProcess's log file: one line per record, its level and its message.
 */
class HtmlFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        // The message's own trailing line end is dropped, so each record stays on one line.
        return record.getLevel() + " : " + formatMessage(record).stripTrailing() + "\n";
    }
}
