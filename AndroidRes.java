/*
 * Prepares Android resources for a plain-JVM build that only has aapt v1 and an API 29 framework.
 * main() unpacks the main and test AARs into the class output directories, and filter() rewrites
 * each main AAR's res/ into filtered-res/. main() then runs aapt once over the app's res, its
 * assets and every filtered-res, producing R.java sources and resources.ap_. filter() and
 * replaceUnknown() share two static sets: frameworkAttrs, the attr names of framework-res, and
 * newerAttrs, the attrs found only in android-all, which frameworkExtension() turns into a second
 * aapt include. frameworkAttrs and androidAll must be set before unpack() runs, and both sets plus
 * an AAR stamp are cached under the target directory so an unchanged build skips aapt.
 */
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step, run by exec-maven-plugin (generate-sources) as a JDK single-file program:
 *   java AndroidRes.java <target dir> <app package> <extra app packages, ':'-separated> <android-all jar>
 * after maven-dependency-plugin copied every AAR to target/aar/{main,test}/*.aar.
 *
 * 1. Unpacks each AAR next to itself (res/, AndroidManifest.xml, R.txt) and puts its classes.jar and
 *    libs/*.jar onto the class path by extracting them into target/classes (test AARs: target/test-classes).
 * 2. Rewrites library res/ so that Debian's aapt v1 + API 29 framework-res accept it (see filter()).
 * 3. Runs aapt: R.java (non-final ids) for the app package, the extra app packages and every library
 *    package, plus target/android/resources.ap_ for Robolectric.
 */
public class AndroidRes {
    /**
     * ANDROID_FRAMEWORK_RES overrides the framework-res package that aapt gets as its first -I
     * include and that frameworkAttrs() dumps.
     */
    static final String FRAMEWORK = System.getenv().getOrDefault("ANDROID_FRAMEWORK_RES",
            "/usr/share/android-framework-res/framework-res.apk");
    /**
     * filter() drops resource directories whose -vN qualifier is above this.
     */
    static final int MAX_API = 29; // what framework-res.apk knows
    /**
     * Attr names from the framework-res dump; main() fills it before any filtering because
     * replaceUnknown() reads it.
     */
    static Set<String> frameworkAttrs;
    /**
     * The jar whose android.R$attr publicAttrId() reflects on; main() sets it from the fourth
     * argument.
     */
    static Path androidAll;
    /** android: attrs used by library res that API 29 lacks but android-all (API 35) has, e.g. lStar */
    static Set<String> newerAttrs = new TreeSet<>();

