/*
 * main runs the whole step in a fixed order. It reads its --key=value options into opts and sorts
 * SUPPORT_MAP. Then, for the main scope and then the test scope, it unpacks each AAR and copies
 * its jars' entries into that scope's class directory; for main only, it also collects the
 * manifest package and any non-empty res folder. runAapt uses those collected values, so it runs
 * only after both scopes are done, and the properties file is written last. opts and the sorted
 * SUPPORT_MAP are static state that every helper shares: unzip and mapSupport both depend on the
 * longest-prefix-first order that main sets up before any AAR is read.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources): unpacks the AARs that maven-dependency-plugin copied to
 * target/aar/{main,test}, puts their classes on the class path (target/classes, target/test-classes), rewrites the
 * support-library names of non-androidx AARs to AndroidX, runs Debian's aapt to make R.java (app and libraries) and the
 * resource APK, and writes Robolectric's test_config.properties.
 */
public class Prepare {
    /**
     * Each row maps an old internal-name prefix to its AndroidX prefix, and the rest of the name
     * is kept, so a row can cover one class or a whole package. Source order does not matter,
     * because main sorts the rows longest prefix first. That way
     * "android/support/v7/widget/RecyclerView" wins over "android/support/v7/widget/" and goes to
     * androidx/recyclerview rather than androidx/appcompat. A name that no row matches is left as
     * it is.
     */
    static final String[][] SUPPORT_MAP = {
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/StaggeredGridLayoutManager", "androidx/recyclerview/widget/StaggeredGridLayoutManager"},
        {"android/support/v7/widget/DefaultItemAnimator", "androidx/recyclerview/widget/DefaultItemAnimator"},
        {"android/support/v7/widget/SimpleItemAnimator", "androidx/recyclerview/widget/SimpleItemAnimator"},
        {"android/support/v7/widget/OrientationHelper", "androidx/recyclerview/widget/OrientationHelper"},
        {"android/support/v7/widget/LinearSmoothScroller", "androidx/recyclerview/widget/LinearSmoothScroller"},
        {"android/support/v7/widget/helper/", "androidx/recyclerview/widget/"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},
        {"android/support/v7/app/", "androidx/appcompat/app/"},
        {"android/support/v7/view/", "androidx/appcompat/view/"},
        {"android/support/v7/content/res/", "androidx/appcompat/content/res/"},
        {"android/support/v7/graphics/drawable/", "androidx/appcompat/graphics/drawable/"},
        {"android/support/v7/appcompat/", "androidx/appcompat/"},
        {"android/support/v7/recyclerview/", "androidx/recyclerview/"},
        {"android/support/v4/util/Pair", "androidx/core/util/Pair"},
        {"android/support/v4/util/ObjectsCompat", "androidx/core/util/ObjectsCompat"},
        {"android/support/v4/util/Preconditions", "androidx/core/util/Preconditions"},
        {"android/support/v4/util/", "androidx/collection/"},
        {"android/support/v4/content/LocalBroadcastManager", "androidx/localbroadcastmanager/content/LocalBroadcastManager"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/graphics/", "androidx/core/graphics/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"},
        {"android/support/v4/view/animation/PathInterpolatorCompat", "androidx/core/view/animation/PathInterpolatorCompat"},
        {"android/support/v4/view/animation/", "androidx/interpolator/view/animation/"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/SwipeRefreshLayout", "androidx/swiperefreshlayout/widget/SwipeRefreshLayout"},
        {"android/support/v4/widget/CircularProgressDrawable", "androidx/swiperefreshlayout/widget/CircularProgressDrawable"},
        {"android/support/v4/widget/DrawerLayout", "androidx/drawerlayout/widget/DrawerLayout"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/app/DialogFragment", "androidx/fragment/app/DialogFragment"},
        {"android/support/v4/app/", "androidx/core/app/"},
        {"android/support/v4/os/", "androidx/core/os/"},
        {"android/support/v4/text/", "androidx/core/text/"},
        {"android/support/v4/math/", "androidx/core/math/"},
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/compat/", "androidx/core/"},
        {"android/support/graphics/drawable/", "androidx/vectordrawable/graphics/drawable/"},
    };

    /**
     * Each key is the text between the first two characters and the first '='. For example,
     * "--target=/p/target" gives the key "target" and the value "/p/target". The keys read are
     * target, manifest, framework, res, assets and package, and a key that was never passed reads
     * as null.
     */
    static Map<String, String> opts = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            // An argument without '=' gives -1 here, so substring throws and the build stops. A
            // value may itself contain '=', since only the first one splits the argument.
            int i = a.indexOf('=');
            opts.put(a.substring(2, i), a.substring(i + 1));
        }
        // This must run before any unzip or jetifyClass call, because both take the first matching
        // row, which after this sort is the longest prefix. The sort reorders the shared static
        // array in place.
        Arrays.sort(SUPPORT_MAP, (a, b) -> b[0].length() - a[0].length());
        Path target = Paths.get(opts.get("target"));
        Path unpacked = target.resolve("aar/unpacked");
        List<String> resDirs = new ArrayList<>();
        // The TreeSet keeps library packages sorted and drops duplicates, so --extra-packages gets
        // each package once, in a stable order.
        Set<String> packages = new TreeSet<>();
        for (String scope : new String[]{"main", "test"}) {
            Path dir = target.resolve("aar/" + scope);
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            // The class directory is created even when the scope has no AAR folder, which the
            // continue below then skips.
            Files.createDirectories(classes);
            if (!Files.isDirectory(dir)) continue;
            List<Path> aars;
            try (Stream<Path> s = Files.list(dir)) {
                // Sorting by path makes runs repeatable. When two AARs hold the same class path,
                // the later one in this order overwrites the earlier, since Files.write truncates
                // the existing file.
                aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
            }
            for (Path aar : aars) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                // AARs whose file name starts with "androidx." are copied unchanged; every other
                // AAR has its support names rewritten in res XML and class files.
                boolean jetify = !name.startsWith("androidx.");
                Path out = unpacked.resolve(name);
                unzip(aar, out, jetify);
                // jarsOf lists classes.jar before the libs jars, so a libs entry overwrites a
                // classes.jar entry with the same path.
                for (Path jar : jarsOf(out)) extractClasses(jar, classes, jetify);
                Path res = out.resolve("res");
                // Only main-scope AARs feed aapt; test AARs add classes but no resources and no R
                // package.
                if (scope.equals("main")) {
                    Path manifest = out.resolve("AndroidManifest.xml");
                    if (Files.exists(manifest)) {
                        // This takes the first package attribute found anywhere in the manifest
                        // text; a manifest without one adds nothing.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(manifest));
                        if (m.find()) packages.add(m.group(1));
                    }
                    // A res folder that holds only empty subdirectories is left out of aapt's -S
                    // list.
                    if (Files.isDirectory(res) && hasFiles(res)) resDirs.add(res.toString());
                }
            }
        }
        runAapt(target, resDirs, packages);
        // The file goes on the test class path under com/android/tools. Its paths are absolute, so
        // they do not depend on the working directory the tests run in. The resource APK path is
        // the same one runAapt passes to -F.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.write(cfg, ("android_merged_manifest=" + Paths.get(opts.get("manifest")).toAbsolutePath() + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=" + opts.get("package") + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Walks the tree and stops at the first regular file found at any depth; a tree of folders
     * only gives false.
     */
    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    /**
     * Returns classes.jar first, then each .jar directly inside libs in name order. An AAR with
     * neither gives an empty list and adds no classes.
     */
    static List<Path> jarsOf(Path out) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
        Path libs = out.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> s = Files.list(libs)) {
                s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        return jars;
    }

