/*
 * Reads a UTF-8 resource into an array of lines, splitting on newline and dropping carriage
 * returns.
 */
package unnamed;

import java.io.InputStreamReader;
import java.util.Vector;

/**
 * 按行读入的UTF-8文本资源。
 */
public class TextResource {

    public String[] lines;
    public int length;

    public TextResource(String path) {
        Vector v = new Vector();
        try {
            InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream(path), "UTF-8");
            StringBuffer line = new StringBuffer();
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c == '\n') {
                    v.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            // A trailing newline adds no empty last line, while empty lines in the middle are
            // kept.
            if (line.length() > 0) v.addElement(line.toString());
            in.close();
        } catch (Exception ex) {
        }
        // After any read failure, the lines read before it are kept.
        lines = new String[v.size()];
        v.copyInto(lines);
        length = lines.length;
    }
}
