// Build helper, run by exec-maven-plugin as a single-file Java program.
//   unpack <aarsDir> <outDir> <classesDir>: unzips each AAR, fixes its res/ for aapt v1, copies its classes.
//   aapt <aarRoot> <manifest> <resDir> <frameworkRes> <genDir> <apkOut> <aaptBin>: compiles the app's and the AARs' resources.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
    public static void main(String[] args) throws Exception {
        // Any other first argument runs aapt, which reads its parameters from index 1.
        if (args[0].equals("unpack")) unpack(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
        else aapt(args);
    }

    static void unpack(Path aars, Path out, Path classes) throws IOException {
        Files.createDirectories(classes);
        try (Stream<Path> s = Files.list(aars)) {
            // Sorted order matters: all AARs' jars unpack into one classes directory with
            // REPLACE_EXISTING, so a class found in two AARs keeps the copy from the AAR sorted
            // last.
            for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = out.resolve(name);
                unzip(Files.newInputStream(aar), dir);
                fixRes(dir.resolve("res"));
                List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
                if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> l = Files.list(dir.resolve("libs"))) { l.forEach(jars::add); }
                for (Path jar : jars) if (Files.isRegularFile(jar)) unzip(Files.newInputStream(jar), classes);
            }
        }
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Entries that resolve outside dir, directory entries and all META-INF/ entries
                // are skipped; parent folders are created for each file.
                Path target = dir.resolve(e.getName()).normalize();
                if (!target.startsWith(dir) || e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Files.createDirectories(target.getParent());
                // Files.copy stops at the end of the current entry and leaves the stream open for
                // getNextEntry.
                Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]*)\"\\s*/>");
    /**
     * For "public static final int ColorStateListItem_lStar = 4;" the groups are the prefix,
     * "ColorStateListItem" and " = 4;". A bare lStar field or a hex value does not match.
     */
    static final Pattern LSTAR = Pattern.compile("( *public static (?:final )?int )(\\w+)_lStar(\\s*=\\s*\\d+;)");
    /**
     * For <attr name="android:textColor" format="color"/>, group 1 is name="android:textColor"
     * format="color"/, with the closing slash included.
     */
    static final Pattern FRAMEWORK_ATTR = Pattern.compile("<attr\\s+([^>]*name=\"android:[^\"]*\"[^>]*)>");

    /**
     * aapt v1 reads neither &lt;id/&gt; in values, a format on a framework attr, nor a forward @id reference;
     * API 29's framework-res has no android:lStar (androidx.core 1.9), whose R field then aliases core's own lStar.
     */
    static void fixRes(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(f, StandardCharsets.UTF_8), fixed;
                // Values folders include qualified ones such as values-v21; all other XML only
                // gets the @id rewrite.
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    fixed = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    Matcher m = FRAMEWORK_ATTR.matcher(fixed);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement("<attr " + m.group(1).replaceAll("\\s*format=\"[^\"]*\"", "") + ">"));
                    // An lStar attr whose only other attribute was format now reads exactly <attr
                    // name="android:lStar"/> and is deleted.
                    fixed = m.appendTail(sb).toString().replace("<attr name=\"android:lStar\"/>", "");
                } else {
                    // Only a quote directly before @id/ matches, so "@android:id/" and "@+id/"
                    // values stay as they are.
                    fixed = text.replace("\"@id/", "\"@+id/");
                }
                if (!fixed.equals(text)) Files.writeString(f, fixed, StandardCharsets.UTF_8);
            }
        }
    }

    static void aapt(String[] a) throws Exception {
        Path aarRoot = Path.of(a[1]);
        Path gen = Path.of(a[5]);
        Files.createDirectories(gen);
        // toAbsolutePath gives a bare name like app.apk a parent directory instead of null.
        Files.createDirectories(Path.of(a[6]).toAbsolutePath().getParent());
        // The app's res is the first -S, and aapt lets earlier -S directories take precedence over
        // the AAR folders appended below.
        List<String> cmd = new ArrayList<>(List.of(a[7], "package", "-f", "-m", "--auto-add-overlay",
                "-M", a[2], "-I", a[4], "-S", a[3]));
        String appPackage = packageOf(Path.of(a[2]));
        // Sorted and free of duplicates, so the colon-joined list is stable.
        Set<String> extra = new TreeSet<>();
        try (Stream<Path> s = Files.list(aarRoot)) {
            for (Path dir : s.sorted().collect(Collectors.toList())) {
                Path res = dir.resolve("res");
                if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) { cmd.add("-S"); cmd.add(res.toString()); }
                Path rtxt = dir.resolve("R.txt");
                // Only AARs with a non-empty R.txt get an R class for their manifest package.
                if (Files.isRegularFile(rtxt) && Files.size(rtxt) > 0) extra.add(packageOf(dir.resolve("AndroidManifest.xml")));
            }
        }
        // The app package already gets its R class through the manifest.
        extra.remove(appPackage);
        cmd.addAll(List.of("-J", gen.toString(), "-F", a[6]));
        if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        // A nonzero exit leaves main as this exception and fails the build step.
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path r : s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
                String text = Files.readString(r, StandardCharsets.UTF_8);
                // ColorStateListItem_lStar = 4 gains a next line, ColorStateListItem_android_lStar
                // = 4. A file that already contains _android_lStar is skipped, so reruns add no
                // duplicates.
                if (!text.contains("_android_lStar")) Files.writeString(r, LSTAR.matcher(text).replaceAll("$0\n$1$2_android_lStar$3"), StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Returns the first package="..." in the raw text, or an empty string if there is none.
     */
    static String packageOf(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest, StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : "";
    }
}