    /**
     * Writes every file entry of the AAR under out, overwriting files from earlier runs, and
     * creates each file's parent folders as needed.
     */
    static void unzip(Path zip, Path out, boolean jetify) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                Path p = out.resolve(e.getName()).normalize();
                // An entry whose normalized path falls outside out, such as "../x.xml", is skipped
                // rather than written.
                if (!p.startsWith(out)) continue;
                Files.createDirectories(p.getParent());
                byte[] b = in.readAllBytes();
                if (jetify && e.getName().startsWith("res/") && e.getName().endsWith(".xml")) {
                    String s = new String(b, StandardCharsets.UTF_8);
                    for (String[] m : SUPPORT_MAP) {
                        s = s.replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
                    }
                    b = s.getBytes(StandardCharsets.UTF_8);
                }
                Files.write(p, b);
            }
        }
    }

    /**
     * Merges all of a jar's entries, except directories and META-INF, into one class tree. Only
     * .class files are rewritten; other resources keep their bytes.
     */
    static void extractClasses(Path jar, Path classes, boolean jetify) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.startsWith("META-INF/")) continue;
                Path p = classes.resolve(n).normalize();
                Files.createDirectories(p.getParent());
                byte[] b = in.readAllBytes();
                if (jetify && n.endsWith(".class")) b = jetifyClass(b);
                Files.write(p, b);
            }
        }
    }

    /** Rewrites android/support/... internal names in a class file's CONSTANT_Utf8 entries. */
    static byte[] jetifyClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bos);
        // Copies the magic number and the minor and major versions as they are. The constant pool
        // count also stays the same, since entries are only rewritten, never added or removed.
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Constant pool indexes start at 1, so count - 1 slots are read.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    String s = in.readUTF();
                    // readUTF and writeUTF use the same two-byte length and modified UTF-8 as
                    // class file Utf8 entries, so the length is recomputed when mapSupport changes
                    // the size. This covers class names, descriptors such as
                    // "Landroid/support/v4/app/Fragment;", and string literals alike.
                    out.writeUTF(s.contains("android/support/") ? mapSupport(s) : s);
                    break;
                // These are Integer, Float, Fieldref, Methodref, InterfaceMethodref, NameAndType,
                // Dynamic and InvokeDynamic, each four bytes long.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    // Long and Double take two pool slots, so the index skips the unused one;
                    // without this step, every later entry would be misread.
                    i++;
                    break;
                // These are Class, String, MethodType, Module and Package, each one two-byte
                // index.
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                // MethodHandle is a one-byte kind followed by a two-byte index.
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    // After an unknown tag the rest of the pool cannot be parsed, so the whole
                    // build stops here instead of writing a broken class.
                    throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to entries by index, and no index has changed, so it is
        // copied byte for byte.
        out.write(in.readAllBytes());
        out.flush();
        return bos.toByteArray();
    }

    /**
     * Copies the text between occurrences of "android/support/" and replaces each occurrence using
     * the first SUPPORT_MAP row it starts with. For example,
     * "(Landroid/support/v4/app/Fragment;)V" finds the prefix at 2. The sort puts the
     * "android/support/v4/app/Fragment" row ahead of "android/support/v4/app/", so that row
     * matches, scanning resumes at 33, and the result is "(Landroidx/fragment/app/Fragment;)V".
     */
    static String mapSupport(String s) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (true) {
            int j = s.indexOf("android/support/", i);
            if (j < 0) break;
            sb.append(s, i, j);
            String rest = s.substring(j);
            String[] hit = null;
            for (String[] m : SUPPORT_MAP) {
                if (rest.startsWith(m[0])) { hit = m; break; }
            }
            // An unmapped name is reported and kept. Scanning resumes past the prefix, so i always
            // grows and the loop ends.
            if (hit == null) {
                System.err.println("Prepare: no AndroidX name for " + rest);
                sb.append("android/support/");
                i = j + "android/support/".length();
            } else {
                sb.append(hit[1]);
                i = j + hit[0].length();
            }
        }
        return sb.append(s.substring(i)).toString();
    }

    /**
     * Builds one aapt package call that forces overwrite (-f), writes R.java under
     * generated-sources/r in package folders (-J with -m), and writes the resource APK (-F).
     */
    static void runAapt(Path target, List<String> resDirs, Set<String> packages) throws Exception {
        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", opts.get("manifest"), "-I", opts.get("framework"), "-J", r.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", opts.get("res")));
        // The app's res is given first and each library res after it. aapt takes the first match
        // from left to right, so the app's resources override library ones, and --auto-add-overlay
        // lets the later folders add resources the app lacks.
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        // The assets folder is passed only if it exists.
        if (Files.isDirectory(Paths.get(opts.get("assets")))) { cmd.add("-A"); cmd.add(opts.get("assets")); }
        // The app package already gets its R.java from the manifest, so it is dropped here to
        // avoid listing it twice. This changes the caller's set.
        packages.remove(opts.get("package"));
        // Each library package gets its own R.java with the same resource ids, joined by colons as
        // aapt expects.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        // inheritIO sends aapt's output to this process's console. A non-zero exit throws with the
        // full command line, which stops the build step.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }
}
