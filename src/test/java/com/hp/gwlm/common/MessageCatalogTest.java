/*
 * Scans every Java source under src/main/java for uses of the two key classes and checks each use
 * against its resource bundle. Sources are read once with comments blanked and literals kept, so
 * offsets and line numbers stay true; each key class's own source maps field names to bundle keys.
 * A used key must have a text that parses as a MessageFormat, and an Object array written right
 * after it may not hold more elements than that text takes. All problems are collected and
 * reported in one failure.
 */
package com.hp.gwlm.common;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Checks the message catalogs against the code that reads them: every
 * MessageKey / GuiMessageKey used in src/main/java has a text in its bundle
 * (loaded from the classpath as Utils.getMessageText loads it), and a use
 * written "KEY, new Object[] { a, b, ... }" gets a text that takes at least
 * that many MessageFormat arguments.
 */
public class MessageCatalogTest {

    /**
     * A relative path, so the test must run with the project directory as the working directory.
     */
    private static final File SRC = new File("src/main/java");

    // strings and char literals (kept) or comments (blanked)
    private static final Pattern COMMENT = Pattern.compile(
        "(\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*')|//[^\\n]*|/\\*.*?\\*/",
        Pattern.DOTALL);
    private static final Pattern ARRAY = Pattern.compile("\\s*,\\s*new\\s+Object\\s*\\[\\s*\\]\\s*\\{");

    @Test
    public void usedKeysHaveTextsTakingTheirArguments() throws Exception {
        Map<String, String> files = new TreeMap<String, String>();
        read(SRC, files);
        List<String> problems = new ArrayList<String>();
        check("MessageKey", "com/hp/gwlm/common/MessageKey.java",
              "com.hp.gwlm.common.MessageCatalog", files, problems);
        check("GuiMessageKey", "com/hp/gwlm/ui/res/GuiMessageKey.java",
              "com.hp.gwlm.ui.res.GuiMessageCatalog", files, problems);
        assertTrue(problems.size() + " problem(s):\n" + String.join("\n", problems),
                   problems.isEmpty());
    }

    private void check(String cls, String keySrc, String bundleName,
                       Map<String, String> files, List<String> problems) {
        ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
        Map<String, String> keys = new TreeMap<String, String>();
        Matcher d = Pattern.compile("static\\s+final\\s+" + cls + "\\s+(\\w+)\\s*=\\s*new\\s+"
                                    + cls + "\\s*\\(\\s*\"(\\w+)\"").matcher(files.get(keySrc));
        while (d.find()) keys.put(d.group(1), d.group(2));
        assertTrue("no keys declared in " + keySrc, !keys.isEmpty());

        // The lookbehind stops "MessageKey" from matching inside "GuiMessageKey.X", and only
        // upper-case names count, so method calls on the class are skipped.
        Pattern use = Pattern.compile("(?<![\\w$])" + cls + "\\s*\\.\\s*([A-Z][A-Z0-9_]*)\\b");
        for (Map.Entry<String, String> f : files.entrySet()) {
            String src = f.getValue();
            Matcher m = use.matcher(src);
            while (m.find()) {
                String key = keys.get(m.group(1));
                String where = f.getKey() + ":" + (src.substring(0, m.start()).split("\n", -1).length);
                // A field not found in the key source is looked up under its own name.
                if (key == null) key = m.group(1);
                if (!bundle.containsKey(key)) {
                    problems.add("no text for " + key + " in " + bundleName + " (used at " + where + ")");
                    continue;
                }
                int takes;
                try {
                    // The count is the highest argument index plus one, so "{0} of {2}" takes 3
                    // even though {1} is unused.
                    takes = new MessageFormat(bundle.getString(key)).getFormatsByArgumentIndex().length;
                } catch (IllegalArgumentException e) {
                    problems.add("bad pattern " + key + ": " + e.getMessage());
                    continue;
                }
                // lookingAt, anchored at the end of the use, means only an array written right
                // after the key, behind a comma, is counted.
                Matcher a = ARRAY.matcher(src).region(m.end(), src.length());
                if (a.lookingAt()) {
                    int passes = countArgs(src, a.end());
                    // Only passing more than the text takes is a problem; passing fewer is
                    // allowed.
                    if (takes < passes)
                        problems.add(key + " takes " + takes + " argument(s), " + where + " passes " + passes);
                }
            }
        }
    }

    /** Top-level elements of the array initializer whose body starts at i (after '{'). */
    private static int countArgs(String s, int i) {
        int depth = 0, commas = 0;
        boolean empty = true;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\'') {
                // Skips a string or char literal, jumping over each backslash and the char it
                // escapes, so brackets and commas inside it are not counted.
                for (i++; s.charAt(i) != c; i++) if (s.charAt(i) == '\\') i++;
            } else if (c == '(' || c == '[' || c == '{') depth++;
            else if (c == ')' || c == ']' || c == '}') {
                // A closer at depth 0 is the initializer's own '}', which ends the count.
                if (depth-- == 0) break;
            } else if (c == ',' && depth == 0) commas++;
            if (!Character.isWhitespace(c)) empty = false;
        }
        // E.g. "a, f(b, c) }" has one top-level comma and gives 2; " }" gives 0.
        return empty ? 0 : commas + 1;
    }

    /** Java sources under dir, by path relative to SRC, with comments blanked out. */
    private static void read(File dir, Map<String, String> files) throws Exception {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) { read(f, files); continue; }
            if (!f.getName().endsWith(".java")) continue;
            String text = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
            Matcher m = COMMENT.matcher(text);
            StringBuffer out = new StringBuffer();
            while (m.find())
                m.appendReplacement(out, Matcher.quoteReplacement(
                    m.group(1) != null ? m.group(1) : m.group().replaceAll("[^\\n]", " ")));
            m.appendTail(out);
            // Keys use '/' on every platform so they match the key-source paths passed to check.
            files.put(SRC.toPath().relativize(f.toPath()).toString().replace('\\', '/'), out.toString());
        }
    }
}
