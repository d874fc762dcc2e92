package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import calrarel.CalraRel;

/**
 * The forms of a page: submit sends a form's values as its method asks (GET adds them to the
 * action's address, POST sends them, encoded as a multipart body when the form asks for it).
 * A page's command tag (&lt;ucf type value&gt;) gives handleCommand a value that goes with every
 * form the page sends.
 */
public final class FormHandler {

    private final Hashtable commands = new Hashtable();

    static {
        CalraRel.classLoaded("FormHandler");
    }

    void handleCommand(String type, String value) {
        // A null value is stored as "" because a Hashtable takes no null. The same type replaces
        // its earlier value.
        this.commands.put(type, value == null ? "" : value);
    }

    /**
     * Submits the form of the cell that was chosen (a submit button or an image button) to the
     * tab.
     */
    void submit(Screen tab, Config page, int chosen) {
        SaveState pressed = (SaveState) page.cells.elementAt(chosen);
        int formIndex = pressed.level;
        // level gives the index of the form cell. If it is out of range or not a type-13 cell,
        // there is no form: the page address, UTF-8 and GET are used.
        SaveState form = formIndex >= 0 && formIndex < page.cells.size() ? (SaveState) page.cells.elementAt(formIndex) : null;
        if (form != null && form.type != 13) {
            form = null;
        }
        String action = form == null ? null : AppConfig.toText(form.valueData);
        if (AppConfig.isBlank(action)) {
            action = page.url;
        }
        String charset = form == null || form.slots == null || form.slots.length == 0 ? "UTF-8" : AppConfig.toText(form.slots);
        Vector names = new Vector();
        Vector values = new Vector();
        for (int i = 0; i < page.cells.size(); i++) {
            SaveState cell = (SaveState) page.cells.elementAt(i);
            // Only type-12 cells of this form that have a name and whose enabled flag is false are
            // sent.
            if (cell.type != 12 || cell.level != formIndex || cell.enabled || cell.keyData == null || cell.keyData.length == 0) {
                continue;
            }
            String name = AppConfig.toText(cell.keyData);
            switch (cell.subtype) {
                case 0:
                case 1:
                case 18:
                    add(names, values, name, cell.name);
                    break;
                case 2:
                case 3:
                    // These cells are sent only while active is set.
                    if (cell.active) {
                        add(names, values, name, AppConfig.toText(cell.valueData));
                    }
                    break;
                case 7:
                    add(names, values, name, AppConfig.toText(cell.valueData));
                    break;
                case 14:
                    for (int k = 0; k < cell.items.size(); k++) {
                        Object[] option = (Object[]) cell.items.elementAt(k);
                        // With hidden set, every option whose flag option[2] is true is sent.
                        // Otherwise only the option at slots[0] is sent. option[1] holds the
                        // value.
                        if (cell.hidden ? ((Boolean) option[2]).booleanValue() : k == cell.slots[0]) {
                            add(names, values, name, AppConfig.toText((byte[]) option[1]));
                        }
                    }
                    break;
                case 4:
                    // Only the button that was pressed sends its value.
                    if (cell == pressed) {
                        add(names, values, name, AppConfig.toText(cell.valueData));
                    }
                    break;
                case 8:
                    if (cell == pressed) {
                        // The pressed image button sends name.x and name.y, both "0".
                        add(names, values, name + ".x", "0");
                        add(names, values, name + ".y", "0");
                    }
                    break;
                case 6:
                case 61:
                case 62:
                    // Sent only when they hold text.
                    if (AppConfig.hasText(cell.name)) {
                        add(names, values, name, cell.name);
                    }
                    break;
                default:
                    break;
            }
        }
        // Command values follow the field values, in the Hashtable's own order.
        for (Enumeration e = this.commands.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            add(names, values, name, (String) this.commands.get(name));
        }
        // A form score of 1 means POST; anything else, or no form, means GET.
        boolean post = form != null && form.score == 1;
        String enctype = form == null ? null : AppConfig.toText(form.extra);
        Object data = null;
        // A multipart body is handed to loadPage as name and value arrays with the charset, not
        // URL-encoded.
        if (post && enctype != null && enctype.toLowerCase().startsWith("multipart/form-data")) {
            String[] nameArray = new String[names.size()];
            String[] valueArray = new String[values.size()];
            names.copyInto(nameArray);
            values.copyInto(valueArray);
            data = new Object[] { nameArray, valueArray, charset };
        } else {
            String query = encode(names, values, charset);
            if (post) {
                data = AppConfig.toBytes(query);
            } else {
                // GET drops the fragment and replaces any query. Example: "a/b?x=1#top" with query
                // "q=2" becomes "a/b?q=2".
                int hash = action.indexOf('#');
                if (hash != -1) {
                    action = action.substring(0, hash);
                }
                int question = action.indexOf('?');
                action = (question == -1 ? action : action.substring(0, question)) + "?" + query;
            }
        }
        tab.canvas.loadPage(tab, action, data, false);
    }

    private static void add(Vector names, Vector values, String name, String value) {
        names.addElement(name);
        values.addElement(value == null ? "" : value);
    }

    /**
     * The values as application/x-www-form-urlencoded in the charset.
     */
    static String encode(Vector names, Vector values, String charset) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                out.append('&');
            }
            escape((String) names.elementAt(i), charset, out);
            out.append('=');
            escape((String) values.elementAt(i), charset, out);
        }
        return out.toString();
    }

    private static void escape(String text, String charset, StringBuffer out) {
        byte[] bytes;
        try {
            bytes = text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset falls back to AppConfig.toBytes.
            bytes = AppConfig.toBytes(text);
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking keeps bytes of 128 and over positive. Example: byte 0xC3 gives "%C3".
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.' || b == '*') {
                out.append((char) b);
            } else if (b == ' ') {
                out.append('+');
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("FormHandler");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
