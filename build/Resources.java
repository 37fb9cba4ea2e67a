// The build's resource step, run by exec-maven-plugin before the compile:
// java build/Resources.java <target dir> <android-all jar>
// 1. unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes.jar and libs/*.jar
//    into target/classes (target/test-classes for target/aars/test), which are on every class path;
// 2. builds target/android-extra.apk: the public resources of android-all's android.R that Debian's
//    framework-res.apk (API 29) lacks, with their real ids, so that newer AARs link;
// 3. compiles the res of every AAR (with their <macro>s inlined) and src/main/res with aapt2, links them
//    into target/resources.ap_ with R.java for com.fenvalix.inline and target/R.txt;
// 4. writes each library's R from its own R.txt with the ids of the linked R.txt.
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Resources {
	/**
	 * Debian's framework package: linked with -I as the base android resources and dumped by
	 * frameworkExtra to learn which names it already has.
	 */
	static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

	public static void main(String[] args) throws Exception {
		// args[0] is the target directory; gen receives the app's R.java from aapt2 and every
		// library R.java written at the end.
		Path target = Paths.get(args[0]), aars = target.resolve("aars"), gen = target.resolve("generated-sources/r");
		List<Path> libs = new ArrayList<>();
		for (Path dir : new Path[] { aars, aars.resolve("test") }) {
			// AARs under aars/test unpack their classes into test-classes, all others into
			// classes.
			Path classes = target.resolve(dir.endsWith("test") ? "test-classes" : "classes");
			if (!Files.isDirectory(dir)) continue;
			try (DirectoryStream<Path> s = Files.newDirectoryStream(dir, "*.aar")) {
				for (Path aar : s) {
					// Each AAR unpacks beside itself into a directory named without the extension,
					// so aars/foo.aar goes to aars/foo.
					Path out = dir.resolve(aar.getFileName().toString().replace(".aar", ""));
					// An existing directory is reused as it is, so unpacking and macro inlining
					// happen once per AAR; delete the directory to redo them.
					if (!Files.exists(out)) {
						unzip(Files.newInputStream(aar), out, null);
						inlineMacros(out.resolve("res"));
					}
					for (Path jar : jars(out)) try (InputStream in = Files.newInputStream(jar)) { unzip(in, classes, "(.*\\.class|META-INF/.*\\.kotlin_module)"); }
					// Test AARs give classes only: their res is neither compiled nor linked and no
					// R is written for them.
					if (!dir.endsWith("test")) libs.add(out);
				}
			}
		}
		// Sorting by path fixes the order of the -R arguments and of the R.txt passes, whatever
		// order the directory listing gave.
		libs.sort(null);
		Path extra = target.resolve("android-extra.apk");
		// The extra framework package is built once and then reused; delete it to rebuild.
		if (!Files.exists(extra)) frameworkExtra(target, args[1], extra);

		// android-extra.apk is included before framework-res.apk; the app's R.java goes to gen and
		// the merged symbols to target/R.txt, which the last step reads.
		List<String> link = new ArrayList<>(List.of("aapt2", "link", "-o", target.resolve("resources.ap_").toString(),
				"-I", extra.toString(), "-I", FRAMEWORK, "--manifest", "src/main/AndroidManifest.xml", "--warn-manifest-validation", "--auto-add-overlay",
				"--java", gen.toString(), "--output-text-symbols", target.resolve("R.txt").toString()));
		for (Path lib : libs) {
			Path flat = Paths.get(lib + ".zip");
			// A library's res compiles once into a zip beside its directory; a library without res
			// gets no zip and adds no -R.
			if (Files.isDirectory(lib.resolve("res")) && !Files.exists(flat)) run("aapt2", "compile", "--dir", lib.resolve("res").toString(), "-o", flat.toString());
			if (Files.exists(flat)) { link.add("-R"); link.add(flat.toString()); }
		}
		if (Files.isDirectory(Paths.get("src/main/res"))) {
			Path app = target.resolve("app-res.zip");
			// Unlike the library archives, the app's archive is deleted and compiled again on
			// every run, and its -R comes last.
			Files.deleteIfExists(app);
			run("aapt2", "compile", "--dir", "src/main/res", "-o", app.toString());
			link.add("-R"); link.add(app.toString());
		}
		// aapt2 writes R.java under gen, so the directory must exist before the link.
		Files.createDirectories(gen);
		run(link.toArray(new String[0]));

		// Maps "type name" to the linked value from R.txt lines such as "int attr colorAccent
		// 0x7f010000" or "int[] styleable Foo { 0x7f010000, 0x7f010001 }"; the split limit of 4
		// keeps an array value in one piece.
		Map<String, String> ids = new HashMap<>();
		for (String line : Files.readAllLines(target.resolve("R.txt"))) {
			String[] p = line.split(" ", 4);
			ids.put(p[1] + " " + p[2], p[3]);
		}
		// Tree maps and sets sort packages, types and fields so the written files come out in a
		// fixed order; libraries that share a package merge into one R.
		Map<String, Map<String, Set<String>>> packages = new TreeMap<>();
		for (Path lib : libs) {
			Path symbols = lib.resolve("R.txt");
			if (!Files.exists(symbols)) continue;
			// The library's package is the package attribute of its AndroidManifest.xml.
			Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(lib.resolve("AndroidManifest.xml")));
			m.find();
			Map<String, Set<String>> types = packages.computeIfAbsent(m.group(1), k -> new TreeMap<>());
			for (String line : Files.readAllLines(symbols)) {
				String[] p = line.split(" ", 4);
				// A field keeps the library's java type and name but takes the linked value, and
				// an array becomes an initializer: "int[] Foo = new int[] { 0x7f010000, 0x7f010001
				// };".
				String value = ids.get(p[1] + " " + p[2]);
				// Symbols that no linked library defines any more (appcompat 1.6.1 dropped a few) are left out.
				if (value != null) types.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[0] + " " + p[2] + " = " + value.replace("{", "new int[] {") + ";");
			}
		}
		for (Map.Entry<String, Map<String, Set<String>>> e : packages.entrySet()) {
			// The app's own R already comes from aapt2's --java output, so it is not written
			// again.
			if (e.getKey().equals("com.fenvalix.inline")) continue;
			StringBuilder java = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
			for (Map.Entry<String, Set<String>> type : e.getValue().entrySet()) {
				java.append("\tpublic static final class ").append(type.getKey()).append(" {\n");
				for (String field : type.getValue()) java.append("\t\tpublic static ").append(field).append('\n');
				java.append("\t}\n");
			}
			// The file goes under gen by package, so androidx.appcompat gets
			// gen/androidx/appcompat/R.java.
			Path file = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
			Files.createDirectories(file.getParent());
			Files.writeString(file, java.append("}\n"));
		}
	}

	static List<Path> jars(Path aar) throws IOException {
		List<Path> jars = new ArrayList<>();
		if (Files.exists(aar.resolve("classes.jar"))) jars.add(aar.resolve("classes.jar"));
		if (Files.isDirectory(aar.resolve("libs"))) try (DirectoryStream<Path> s = Files.newDirectoryStream(aar.resolve("libs"), "*.jar")) { s.forEach(jars::add); }
		return jars;
	}

	/**
	 * Extracts the file entries whose whole name matches the regex only (all entries when it is
	 * null) into dir, overwriting existing files.
	 */
	static void unzip(InputStream in, Path dir, String only) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				if (e.isDirectory() || only != null && !e.getName().matches(only)) continue;
				Path out = dir.resolve(e.getName()).normalize();
				// An entry whose normalized path lands outside dir, such as one beginning with
				// ../, is not written.
				if (!out.startsWith(dir)) continue;
				Files.createDirectories(out.getParent());
				// Copies just the current entry's bytes; the zip stream stays open for the next
				// entry.
				Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Debian's aapt2 knows no <macro>: each one is written out where @macro/name stands. */
	static void inlineMacros(Path res) throws IOException {
		if (!Files.isDirectory(res)) return;
		// DOTALL lets a macro body span lines, and the lazy body stops at the first closing tag,
		// so two macros in one file stay apart.
		Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
		Map<String, String> macros = new HashMap<>();
		List<Path> files = new ArrayList<>();
		// All XML files are listed before any is changed, and the same list serves both passes.
		try (var s = Files.walk(res)) { s.filter(p -> p.toString().endsWith(".xml")).forEach(files::add); }
		for (Path f : files) {
			String text = Files.readString(f);
			Matcher m = macro.matcher(text);
			if (!m.find()) continue;
			// Definitions from every file feed one map, so a use may name a macro defined in
			// another file; the definitions are then cut out of their file.
			do macros.put(m.group(1), m.group(2).trim()); while (m.find());
			Files.writeString(f, macro.matcher(text).replaceAll(""));
		}
		if (macros.isEmpty()) return;
		Pattern use = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
		for (Path f : files) {
			String text = Files.readString(f);
			// Up to five passes expand macros whose bodies use other macros; quoteReplacement
			// keeps any $ or backslash in a body literal.
			for (int i = 0; i < 5 && text.contains("@macro/"); i++)
				text = use.matcher(text).replaceAll(m -> Matcher.quoteReplacement(macros.get(m.group(1))));
			Files.writeString(f, text);
		}
	}

	/** A framework package of the public android.R resources that framework-res.apk (API 29) lacks. */
	static void frameworkExtra(Path target, String androidAll, Path apk) throws Exception {
		// Names framework-res.apk already has, as "type/name", taken from dump lines such as
		// "resource 0x<id> attr/theme".
		Set<String> known = new HashSet<>();
		Process dump = new ProcessBuilder("aapt2", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
		Matcher m = Pattern.compile("resource 0x\\w+ (\\S+)").matcher(new String(dump.getInputStream().readAllBytes()));
		while (m.find()) known.add(m.group(1));
		// A flag that API 29 lacks, for the service this app declares; the include order lets it win.
		StringBuilder values = new StringBuilder("<resources>\n<attr name=\"foregroundServiceType\"><flag name=\"specialUse\" value=\"0x40000000\"/></attr>\n"
				+ "<public type=\"attr\" name=\"foregroundServiceType\" id=\"0x01010599\"/><public type=\"id\" name=\"specialUse\" id=\"0x0102fffe\"/>\n");
		// A null parent keeps the loader from finding android.R anywhere but the android-all jar.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { Paths.get(androidAll).toUri().toURL() }, null)) {
			// Each public nested class of android.R, such as attr or string, is one resource type
			// named by its simple name.
			for (Class<?> type : loader.loadClass("android.R").getClasses()) {
				String t = type.getSimpleName();
				// Styleable classes and non-int fields are skipped, since only single ids get
				// <public> entries.
				if (t.equals("styleable")) continue;
				for (Field f : type.getFields()) {
					if (f.getType() != int.class) continue;
					int id = f.getInt(null);
					// Style fields write '.' as '_', so Theme_Material_Light is looked up and
					// declared as Theme.Material.Light.
					String name = t.equals("style") ? f.getName().replace('_', '.') : f.getName();
					// Names framework-res.apk already has are skipped, as are ids whose upper 16
					// bits equal 0x01b7.
					if (known.contains(t + "/" + name) || id >>> 16 == 0x01b7) continue;
					// Each missing name gets a definition its type accepts: attrs allow the common
					// formats, colors and drawables a transparent color, strings are empty,
					// numbers zero, other types @null.
					String def = switch (t) {
						case "attr" -> "<attr name=\"" + name + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>";
						case "style" -> "<style name=\"" + name + "\"/>";
						case "color", "drawable" -> "<item type=\"" + t + "\" name=\"" + name + "\">#00000000</item>";
						case "dimen" -> "<dimen name=\"" + name + "\">0dp</dimen>";
						case "string" -> "<string name=\"" + name + "\"></string>";
						case "integer" -> "<integer name=\"" + name + "\">0</integer>";
						case "bool" -> "<bool name=\"" + name + "\">false</bool>";
						default -> "<item type=\"" + t + "\" name=\"" + name + "\">@null</item>";
					};
					// The <public> entry pins the name to its android-all id, written as eight hex
					// digits.
					values.append(def).append(String.format("\n<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, name, id));
				}
			}
		}
		Path dir = target.resolve("android-extra");
		Files.createDirectories(dir.resolve("res/values"));
		Files.writeString(dir.resolve("res/values/public.xml"), values.append("</resources>\n"));
		// The package is android, so these resources are referenced as android:name, the same as
		// those of framework-res.apk.
		Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
		run("aapt2", "compile", "--dir", dir.resolve("res").toString(), "-o", dir + ".zip");
		// -x gives the package the framework package id, matching the ids taken from android.R.
		run("aapt2", "link", "-x", "-o", apk.toString(), "--manifest", dir.resolve("AndroidManifest.xml").toString(), dir + ".zip");
	}

	/**
	 * Runs a tool with the build's own stdin, stdout and stderr; a nonzero exit stops the build
	 * with an exception naming the command.
	 */
	static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd).substring(0, 60) + "... failed");
	}
}
