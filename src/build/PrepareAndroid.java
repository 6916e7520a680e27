import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper, run by exec-maven-plugin in generate-sources with the JDK's single-file
 * source launcher ({@code java PrepareAndroid.java key=value ...}); needs only the JDK and aapt.
 *
 * 1. Unzips every .aar listed in aarsMain / aarsTest (files written by dependency:build-classpath)
 *    to work/aar/NN-name/ and expands its classes.jar and libs/*.jar into classes (main aars)
 *    or testClasses (test-only aars, e.g. androidx.test:monitor that robolectric needs).
 * 2. Runs aapt (v1) over res + every aar's res/ (first -S wins: app first, then the aars sorted
 *    by R.txt size, i.e. a library before the libraries it depends on), with assets + aar assets,
 *    writing R.java for the app package and, via --extra-packages, for each aar that has res/
 *    and for the stand-ins' packages (stubRes, stubPackages),
 *    plus the binary resources apk work/resources.ap_ (manifest, resources.arsc, res/, assets/).
 * 3. Writes testClasses/com/android/tools/test_config.properties for Robolectric.
 */
public class PrepareAndroid {
  /** jar entries not copied into the class directories (manifest, signatures) */
  static final Pattern JAR_META = Pattern.compile("META-INF/(MANIFEST\\.MF|[^/]+\\.(SF|RSA|DSA|EC))");
  /**
   * Takes the first package attribute inside a manifest start tag. The attribute may sit on a
   * later line than the tag name, because [^>] also matches line breaks.
   */
  static final Pattern PACKAGE = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