    /**
     * a[0] is the target dir, a[1] the app package, a[2] the extra packages joined by ':', and
     * a[3] the android-all jar; the working directory is taken as the module root that holds
     * src/main.
     */
    public static void main(String[] a) throws Exception {
        Path target = Paths.get(a[0]), base = Paths.get(System.getProperty("user.dir"));
        String pkg = a[1], extra = a[2];
        androidAll = Paths.get(a[3]);
        Path out = target.resolve("android");
        Files.createDirectories(out);
        frameworkAttrs = frameworkAttrs(out.resolve("framework-attrs.txt"));
        // Seeded from the previous run because filter() only runs on AARs that were just unpacked;
        // without the seed, a rebuild caused only by an app-res change would build the framework
        // extension from an empty set.
        newerAttrs.addAll(readLines(out.resolve("newer-attrs.txt")));
        // Only main AARs feed aapt, so only their result decides whether the APK must be rebuilt.
        boolean changed = unpack(target.resolve("aar/main"), target.resolve("classes"), true);
        // Test AARs add classes only, so the return value is ignored.
        unpack(target.resolve("aar/test"), target.resolve("test-classes"), false);

        Path gen = target.resolve("generated-sources/r"), apk = out.resolve("resources.ap_");
        // Deleting the APK makes the up-to-date check below fail, which forces aapt to run.
        if (changed) Files.deleteIfExists(apk);
        Path appRes = base.resolve("src/main/res"), manifest = base.resolve("src/main/AndroidManifest.xml");
        // 0 when there is no assets directory, so only res and the manifest count then.
        long assetsTime = Files.isDirectory(base.resolve("src/main/assets")) ? newest(base.resolve("src/main/assets")) : 0;
        // aapt is skipped only when nothing was unpacked, both outputs exist, and app res, assets
        // and manifest are all strictly older than the APK; an equal timestamp triggers a rebuild.
        if (!changed && Files.exists(apk) && Files.exists(gen) && Math.max(newest(appRes), assetsTime) < Files.getLastModifiedTime(apk).toMillis()
                && Files.getLastModifiedTime(manifest).toMillis() < Files.getLastModifiedTime(apk).toMillis()) {
            System.out.println("aapt: up to date");
            return;
        }
        // Written before aapt runs so the next run's seed includes this run's additions; the
        // TreeSet keeps the file sorted.
        Files.write(out.resolve("newer-attrs.txt"), new TreeSet<>(newerAttrs));
        // Rebuilt every time aapt runs, from the current newerAttrs, and passed as a second -I
        // after framework-res.
        Path fwext = frameworkExtension(out);
        // -m writes each R.java into package directories under the -J directory.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "--no-version-vectors", "-M", manifest.toString(), "-I", FRAMEWORK,
                "-I", fwext.toString(), "-S", appRes.toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        // Example: an empty third argument splits to [""], and that empty entry is removed again
        // below.
        TreeSet<String> pkgs = new TreeSet<>(Arrays.asList(extra.split(":")));
        try (Stream<Path> s = Files.list(target.resolve("aar/main"))) {
            // Sorted so the -S order, and therefore aapt's input, is the same on every run.
            for (Path d : s.filter(Files::isDirectory).sorted().collect(Collectors.toList())) {
                Path res = d.resolve("filtered-res");
                // newest() is 0 for a directory without files, so an AAR whose res was dropped
                // entirely adds no -S.
                if (Files.isDirectory(res) && newest(res) > 0) cmd.addAll(List.of("-S", res.toString()));
                Path rtxt = d.resolve("R.txt");
                // Only libraries shipping a non-empty R.txt get an R class; a manifest without
                // package="..." yields "", which is removed below.
                if (Files.exists(rtxt) && Files.size(rtxt) > 0) pkgs.add(manifestPackage(d.resolve("AndroidManifest.xml")));
            }
        }
        // The app package is never also passed as an extra package.
        pkgs.remove(pkg);
        pkgs.remove("");
        // Cleared first so R files of packages no longer listed do not remain among the generated
        // sources.
        deleteTree(gen);
        Files.createDirectories(gen);
        cmd.addAll(List.of("--extra-packages", String.join(":", pkgs), "-J", gen.toString(),
                "-F", apk.toString(), "-0", "arsc", "--min-sdk-version", "24", "--target-sdk-version", "34"));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero aapt exit aborts the build; aapt's own messages have already gone to the
        // build log through inheritIO.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        System.out.println("aapt: R for " + pkg + " + " + pkgs.size() + " packages");
    }

