// Build step (JDK only, run by maven-antrun-plugin): unpacks the AARs that Maven copied to
// target/aar and target/aar-test, rewrites their resources where Debian's aapt (v1, API 29) rejects
// them, runs aapt over src/main/res and theirs, and writes the R classes.
// Arguments: <project dir> <path of framework-res.apk>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as one pass from main: unpack opens each AAR in sorted order, sends its jars through unjar
 * into the classes folder of its side, and, for the main side only, extracts resources, patches
 * them with rewrite and keeps the package and R.txt. One aapt run then merges every collected
 * resource folder into resources.ap_ and a merged R.txt, from which writeR gives each kept package
 * its own R.java. The static base and target are set first in main and read by unpack, so the
 * other methods depend on main having started. Last, a properties file under test-classes names
 * the manifest, the resource apk and a package for the tests.
 */
public class AarPrep {
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        // Package name to the path of that AAR's saved R.txt; the TreeMap writes R classes in name
        // order, and a later AAR with the same package replaces the earlier entry.
        Map<String, Path> packages = new TreeMap<>();
        List<Path> resDirs = new ArrayList<>();
        // Each pair is an AAR folder and the classes folder its jars go to; the test side passes
        // null for packages, so unpack copies only its classes.
        for (String[] dir : new String[][]{{"aar", "classes"}, {"aar-test", "test-classes"}}) {
            Path aars = target.resolve(dir[0]);
            if (!Files.isDirectory(aars)) continue;
            List<Path> list;
            // Sorted, so when two AARs hold the same class path the later name's copy overwrites,
            // the same way on every run.
            try (Stream<Path> s = Files.list(aars)) { list = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
            for (Path aar : list) unpack(aar, target.resolve(dir[1]), dir[0].equals("aar") ? packages : null, resDirs);
        }
        Path extra = target.resolve("aar-res/_extra/values");
        Files.createDirectories(extra);
        // Defines the attr that rewrite renames android:lStar to, so the renamed references
        // resolve.
        Files.writeString(extra.resolve("extra.xml"), "<resources><attr name=\"android_lStar\" format=\"float\"/></resources>\n");
        resDirs.add(extra.getParent());
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m with -J writes R.java under package folders; --auto-add-overlay lets a later -S
        // folder add resources that no earlier one has.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1]));
        // Listed before any AAR folder, so the app's own values take precedence over theirs.
        if (Files.isDirectory(base.resolve("src/main/res"))) cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        // material first: its values win over the older copies in appcompat and the others
        resDirs.sort(Comparator.comparing(p -> p.toString().contains("material-") ? 0 : 1));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", target.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit stops the build before any R is written from a missing or stale R.txt.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Map<String, String> merged = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            // Lines look like "int attr colorPrimary 0x7f030112"; a limit of 4 keeps a styleable's
            // "{ 0x..., 0x... }" whole in the last field, and the key is type plus name.
            String[] f = line.split(" ", 4);
            merged.put(f[1] + " " + f[2], line);
        }
        // Each AAR package gets its R only after aapt, since the ids come from the merged table.
        for (Map.Entry<String, Path> e : packages.entrySet()) writeR(e.getKey(), e.getValue(), merged, gen);
        Path props = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        Files.writeString(props, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.cysavan.miriren\n");
    }