  public static void main(String[] argv) throws Exception {
    // Each argument is split at its first '=', so values may themselves contain '='. A repeated
    // key keeps its last value, and an argument without '=' makes substring throw before anything
    // runs.
    Map<String, String> a = new HashMap<>();
    for (String s : argv) {
      int i = s.indexOf('=');
      a.put(s.substring(0, i), s.substring(i + 1));
    }
    Path work = Paths.get(a.get("work"));
    Path classes = Paths.get(a.get("classes"));
    Path testClasses = Paths.get(a.get("testClasses"));
    Path manifest = Paths.get(a.get("manifest")).toAbsolutePath();
    Path res = Paths.get(a.get("res"));
    Path assets = Paths.get(a.get("assets"));
    Path gen = Paths.get(a.get("gen"));
    Path apk = work.resolve("resources.ap_").toAbsolutePath();

    // Earlier extractions and generated sources are removed, so aars or packages dropped from the
    // lists leave nothing behind. The class directories are not cleared.
    deleteTree(work.resolve("aar"));
    deleteTree(gen);
    Files.createDirectories(gen);

    List<Path> resDirs = new ArrayList<>();
    Map<Path, Long> symbolCount = new HashMap<>();
    List<String> assetArgs = new ArrayList<>();
    Set<String> extraPackages = new LinkedHashSet<>();
    // One counter serves both lists, so directory names stay unique even when two aars share a
    // file name. For example, with three main aars the first test aar goes to 03-name.
    int n = 0;
    for (String kind : new String[] {"aarsMain", "aarsTest"}) {
      boolean main = kind.equals("aarsMain");
      Path into = main ? classes : testClasses;
      for (Path aar : readPathList(Paths.get(a.get(kind)))) {
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = work.resolve("aar").resolve(String.format("%02d-%s", n++, name));
        unzip(aar, dir, null);
        Path jar = dir.resolve("classes.jar");
        // Entries overwrite what earlier aars wrote, so for a class present in several jars the
        // last aar listed wins.
        if (Files.exists(jar)) unzip(jar, into, JAR_META);
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
          try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
            for (Path l : ds) unzip(l, into, JAR_META);
          }
        }
        // Test-only aars contribute classes only: no resources, assets or R packages.
        if (!main) continue;
        Path aarRes = dir.resolve("res");
        if (isNonEmptyDir(aarRes)) {
          resDirs.add(aarRes);
          Path rTxt = dir.resolve("R.txt");
          // An aar without R.txt counts as zero symbols, so it sorts after every aar that has one.
          symbolCount.put(aarRes, Files.exists(rTxt) ? (long) Files.readAllLines(rTxt).size() : 0L);
          extraPackages.add(packageOf(dir.resolve("AndroidManifest.xml")));
        }
        Path aarAssets = dir.resolve("assets");
        if (isNonEmptyDir(aarAssets)) {
          assetArgs.add("-A");
          assetArgs.add(aarAssets.toString());
        }
      }
    }
    // An aar's R.txt lists its own symbols plus those of its dependencies, so sorting by size puts
    // design before appcompat before support-compat (stable sort keeps Maven order for ties).
    resDirs.sort(Comparator.comparing((Path d) -> symbolCount.get(d)).reversed());
    String appPackage = packageOf(manifest);
    // The app's R already comes from -M, so its package is kept out of --extra-packages.
    extraPackages.remove(appPackage);

    // The aapt path defaults to aapt on the PATH. --auto-add-overlay lets later -S directories add
    // resources the earlier ones lack, instead of only overriding them.
    List<String> cmd = new ArrayList<>(List.of(
        a.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(),
        "-I", a.get("framework"),
        "-J", gen.toString(),
        "-F", apk.toString()));
    if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
    // the stand-ins' resources (stubs/res) come right after the app's, with R for their packages
    Path stubRes = Paths.get(a.getOrDefault("stubRes", ""));
    if (a.containsKey("stubRes") && Files.isDirectory(stubRes)) { cmd.add("-S"); cmd.add(stubRes.toString()); }
    // The value is colon-separated. The set drops packages already listed and keeps the rest in
    // insertion order.
    if (a.containsKey("stubPackages")) extraPackages.addAll(Arrays.asList(a.get("stubPackages").split(":")));
    for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    cmd.addAll(assetArgs);
    if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
    if (!Files.isRegularFile(Paths.get(a.get("framework")))) {
      throw new IllegalStateException(a.get("framework") + " missing: apt-get install -y android-framework-res");
    }
    System.out.println("[PrepareAndroid] " + String.join(" ", cmd));
    Process p;
    try {
      // inheritIO sends aapt's output and errors straight to the build log.
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      throw new IllegalStateException("cannot run aapt: apt-get install -y aapt android-framework-res", e);
    }
    int rc = p.waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);

    // Robolectric 4.18.1 (DefaultManifestFactory) reads only these three keys; the apk is the one
    // that matters (binary resources, binary manifest, assets/). android_merged_assets and
    // android_merged_resources are no longer read.
    Properties props = new Properties();
    props.setProperty("android_resource_apk", apk.toString());
    props.setProperty("android_merged_manifest", manifest.toString());
    props.setProperty("android_custom_package", appPackage);
    // Placed under testClasses so Robolectric finds it as a classpath resource at this path.
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    try (Writer w = Files.newBufferedWriter(cfg)) {
      props.store(w, "generated by src/build/PrepareAndroid.java");
    }
    System.out.println("[PrepareAndroid] " + (n) + " aars, R for " + appPackage + " + " + extraPackages
        + ", wrote " + apk + " and " + cfg);
  }

  /**
   * A missing list file gives no aars. Entries are split on the platform path separator, and blank
   * entries are skipped.
   */
  static List<Path> readPathList(Path f) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.exists(f)) return out;
    for (String s : Files.readString(f).trim().split(Pattern.quote(File.pathSeparator))) {
      if (!s.isBlank()) out.add(Paths.get(s.trim()));
    }
    return out;
  }

  static String packageOf(Path manifestFile) throws IOException {
    Matcher m = PACKAGE.matcher(Files.readString(manifestFile));
    if (!m.find()) throw new IllegalStateException("no package= in " + manifestFile);
    return m.group(1);
  }

  /**
   * Empty res/ or assets/ directories count as absent, so no -S or -A is passed for them.
   */
  static boolean isNonEmptyDir(Path d) throws IOException {
    if (!Files.isDirectory(d)) return false;
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(d)) {
      return ds.iterator().hasNext();
    }
  }

  /**
   * When given, skip is matched against the whole entry name. An entry whose normalized path
   * leaves dest, such as ../x, aborts the extraction with IOException.
   */
  static void unzip(Path zip, Path dest, Pattern skip) throws IOException {
    Path root = dest.toAbsolutePath().normalize();
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (skip != null && skip.matcher(e.getName()).matches()) continue;
        Path out = root.resolve(e.getName()).normalize();
        if (!out.startsWith(root)) throw new IOException("bad zip entry " + e.getName() + " in " + zip);
        if (e.isDirectory()) {
          Files.createDirectories(out);
        } else {
          // Parents are created for plain files too, since a zip need not list directory entries
          // first.
          Files.createDirectories(out.getParent());
          Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  /**
   * Reverse path order visits children before their parent, so each directory is empty when
   * deleted. A missing path is a no-op.
   */
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var s = Files.walk(p)) {
      for (Path q : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(q);
    }
  }
}