    /** Unzips changed AARs; returns true when something was unpacked. */
    static boolean unpack(Path aarDir, Path classes, boolean withRes) throws IOException {
        // Without the directory no AARs of that kind were copied, so there is nothing to do.
        if (!Files.isDirectory(aarDir)) return false;
        Path stamp = classes.resolve(".aar-classes.stamp");
        // -1 when there is no stamp, which forces unpacking below.
        long since = Files.exists(stamp) ? Files.getLastModifiedTime(stamp).toMillis() : -1;
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        // Example: with the stamp at time T and every AAR modified before T, nothing happens; if
        // one AAR is at T or later, every AAR is unpacked again. With a stamp and no AARs at all,
        // allMatch is true and this returns false.
        if (since >= 0 && aars.stream().allMatch(f -> f.toFile().lastModified() < since)) return false;
        Files.createDirectories(classes);
        for (Path aar : aars) {
            // Example: aar/main/core-1.0.aar unpacks into aar/main/core-1.0/.
            Path dir = aarDir.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            // Cleared first so files a newer AAR no longer has, and the old filtered-res, do not
            // survive; Files.copy below would also fail on existing targets.
            deleteTree(dir);
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Jars are merged into one class tree; entries from later AARs in sorted order
                    // overwrite same-named earlier ones.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        String owner = aar.getFileName().toString().replaceAll("\\.aar$", "");
                        try (InputStream in = z.getInputStream(e)) { extractJar(in, classes, owner); }
                    } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                        Path f = dir.resolve(n);
                        Files.createDirectories(f.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, f); }
                    }
                }
            }
            // Only main AARs are filtered, because only they feed aapt.
            if (withRes && Files.isDirectory(dir.resolve("res"))) filter(dir.resolve("res"), dir.resolve("filtered-res"));
        }
        // The stamp is written only after every AAR succeeded, so a failure part-way leaves the
        // old stamp or none, and the next run unpacks again.
        Files.write(stamp, new byte[0]);
        return true;
    }

    static void extractJar(InputStream jar, Path classes, String owner) throws IOException {
        // The entry stream belongs to unpack(), which closes it.
        ZipInputStream z = new ZipInputStream(jar);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // module-info.class is skipped at any depth, so the merged tree gets no module
            // descriptor.
            if (e.isDirectory() || n.endsWith("module-info.class")) continue;
            // Kotlin finds top-level functions through META-INF/*.kotlin_module; the file name does not
            // matter, so prefix it with the AAR name to keep same-named modules apart
            if (n.startsWith("META-INF/") && n.endsWith(".kotlin_module") && n.indexOf('/', 9) < 0) n = "META-INF/" + owner + "__" + n.substring(9);
            else if (n.startsWith("META-INF/")) continue;
            Path f = classes.resolve(n);
            Files.createDirectories(f.getParent());
            // REPLACE_EXISTING means a class present in several jars ends up as the copy extracted
            // last.
            Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Matches only a trailing API qualifier: "values-v31" gives 31 and is dropped,
     * "values-night-v23" gives 23 and is kept, and plain "values" does not match and is kept.
     */
    static final Pattern QUALIFIER_API = Pattern.compile("-v(\\d+)$");
    /**
     * Captures the name and body of a one-line macro with no nested tags, plus any trailing
     * whitespace, so that removing it leaves no blank lines.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");

    /**
     * AAPT2-era library resources that aapt v1 (API 29 framework) rejects, and what is done:
     *  - res dirs for API > 29 (values-v31, color-v31 ...): dropped;
     *  - {@code <id name=x/>}: rewritten to {@code <item type="id" name=x/>};
     *  - {@code <macro>} (material): definitions dropped, every {@code @macro/x} replaced by its value;
     *  - {@code <attr name="android:x" format=.../>} in declare-styleable: format removed (v1 reads it as a redefinition);
     *  - android: attributes API 29 does not have: kept when android-all (API 35) has them as public attrs
     *    (android:lStar ...; aapt then gets a small extra include package declaring them, see
     *    frameworkExtension()), otherwise removed;
     *  - {@code <dimen>30%</dimen>}: rewritten to {@code <item type="dimen" format="fraction">};
     *  - "@id/x" in layouts etc.: rewritten to "@+id/x" (v1 rejects forward references).
     */
    static void filter(Path res, Path outRes) throws IOException {
        List<Path> files;
        // All files are collected first because macros from every values directory must be known
        // before any file is rewritten.
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        for (Path f : files) {
            // Macros are also read from values directories that are dropped later for their API
            // level, so references elsewhere still resolve.
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            Matcher q = QUALIFIER_API.matcher(dir);
            // Example: values-v31/values.xml never reaches filtered-res.
            if (q.find() && Integer.parseInt(q.group(1)) > MAX_API) continue;
            Path o = outRes.resolve(res.relativize(f).toString());
            Files.createDirectories(o.getParent());
            // Non-XML files such as PNGs are copied unchanged.
            if (!f.toString().endsWith(".xml")) { Files.copy(f, o); continue; }
            String s = Files.readString(f);
            if (dir.startsWith("values")) {
                // Definitions are removed here; references to them are replaced further down.
                s = MACRO.matcher(s).replaceAll("");
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // Example: <dimen name="w">30%</dimen> becomes <item name="w" type="dimen"
                // format="fraction">30%</item>; "50%p" is handled the same way, and "16dp" does
                // not match.
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%p?)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                // Strips format from android: attrs whether it comes before name (this line) or
                // after it (next line); each order needs its own pattern.
                s = s.replaceAll("(<attr) format=\"[^\"]*\" (name=\"android:)", "$1 $2");
                s = s.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1");
                // Whole <attr> or <item> elements naming an unknown android: attribute are removed
                // together with their trailing whitespace; DOTALL lets the body span lines.
                s = replaceUnknown(s, Pattern.compile("<attr name=\"android:(\\w+)\"[^>]*?(/>|>.*?</attr>)\\s*", Pattern.DOTALL));
                s = replaceUnknown(s, Pattern.compile("<item name=\"android:(\\w+)\"[^>]*?(/>|>.*?</item>)\\s*", Pattern.DOTALL));
            } else {
                // In layouts, drawables and other XML, only the single android:x="..." attribute
                // and its leading whitespace are removed, and the element stays.
                s = replaceUnknown(s, Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\""));
                // Example: android:id="@id/title" becomes "@+id/title"; only matches directly
                // after a quote are touched.
                s = s.replace("\"@id/", "\"@+id/"); // v1 rejects forward references to ids declared later in the file
            }
            // Runs on every XML file, values or not; an unknown macro name stays as the literal
            // @macro/... text.
            if (!macros.isEmpty()) {
                Matcher m = Pattern.compile("@macro/(\\w+)").matcher(s);
                StringBuilder b = new StringBuilder();
                while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(b);
                s = b.toString();
            }
            Files.writeString(o, s);
        }
    }

    /**
     * Rebuilds s so that each match of p is either kept verbatim or deleted; group 1 of p must be
     * the attribute name without the android: prefix, and quoteReplacement keeps any $ or
     * backslash in kept text literal.
     */
    static String replaceUnknown(String s, Pattern p) {
        Matcher m = p.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            String name = m.group(1);
            // The framework set is checked first, so reflection is used only for names it lacks.
            boolean keep = frameworkAttrs.contains(name) || publicAttrId(name) != null;
            // Example: lStar is absent from the API 29 dump but android-all has it, so it is kept
            // and recorded for frameworkExtension(); a name that neither knows is removed.
            if (keep && !frameworkAttrs.contains(name)) newerAttrs.add(name);
            m.appendReplacement(b, keep ? Matcher.quoteReplacement(m.group()) : "");
        }
        m.appendTail(b);
        return b.toString();
    }

    static Set<String> frameworkAttrs(Path cache) throws Exception {
        if (!Files.exists(cache)) {
            // The dump runs only when the cache file is missing; the cache is reused even if
            // ANDROID_FRAMEWORK_RES later points elsewhere, so it must be deleted to re-read a
            // framework.
            Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
            // stderr is merged, and the whole output is read before waitFor(), so a full pipe
            // cannot stall aapt.
            String dump = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) throw new IllegalStateException("aapt dump failed: is aapt installed?");
            // Takes the names from lines of the form "spec resource 0x... android:attr/name".
            Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\w+)").matcher(dump);
            TreeSet<String> names = new TreeSet<>();
            while (m.find()) names.add(m.group(1));
            Files.write(cache, names);
        }
        return new HashSet<>(Files.readAllLines(cache));
    }

    /**
     * Created on the first lookup and reused for the rest of the run.
     */
    static URLClassLoader androidAllLoader;
    /** The public id of android.R.attr.name in android-all (the SDK Robolectric runs), or null. */
    static Integer publicAttrId(String name) {
        try {
            // With a null parent, classes resolve from the android-all jar and the bootstrap
            // loader, not from this program's class path.
            if (androidAllLoader == null) androidAllLoader = new URLClassLoader(new URL[] {androidAll.toUri().toURL()}, null);
            // Loads android.R$attr without running its initializer; getField sees only public
            // fields, so a missing or hidden attr throws and yields null.
            return Class.forName("android.R$attr", false, androidAllLoader).getField(name).getInt(null);
        } catch (ReflectiveOperationException | IOException e) {
            return null;
        }
    }

    /**
     * A second include package for aapt: package "android" (id 0x01) that declares the newer attrs
     * with their real public ids, so library styleables keep fields like ColorStateListItem_android_lStar.
     */
    static Path frameworkExtension(Path out) throws Exception {
        // Rebuilt from scratch on each call, so attrs no longer in newerAttrs disappear.
        Path dir = out.resolve("framework-ext"), apk = out.resolve("framework-ext.apk");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        StringBuilder attrs = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
        for (String n : newerAttrs) {
            // The broad format accepts any kind of value a library assigns to the attr.
            attrs.append("  <attr name=\"").append(n).append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n");
            // %08x pads to eight hex digits, so an id of 0x12345 is written as 0x00012345; with an
            // empty newerAttrs both files hold only an empty resources element.
            pub.append("  <public type=\"attr\" name=\"").append(n).append(String.format("\" id=\"0x%08x\"/>\n", publicAttrId(n)));
        }
        Files.writeString(dir.resolve("res/values/attrs.xml"), attrs + "</resources>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), pub + "</resources>\n");
        Process p = new ProcessBuilder("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt (framework extension) failed");
        return apk;
    }

    static List<String> readLines(Path f) throws IOException {
        // A missing file reads as an empty list, as on the first run.
        return Files.exists(f) ? Files.readAllLines(f) : List.of();
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="..." in the file, or "" when there is none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : "";
    }

    static long newest(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // The latest modification time of any regular file below dir, or 0 when there is none;
            // the times of directories are ignored.
            return s.filter(Files::isRegularFile).mapToLong(f -> f.toFile().lastModified()).max().orElse(0);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order puts children before their parents (a/b/c, then a/b, then a), so
            // each directory is empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