    static void unpack(Path aar, Path classes, Map<String, Path> packages, List<Path> resDirs) throws IOException {
        // "foo-1.2.aar" gives "foo-1.2", naming both its resource folder and its saved R.txt.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path res = target.resolve("aar-res/" + name);
        String pkg = null;
        byte[] rtxt = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // classes.jar and any jar under libs/ are copied to a temporary file, because
                // unjar reads from a path, not from a stream.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    Path tmp = Files.createTempFile("aar", ".jar");
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING); }
                    unjar(tmp, classes);
                    Files.delete(tmp);
                } else if (n.equals("AndroidManifest.xml")) {
                    // The first package="..." in the manifest text is taken; without one, no R is
                    // written for this AAR.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes()));
                    if (m.find()) pkg = m.group(1);
                } else if (n.equals("R.txt")) {
                    rtxt = zip.getInputStream(e).readAllBytes();
                } else if (n.startsWith("res/") && packages != null) {
                    Matcher v = Pattern.compile("^res/[^/]*-v(\\d+)/").matcher(n);
                    // A folder qualified above v29 is dropped: "res/values-v31/values.xml" gives
                    // 31 and is skipped, while "res/drawable-v21/x.xml" is kept.
                    if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
                    Path out = res.resolve(n.substring(4));
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                }
            }
        }
        // Test AARs end here, with classes copied and no resources or R.
        if (packages == null) return;
        if (Files.isDirectory(res)) {
            rewrite(res);
            resDirs.add(res);
        }
        // An empty R.txt is treated as no symbols, so such an AAR gets no R class.
        if (pkg != null && rtxt != null && rtxt.length > 0) {
            Path r = target.resolve("aar-res/" + name + ".R.txt");
            Files.write(r, rtxt);
            packages.put(pkg, r);
        }
    }

    static void unjar(Path jar, Path classes) throws IOException {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory() || !(n.endsWith(".class") || (n.startsWith("META-INF/") && n.endsWith(".kotlin_module")))) continue;
                Path out = classes.resolve(n);
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
            }
        }
    }

    // What aapt v1 can't read: <id name/>, <macro>, percent dimens, formats on android: attrs in a
    // styleable, android:lStar, @id before its @+id in layouts.
    static void rewrite(Path res) throws IOException {
        List<Path> files;
        // Macros are gathered from every XML file of the AAR first, so the second pass can inline
        // a macro defined in another file.
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        // Only a macro whose body is plain text, with no nested tag, matches and is inlined.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : files) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String s = Files.readString(f), o = s;
            // Values files are known by their folder, so "values-night" counts and "layout" does
            // not.
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            if (values) {
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // Macro definitions are removed after being recorded, since their uses are
                // replaced below.
                s = macro.matcher(s).replaceAll("");
                // "<dimen name=\"w\">50%</dimen>" becomes an item of type dimen with format
                // fraction and the same value.
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                // Both attribute orders are handled, as the format may come before or after the
                // name.
                s = s.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
                s = s.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\"/>");
            } else {
                // Every quoted @id/ in a non-values file becomes @+id/, so an id referred to
                // before its declaration is created at that point.
                s = s.replaceAll("\"@id/", "\"@+id/");
            }
            for (Map.Entry<String, String> e : macros.entrySet())
                s = s.replace("@macro/" + e.getKey() + "<", e.getValue() + "<").replace("\"@macro/" + e.getKey() + "\"", "\"" + e.getValue() + "\"");
            // Unchanged files are not rewritten.
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    // An R for an AAR's package: its own symbols, at the ids of the merged table (absent: 0).
    static void writeR(String pkg, Path rtxt, Map<String, String> merged, Path gen) throws IOException {
        Map<String, List<String>> types = new TreeMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] f = line.split(" ", 4);
            // Lines with fewer than four fields are skipped rather than failing the split below.
            if (f.length < 4) continue;
            String m = merged.get(f[1] + " " + f[2]);
            // The AAR's own value is never used: its "int attr colorPrimary 0x7f040000" takes the
            // merged "0x7f030112", and a symbol aapt did not keep becomes 0, or "{ }" for an
            // int[].
            String value = m != null ? m.split(" ", 4)[3] : (f[0].equals("int[]") ? "{ }" : "0");
            types.computeIfAbsent(f[1], k -> new ArrayList<>())
                    .add("    public static final " + f[0] + " " + f[2] + " = " + value + ";");
        }
        // Nested classes follow the type field of R.txt (attr, id, styleable, ...), in the
        // TreeMap's name order.
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> t : types.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            for (String l : t.getValue()) sb.append(l).append('\n');
            sb.append("  }\n");
        }
        Path out = gen.resolve(pkg.replace('.', '/') + "/R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb.append("}\n").toString());
    }
}
