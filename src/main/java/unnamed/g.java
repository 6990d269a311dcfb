/*
 * Loads numeric tables, images and raw byte lists from the application's resources on first use
 * and keeps them in static caches; it also reads and writes single-record stores. loadTables
 * parses the table text once into flat row-major arrays plus a column count per id. The cell
 * accessors, h and g all resolve through those arrays, and h and g fall back to image size for ids
 * that are not tables. getImage loads a PNG or, failing that, draws a placeholder from the sizes
 * in the image list. Store names must be set with a(String[]) before a_9 returns data, and a
 * failed write turns j() false from then on.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class g {
    /**
     * Table id to flat row-major int array; null until loadTables runs, so it also serves as the
     * loaded flag.
     */
    private static Hashtable tables;
    /**
     * Table id to its column count as an Integer, filled from each '@' header line.
     */
    private static Hashtable columns = new Hashtable();
    /**
     * Image id to {width, height, frames, colour} from the image list, built once on the first
     * lookup.
     */
    private static Hashtable imageSpecs;
    private static Hashtable images = new Hashtable();
    /**
     * Raw byte lists by id; an empty array records a missing or unreadable resource so it is not
     * read again.
     */
    private static Hashtable raws = new Hashtable();
    private static String[] storeNames;
    /**
     * Set by any failed write and never cleared here, so j() stays false afterwards.
     */
    private static boolean writeFailed;

    /**
     * Cells are stored row after row: with 3 columns, row 2 column 1 is index 2*3+1 = 7.
     */
    public static int b(int table, int row, int col) {
        return table(table)[row * columnCount(table) + col];
    }

    /**
     * Reads by flat index, ignoring rows.
     */
    public static int b(int res, int index) {
        return table(res)[index];
    }

    public static void a(int table, int row, int col, int value) {
        table(table)[row * columnCount(table) + col] = value;
    }

    public static int[] a_4(int table) {
        return table(table);
    }

    /**
     * Row count is the array length divided by the column count; ids that are not tables give the
     * image height instead, loading the image if needed.
     */
    public static int h(int id) {
        loadTables();
        if (tables.containsKey(new Integer(id))) {
            return table(id).length / columnCount(id);
        }
        return getImage(id).getHeight();
    }

    public static int g(int id) {
        loadTables();
        if (tables.containsKey(new Integer(id))) {
            return columnCount(id);
        }
        return getImage(id).getWidth();
    }

    /**
     * Width and height come from the image list, not from the loaded picture, so they hold even
     * when no PNG exists.
     */
    public static int n_3(int img) {
        return imageSpec(img)[0];
    }

    public static int o_2(int img) {
        return imageSpec(img)[1];
    }

    /**
     * Packs a frame number above the low 10 bits: image 5 with frame 2 gives 5 | 2048 = 2053; an
     * image id of 1024 or more would share bits with the frame.
     */
    public static int d(int img, int frame) {
        return img | frame << 10;
    }

    /**
     * Preloads images. An id that is not a table loads that image. A table with a single row is
     * taken as a list of image ids, and each is loaded. Other tables load nothing.
     */
    public static void s(int id) {
        loadTables();
        int[] list = (int[]) tables.get(new Integer(id));
        if (list == null) {
            getImage(id);
            return;
        }
        if (columnCount(id) == list.length) {
            for (int i = 0; i < list.length; i++) {
                getImage(list[i]);
            }
        }
    }

    /**
     * Only checks the caches and never triggers loading; tables count only once loadTables has
     * run.
     */
    public static boolean f_3(int id) {
        Integer key = new Integer(id);
        return tables != null && tables.containsKey(key) || images.containsKey(key);
    }

    /**
     * Evicts the cached image and raw bytes so the next request reloads them; tables stay loaded.
     */
    public static void n(int id) {
        Integer key = new Integer(id);
        images.remove(key);
        raws.remove(key);
    }

    /**
     * Each number in the text becomes one byte keeping its low 8 bits, so 300 becomes 44. The
     * result is cached; a missing file, a read or parse failure, or a file with no numbers all
     * cache an empty array and return null.
     */
    public static byte[] a(int id) {
        Integer key = new Integer(id);
        Object cached = raws.get(key);
        if (cached == null) {
            cached = new byte[0];
            try {
                String text = readText("/res/r" + id + ".txt");
                if (text != null) {
                    Vector values = numbers(text, 0, text.length());
                    byte[] bytes = new byte[values.size()];
                    for (int i = 0; i < bytes.length; i++) {
                        bytes[i] = (byte) ((Integer) values.elementAt(i)).intValue();
                    }
                    cached = bytes;
                }
            } catch (Exception ex) {}
            raws.put(key, cached);
        }
        byte[] bytes = (byte[]) cached;
        return bytes.length == 0 ? null : bytes;
    }

    /**
     * A PNG that cannot be loaded is replaced by a drawn placeholder; either way the result is
     * cached under the id.
     */
    public static Image getImage(int id) {
        Integer key = new Integer(id);
        Image image = (Image) images.get(key);
        if (image == null) {
            try {
                image = Image.createImage("/res/i" + id + ".png");
            } catch (Exception ex) {
                image = placeholder(imageSpec(id));
            }
            images.put(key, image);
        }
        return image;
    }

    /**
     * Draws the frames side by side in one strip, each width pixels wide. The border keeps alpha
     * and scales each RGB channel to 3/4. The fill lightens each channel 12% of the way to 255 per
     * frame index, so channel 100 in frame 2 fills at 100 + 155*24/100 = 137, with a border of 75.
     * A horizontal line at row frame*height/frames marks the frame's index.
     */
    private static Image placeholder(int[] spec) {
        int width = spec[0];
        int height = spec[1];
        int frames = spec[2];
        int[] argb = new int[width * frames * height];
        for (int frame = 0; frame < frames; frame++) {
            int color = spec[3];
            int border = color & 0xFF000000;
            int fill = border;
            for (int shift = 0; shift < 24; shift += 8) {
                int channel = color >> shift & 0xFF;
                border |= (channel * 3 >> 2) << shift;
                fill |= Math.min(255, channel + ((255 - channel) * 12 * frame) / 100) << shift;
            }
            int mark = frame * height / frames;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    boolean edge = x == 0 || y == 0 || x == width - 1 || y == height - 1 || y == mark;
                    // Row y of the strip starts at y*width*frames, and frame f starts f*width
                    // pixels into that row.
                    argb[y * width * frames + frame * width + x] = edge ? border : fill;
                }
            }
        }
        return Image.createRGBImage(argb, width * frames, height, true);
    }

    /**
     * Each line of images.txt with at least five numbers gives id, width, height, frames and
     * colour. Shorter lines are skipped, a repeated id keeps its last line, and unlisted ids
     * return null.
     */
    private static int[] imageSpec(int img) {
        if (imageSpecs == null) {
            Hashtable specs = new Hashtable();
            String text = readText("/res/images.txt");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                Vector values = numbers(text, start, end);
                if (values.size() >= 5) {
                    int[] spec = new int[4];
                    for (int i = 0; i < 4; i++) {
                        spec[i] = ((Integer) values.elementAt(i + 1)).intValue();
                    }
                    specs.put(values.elementAt(0), spec);
                }
                start = end + 1;
            }
            imageSpecs = specs;
        }
        return (int[]) imageSpecs.get(new Integer(img));
    }

    /**
     * Unknown ids raise IllegalArgumentException rather than returning null.
     */
    private static int[] table(int id) {
        loadTables();
        int[] data = (int[]) tables.get(new Integer(id));
        if (data == null) {
            throw new IllegalArgumentException("table " + id);
        }
        return data;
    }

    private static int columnCount(int id) {
        return ((Integer) columns.get(new Integer(id))).intValue();
    }

    private static void loadTables() {
        if (tables != null) {
            return;
        }
        Hashtable loaded = new Hashtable();
        // The appended '@' line flushes the last table, since a table is stored only when the next
        // header is met.
        String text = readText("/res/tables.txt") + "\n@";
        int start = 0;
        Integer id = null;
        Vector cells = new Vector();
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            if (text.charAt(start) == '@') {
                if (id != null) {
                    int[] data = new int[cells.size()];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = ((Integer) cells.elementAt(i)).intValue();
                    }
                    loaded.put(id, data);
                }
                Vector values = numbers(text, start + 1, end);
                // A header without exactly two numbers keeps the previous id, so the cells after
                // it replace that table's data at the next flush.
                if (values.size() == 2) {
                    id = (Integer) values.elementAt(0);
                    columns.put(id, values.elementAt(1));
                }
                cells = new Vector();
            } else {
                Vector values = numbers(text, start, end);
                for (int i = 0; i < values.size(); i++) {
                    cells.addElement(values.elementAt(i));
                }
                // Counting starts at the number of values read, so lines with no numbers add
                // nothing and lines with enough numbers are not padded.
                for (int i = values.size(); i > 0 && i < columnCount(id.intValue()); i++) {
                    cells.addElement(new Integer(0));
                }
            }
            start = end + 1;
        }
        tables = loaded;
    }

    // numbers of one line or text; '#' comments out the rest of a line
    private static Vector numbers(String text, int start, int end) {
        Vector values = new Vector();
        int i = start;
        while (i < end) {
            char ch = text.charAt(i);
            if (ch == '#') {
                while (i < end && text.charAt(i) != '\n') {
                    i++;
                }
            } else if (ch == '-' || ch >= '0' && ch <= '9') {
                int from = i++;
                // A number runs on through digits, 'x' and hex letters, so '0x1F' stays one token;
                // a hex letter not preceded by '-' or a digit is treated as a separator.
                while (i < end && (Character.isDigit(text.charAt(i)) || text.charAt(i) == 'x' || text.charAt(i) >= 'A' && text.charAt(i) <= 'F' || text.charAt(i) >= 'a' && text.charAt(i) <= 'f')) {
                    i++;
                }
                values.addElement(new Integer(parseNumber(text.substring(from, i))));
            } else {
                i++;
            }
        }
        return values;
    }

    /**
     * Hex goes through Long so that values with the top bit set still fit: '0xFF000000' becomes
     * the negative int with those bits, as colours need. A leading '-' negates either form.
     */
    private static int parseNumber(String number) {
        boolean negative = number.startsWith("-");
        String digits = negative ? number.substring(1) : number;
        int value;
        if (digits.startsWith("0x")) {
            value = (int) Long.parseLong(digits.substring(2), 16);
        } else {
            value = Integer.parseInt(digits);
        }
        return negative ? -value : value;
    }

    /**
     * Returns null only when the resource is missing; an I/O error returns whatever text was read
     * before it. The stream is closed in every case.
     */
    static String readText(String path) {
        InputStream in = g.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        StringBuffer text = new StringBuffer();
        try {
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[1024];
            int count;
            while ((count = reader.read(buffer, 0, buffer.length)) > 0) {
                text.append(buffer, 0, count);
            }
        } catch (IOException ex) {} finally {
            a(in);
        }
        return text.toString();
    }

    public static String[] a() {
        return storeNames;
    }

    public static void a(String[] names) {
        storeNames = names;
    }

    /**
     * Storage is usable once names are set and as long as no write has failed.
     */
    public static boolean j() {
        return storeNames != null && !writeFailed;
    }

    /**
     * Builds a distinct store name. Each earlier index whose name equals the name so far appends
     * the id, so names {"s", "s"} give "s1" for id 1. An empty name becomes "rs" plus the id, and
     * names are cut to 32 characters, the MIDP record store name limit.
     */
    private static String storeName(int id) {
        String name = storeNames[id];
        for (int i = 0; i < id; i++) {
            if (name.equals(storeNames[i])) {
                name = name + id;
            }
        }
        if (name.length() == 0) {
            name = "rs" + id;
        }
        return name.length() > 32 ? name.substring(0, 32) : name;
    }

    /**
     * Opens an existing store without creating it and wraps record 1 in a stream. The bytes are
     * already in memory, so closing the store in finally leaves the stream usable. Unset names, a
     * missing store or any failure give null.
     */
    public static DataInputStream a_9(int id) {
        if (storeNames == null) {
            return null;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName(id), false);
            byte[] data = store.getRecord(1);
            return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception ex) {
            return null;
        } finally {
            closeStore(store);
        }
    }

    /**
     * Keeps one record per store: record 1 is overwritten when any record exists, and otherwise
     * the data is added as the store's first record. Any exception, including names never having
     * been set, marks writeFailed.
     */
    public static void writeRecord(int id, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName(id), true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception ex) {
            writeFailed = true;
        } finally {
            closeStore(store);
        }
    }

    /**
     * Deletes the whole store; errors such as a missing store are ignored.
     */
    public static void r(int id) {
        try {
            RecordStore.deleteRecordStore(storeName(id));
        } catch (Exception ex) {}
    }

    private static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ex) {}
    }

    /**
     * skipBytes may skip fewer bytes than asked. When it skips none, reading one byte either makes
     * progress or throws EOFException at the end, so the loop cannot spin.
     */
    public static void b(DataInputStream in, int count) throws IOException {
        while (count > 0) {
            int skipped = in.skipBytes(count);
            if (skipped <= 0) {
                in.readByte();
                skipped = 1;
            }
            count -= skipped;
        }
    }

    /**
     * Each int takes four big-endian bytes.
     */
    public static void a(DataInputStream in, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
    }

    /**
     * Throws EOFException if fewer bytes remain than the array holds.
     */
    public static void a(DataInputStream in, byte[] bytes) throws IOException {
        in.readFully(bytes);
    }

    /**
     * Closes quietly, accepting null and ignoring I/O errors.
     */
    public static void a(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ex) {}
    }

    public static void a(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ex) {}
    }
}
