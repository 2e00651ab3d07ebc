/*
 * Builds sorted "WORD;clue;clue..." files. English words are lemmas with their sense glosses as
 * clues, and the basic set keeps only words also found in a small American word list. Polish words
 * come from the dictd index and data, split into all entries, lowercase nouns, and senses labelled
 * geografia. Every word is kept at 3 to 13 letters, and add trims and dedupes each clue before
 * write prints the maps.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.GZIPInputStream;

/**
 * Build step: writes the game's five dictionaries (R.raw.dict_*) into the folder given as its
 * argument, one "WORD;clue;clue..." line per word, from Debian's WordNet and FreeDict data.
 */
public class MakeDictionaries {
    static final String LETTERS = "AĄBCĆDEĘFGHIJKLŁMNŃOÓPQRSŚTUVWXYZŹŻ";

    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[0]);
        Map<String, Set<String>> english = new TreeMap<>();
        for (String part : new String[] {"noun", "verb", "adj", "adv"}) {
            for (String line : Files.readAllLines(Paths.get("/usr/share/wordnet/data." + part))) {
                // Skips the license header lines, which start with two spaces.
                if (line.startsWith("  ")) continue;
                String[] f = line.split(" ");
                // The word count is hex, so "0a" means ten pairs of word and lex id follow.
                int count = Integer.parseInt(f[3], 16);
                String gloss = line.substring(line.indexOf("| ") + 2);
                for (int w = 0; w < count; w++) {
                    // Drops a trailing marker such as "(p)" from adjective lemmas.
                    String lemma = f[4 + 2 * w].replaceAll("\\(.*\\)$", "");
                    if (lemma.matches("[a-z]{3,13}")) add(english, lemma.toUpperCase(Locale.ROOT), gloss);
                }
            }
        }
        Set<String> basic = new HashSet<>();
        for (String w : Files.readAllLines(Paths.get("/usr/share/dict/american-english-small")))
            basic.add(w.toUpperCase(Locale.ROOT));
        write(out.resolve("dict_english_ext.txt"), english, null);
        write(out.resolve("dict_english_basic.txt"), english, basic);

        Map<String, Set<String>> polish = new TreeMap<>(), nouns = new TreeMap<>(), geo = new TreeMap<>();
        byte[] dict;
        try (InputStream in = new GZIPInputStream(new FileInputStream("/usr/share/dictd/freedict-pol-eng.dict.dz"))) {
            // Offsets in the index refer to uncompressed bytes, so the whole file is inflated
            // first.
            dict = in.readAllBytes();
        }
        for (String entry : Files.readAllLines(Paths.get("/usr/share/dictd/freedict-pol-eng.index"))) {
            String[] f = entry.split("\t");
            // Skips short lines and dictd's "00-database-..." metadata entries.
            if (f.length < 3 || f[0].startsWith("00")) continue;
            String[] lines = new String(dict, (int) base64(f[1]), (int) base64(f[2]), StandardCharsets.UTF_8).split("\n");
            String head = lines[0].replaceAll(" /.*", "");
            String word = head.toUpperCase(new Locale("pl"));
            if (!word.matches("[" + LETTERS + "]{3,13}")) continue;
            // A capitalised headword stays out of the nouns set even when tagged <n>.
            boolean noun = lines[0].endsWith("<n>") && Character.isLowerCase(head.charAt(0));
            // Senses come in pairs: a line of translations (or a bare " 3." marker), then the definition.
            for (int i = 2; i < lines.length; i += 2) {
                // Leading "(...)" labels are stripped, so the geografia test below reads the raw
                // line, which still holds them.
                String clue = lines[i].replaceAll("^(\\([^)]*\\) *)+", "");
                add(polish, word, clue);
                if (noun) add(nouns, word, clue);
                if (lines[i].startsWith("(geografia")) add(geo, word, clue);
            }
        }
        write(out.resolve("dict_polish_ext.txt"), polish, null);
        write(out.resolve("dict_polish_basic.txt"), nouns, null);
        write(out.resolve("dict_polish_geo.txt"), geo, null);
    }

    static void add(Map<String, Set<String>> words, String word, String clue) {
        // A ';' would split the clue in the output line, so the clue is cut there.
        if (clue.contains(";")) clue = clue.substring(0, clue.indexOf(';'));
        clue = clue.trim();
        if (clue.isEmpty() || clue.contains("#")) return;
        // Duplicate clues collapse into one, and the first-seen order is kept.
        words.computeIfAbsent(word, k -> new LinkedHashSet<>()).add(clue);
    }

    static void write(Path file, Map<String, Set<String>> words, Set<String> only) throws IOException {
        try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            // TreeMap orders words by char value, so Ą sorts after Z.
            for (Map.Entry<String, Set<String>> e : words.entrySet())
                if (only == null || only.contains(e.getKey()))
                    w.write(e.getKey() + ";" + String.join(";", e.getValue()) + "\n");
        }
    }

    /** dictd's offsets and lengths are numbers in base 64. */
    static long base64(String s) {
        String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        long v = 0;
        // For example, "Bg" gives 1 × 64 + 32 = 96.
        for (char c : s.toCharArray()) v = v * 64 + digits.indexOf(c);
        return v;
    }
}
