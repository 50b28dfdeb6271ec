// Build helper, run by exec:exec at generate-sources with the JDK's source launcher.
// Unpacks the classes of every AAR onto the class path (Maven cannot), makes R with Debian's aapt for the app's
// packages and each AAR with resources, and writes Robolectric's test_config.properties.
// Args: <project dir> <main AARs, path-separated> <test AARs, path-separated> <build dir>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Sets up the build's Android pieces in one pass: the AAR classes on the class paths, R sources
 * and a resource package from aapt, Robolectric's config, and a hosts file with keystore, in that
 * order, all under the build dir.
 */
public class Prep {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.drarobex.notes";
    /**
     * Seeds the extra R packages; each AAR with resources adds its own after these, and the set
     * keeps this order and drops repeats.
     */
    static final String[] APP_R_PACKAGES = {"com.drarobex.notes.commons", "com.veldeto.smartparent", "com.drarobex.onboarding",
            "com.drarobex.quiz", "com.google.android.gms", "com.mikepenz.materialdrawer"};

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[3]);
        // A missing or empty argument yields an empty list, so the loops below simply do nothing.
        List<String> main = split(args.length > 1 ? args[1] : "");
        List<String> test = split(args.length > 2 ? args[2] : "");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        Files.createDirectories(target.resolve("empty"));
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(APP_R_PACKAGES));
        for (String aar : main) {
            Path dir = unpack(Paths.get(aar), target.resolve("aars"), classes);
            Path res = dir.resolve("res");
            // Only AARs whose res folder has entries go to aapt as -S overlays and need an R in
            // their own package.
            if (Files.isDirectory(res) && notEmpty(res)) {
                // The rewrite happens in place in the unpacked copy, before aapt reads it.
                fixIds(res);
                resDirs.add(res.toString());
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        for (String aar : test) {
            // An AAR listed for both scopes goes only to classes, so test-classes never holds a
            // second copy of it.
            if (!main.contains(aar)) unpack(Paths.get(aar), target.resolve("aars"), testClasses);
        }
        // The app's package is taken out so it is not also listed under --extra-packages.
        packages.remove(APP_PACKAGE);
        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", r.toString(), "-F", target.resolve("app-resources.ap_").toString(), "-S", base.resolve("src/main/res").toString()));
        // The app's res comes first and each AAR dir follows in the order given;
        // --auto-add-overlay lets those dirs bring resources the app's res lacks.
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        Path apk = target.resolve("app-resources.ap_");
        // aapt is skipped while the package is newer than every file under the app's manifest, res
        // and assets; a missing package always forces a run.
        if (!Files.exists(apk) || newest(base.resolve("src/main")) > Files.getLastModifiedTime(apk).toMillis()) {
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            // Deleting the package on failure makes the check above force a fresh aapt run next
            // time rather than trusting a partial output.
            if (p.waitFor() != 0) { Files.deleteIfExists(apk); throw new IllegalStateException("aapt failed"); }
        }
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", base.resolve("src/main/AndroidManifest.xml").toString());
        props.setProperty("android_resource_apk", target.resolve("app-resources.ap_").toString());
        props.setProperty("android_merged_assets", assets.toString());
        props.setProperty("android_custom_package", APP_PACKAGE);
        // Robolectric reads this file from the test class path, which is why it goes under
        // test-classes.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        try (Writer w = Files.newBufferedWriter(config)) { props.store(w, null); }
        standInHosts(base, target);
    }

    /**
     * Points the app's server names (the https/wss hosts in the code and resources: all *.example, and app.veldeto.com)
     * at a loopback address of this build dir (127.1.x.y: test runs in other build dirs don't clash on :443):
     * writes {@code <build dir>/hosts} for -Djdk.net.hosts.file and, when the names change, a self-signed keystore
     * {@code stand-in.jks} with those names for the stand-in server (stubs/server) and the tests' trust store.
     */
    static void standInHosts(Path base, Path target) throws Exception {
        // A TreeSet keeps the names sorted, so the hosts line comes out the same on every run and
        // the compare further down can hold.
        Set<String> names = new TreeSet<>();
        // One matcher is reset per file; the host stops at the first character outside letters,
        // digits, dots and dashes, so a port or path is left out.
        Matcher m = Pattern.compile("(?:https?|wss?)://([A-Za-z0-9.-]+)").matcher("");
        try (var walk = Files.walk(base.resolve("src/main"))) {
            for (Path f : (Iterable<Path>) walk::iterator) {
                if (!f.toString().matches(".*\\.(java|kt|xml)$")) continue;
                for (m.reset(Files.readString(f)); m.find(); ) {
                    String h = m.group(1);
                    if (h.endsWith(".example") || h.equals("app.veldeto.com")) names.add(h);
                }
            }
        }
        // The S3 client reaches a bucket as <bucket>.<endpoint>: the buckets that the code names only as plain strings.
        names.add("com-uolo-media-legacy-prod.storage.example");
        names.add("legacybucket.storage.example");
        Path hosts = target.resolve("hosts"), jks = target.resolve("stand-in.jks");
        // Linux routes all of 127/8 to lo.
        int h = target.toAbsolutePath().normalize().toString().hashCode();
        String line = "127.1." + ((h >>> 8) & 0xff) + "." + (1 + (h & 0xff) % 254) + " " + String.join(" ", names) + "\n127.0.0.1 localhost\n";
        // Both files present and the hosts text unchanged means the keystore already has these
        // names, so keytool is not run again.
        if (Files.exists(jks) && Files.exists(hosts) && Files.readString(hosts).equals(line)) return;
        Files.writeString(hosts, line);
        // The old store is removed so -genkeypair starts empty instead of meeting an existing
        // alias.
        Files.deleteIfExists(jks);
        // localhost is always in the certificate, plus one DNS entry per name found.
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String n : names) san.append(",dns:").append(n);
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keystore", jks.toString(), "-storepass", "changeit", "-keypass", "changeit", "-alias", "stand-in",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stand-in", "-ext", san.toString())
                .inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
    }

    /** Newest change under the manifest, res and assets (aapt runs again only after one). */
    static long newest(Path main) throws IOException {
        // Stays 0 when none of the three paths exist; the walk also counts directories, so adding
        // or removing a file changes their time.
        long t = 0;
        for (String d : new String[] {"AndroidManifest.xml", "res", "assets"}) {
            if (!Files.exists(main.resolve(d))) continue;
            try (var walk = Files.walk(main.resolve(d))) {
                for (Path f : (Iterable<Path>) walk::iterator) t = Math.max(t, Files.getLastModifiedTime(f).toMillis());
            }
        }
        return t;
    }

    /**
     * An empty string splits to one empty piece, which fails the .aar test; any entry not ending
     * in .aar is dropped.
     */
    static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        for (String s : list.split(File.pathSeparator)) if (s.endsWith(".aar")) out.add(s);
        return out;
    }

    /** Unzips an AAR into its own folder and copies its classes (classes.jar and libs/*.jar) into the given folder. */
    static Path unpack(Path aar, Path aars, Path classes) throws IOException {
        // Each AAR gets a folder named after its file without .aar, shared by both scopes.
        Path dir = aars.resolve(aar.getFileName().toString().replace(".aar", ""));
        Path stamp = dir.resolve(".done");
        // The stamp is written only after all unzipping ends, so an interrupted unpack is redone
        // on the next run; the copy into the class folder below runs every time.
        if (!Files.exists(stamp)) {
            unzip(Files.newInputStream(aar), dir, name -> true);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { ds.forEach(jars::add); }
            Path out = dir.resolve("classes");
            for (Path jar : jars) unzip(Files.newInputStream(jar), out, Prep::keep);
            Files.createFile(stamp);
        }
        Path out = dir.resolve("classes");
        if (Files.isDirectory(out)) copyTree(out, classes);
        return dir;
    }

    /**
     * Drops module-info, which has no use on a plain class path, and from META-INF keeps only
     * service files and Kotlin module files.
     */
    static boolean keep(String name) {
        if (name.endsWith("module-info.class")) return false;
        if (name.startsWith("META-INF/")) return name.startsWith("META-INF/services/") || name.endsWith(".kotlin_module");
        return true;
    }

    interface Filter { boolean keep(String name); }

    static void unzip(InputStream in, Path dir, Filter filter) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.keep(e.getName())) continue;
                // An entry such as ../x normalizes outside dir and is skipped by the check that
                // follows.
                Path f = dir.resolve(e.getName()).normalize();
                if (!f.startsWith(dir)) continue;
                Files.createDirectories(f.getParent());
                Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (var walk = Files.walk(from)) {
            for (Path f : (Iterable<Path>) walk::iterator) {
                if (Files.isDirectory(f)) continue;
                // The relative path goes through a string so it resolves even if the two trees are
                // on different file systems.
                Path t = to.resolve(from.relativize(f).toString());
                // A target of the same size is taken as already copied, which keeps repeat runs
                // from rewriting every class.
                if (Files.exists(t) && Files.size(t) == Files.size(f)) continue;
                Files.createDirectories(t.getParent());
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt v1 takes no {@code <id name="x"/>} (written for aapt2): rewrite each to an item. */
    static void fixIds(Path res) throws IOException {
        Pattern id = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
        try (var walk = Files.walk(res)) {
            for (Path f : (Iterable<Path>) walk::iterator) {
                // Only XML files in values, values-xx and similar folders are touched; layouts and
                // other folders keep their text.
                if (!f.toString().endsWith(".xml") || !f.getParent().getFileName().toString().startsWith("values")) continue;
                String s = Files.readString(f);
                // For example, <id name="foo"/> becomes <item type="id" name="foo"/>; only the
                // self-closing form with name as its sole attribute matches.
                String t = id.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
                if (!t.equals(s)) Files.writeString(f, t);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // The first package attribute in the text wins; a manifest without one stops the build
        // with an IOException.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    private static boolean notEmpty(Path dir) throws IOException {
        // One entry is enough, so large folders are not listed in full.
        try (var list = Files.list(dir)) { return list.findAny().isPresent(); }
    }
}
