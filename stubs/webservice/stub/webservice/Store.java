/*
 * Stand-in for the app's .asmx web service (the real one can't be had here): its data store.
 * One file per table in the data folder, <Table>.txt, one record a line, fields as key=value
 * separated by tabs (backslash, tab, CR and LF in values escaped as \\ \t \r \n).
 */
package stub.webservice;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    private final File dir;
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

    public Store(File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        File[] files = dir.listFiles((d, n) -> n.endsWith(".txt"));
        for (File f : files == null ? new File[0] : files) {
            List<Map<String, String>> rows = table(f.getName().substring(0, f.getName().length() - 4));
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (line.isEmpty())
                    continue;
                Map<String, String> row = new LinkedHashMap<>();
                for (String field : line.split("\t")) {
                    int eq = field.indexOf('=');
                    row.put(field.substring(0, eq), unescape(field.substring(eq + 1)));
                }
                rows.add(row);
            }
        }
    }

    public synchronized boolean isEmpty() {
        return tables.isEmpty();
    }

    /** Assigns an Id (unique across all tables) when absent, saves, returns a copy of the row. */
    public synchronized Map<String, String> insert(String table, Map<String, String> row) {
        Map<String, String> r = new LinkedHashMap<>(row);
        r.values().removeIf(v -> v == null);
        if (r.get("Id") == null || r.get("Id").isEmpty())
            r.put("Id", String.valueOf(nextId()));
        table(table).add(r);
        save(table);
        return new LinkedHashMap<>(r);
    }

    /** Copies of the rows. */
    public synchronized List<Map<String, String>> rows(String table) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : table(table))
            list.add(new LinkedHashMap<>(r));
        return list;
    }

    /** Sets the changes on every row whose key field equals value; returns how many. */
    public synchronized int update(String table, String key, String value, Map<String, String> changes) {
        int n = 0;
        for (Map<String, String> r : table(table)) {
            if (value.equals(r.getOrDefault(key, ""))) {
                r.putAll(changes);
                n++;
            }
        }
        if (n > 0)
            save(table);
        return n;
    }

    public synchronized int delete(String table, String key, String value) {
        List<Map<String, String>> rows = table(table);
        int before = rows.size();
        rows.removeIf(r -> value.equals(r.getOrDefault(key, "")));
        if (rows.size() != before)
            save(table);
        return before - rows.size();
    }

    private List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private long nextId() {
        long max = 0;
        for (List<Map<String, String>> rows : tables.values()) {
            for (Map<String, String> r : rows) {
                try {
                    max = Math.max(max, Long.parseLong(r.getOrDefault("Id", "")));
                } catch (NumberFormatException e) {
                }
            }
        }
        return max + 1;
    }

    private void save(String table) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> r : table(table)) {
            String sep = "";
            for (Map.Entry<String, String> e : r.entrySet()) {
                sb.append(sep).append(e.getKey()).append('=').append(escape(e.getValue()));
                sep = "\t";
            }
            sb.append('\n');
        }
        try {
            Files.write(new File(dir, table + ".txt").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                c = c == 't' ? '\t' : c == 'r' ? '\r' : c == 'n' ? '\n' : c;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
