/*
 * Build step, run by Maven (exec-maven-plugin) before compiling:
 *   java tools/PackageResources.java <basedir> <target dir> <framework-res.apk>
 *
 * 1. Unpacks the AARs that Maven copied to target/aars/main and target/aars/test: their classes
 *    (classes.jar and libs/*.jar) go to target/classes and target/test-classes, their res/ to aapt.
 * 2. Writes values/public.xml and values/ids.xml from the app's R.java, so that aapt gives every
 *    resource that src/main/res defines the id that R.java holds, and declares every R.java id.
 * 3. Runs Debian's aapt (v1) over src/main/res and the AARs' res. aapt v1 needs attr to be type 0x01,
 *    while R.java has anim at 0x01 and attr at 0x04: aapt sees the two exchanged. In its output every
 *    type then gets the id that R.java gives it (types that R.java lacks take the free ids), in
 *    resources.arsc, every compiled XML file and the generated library R classes.
 * 4. Writes com/android/tools/test_config.properties for Robolectric.
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Produces the resource package so that every app resource id aapt writes matches the id that
 * R.java holds. main drives one pass: readR and definedResources turn R.java and res/ into the
 * public.xml and ids.xml fed to aapt, with anim and attr swapped by exchange. After aapt runs,
 * writeApk calls patchArsc first, whose patchPackage and mapTypes fill the static typeMap, and
 * only then patchXml; remapJava runs after writeApk, and both of those read typeMap through remap.
 * definedResources also fills the static realNames that the public.xml loop reads, so it must run
 * before that loop.
 */
public class PackageResources {

    static final int ANIM = 0x01, ATTR = 0x04; // the type ids that aapt sees exchanged

    public static void main(String[] args) throws Exception {
        // Arguments are positional and unchecked; the base and target paths are made absolute so
        // the paths given to aapt and written into the test config hold whatever the working
        // directory.
        Path base = Paths.get(args[0]).toAbsolutePath(), target = Paths.get(args[1]).toAbsolutePath();
        String frameworkRes = args[2];
        Path res = base.resolve("src/main/res"), manifest = base.resolve("src/main/AndroidManifest.xml");

        List<Path> aarRes = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        // Main AARs feed both lists: their non-empty res folders become extra -S inputs and their
        // manifest packages become aapt's R packages; test AARs only add classes, hence the nulls.
        unpack(target.resolve("aars/main"), target.resolve("aar"), target.resolve("classes"), aarRes, packages);
        unpack(target.resolve("aars/test"), target.resolve("aar"), target.resolve("test-classes"), null, null);

        // Type name to (field name to id), styleable left out; this is the id table every later
        // step aims for.
        Map<String, Map<String, Integer>> r = readR(base.resolve("src/main/java/com/miviria/hikingmap/R.java"));
        Set<String> defined = definedResources(res);
        Path gen = target.resolve("res-gen/values");
        Files.createDirectories(gen);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // r and its inner maps are TreeMaps, so types and names come out sorted.
        for (Map.Entry<String, Map<String, Integer>> type : r.entrySet()) {
            for (Map.Entry<String, Integer> e : type.getValue().entrySet()) {
                String key = type.getKey() + "/" + e.getKey();
                // An id that R.java declares but res/ never defines gets an id item in ids.xml and
                // is marked defined, so it also gets a public entry below.
                if (type.getKey().equals("id") && !defined.contains(key)) {
                    ids.append("    <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
                    defined.add(key);
                }
                // Only resources that res/ defines, plus the ids just added, get a public entry.
                // The name is the one res/ writes, e.g. key style/Theme_App is written as
                // Theme.App, and anim and attr are swapped: R.attr value 0x7f040003 is written as
                // 0x7f010003.
                if (defined.contains(key)) {
                    pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n",
                            type.getKey(), realNames.getOrDefault(key, e.getKey()), exchange(e.getValue())));
                }
            }
        }
        Files.writeString(gen.resolve("public.xml"), pub.append("</resources>\n"));
        Files.writeString(gen.resolve("ids.xml"), ids.append("</resources>\n"));

        Path javaOut = target.resolve("generated-sources/aapt");
        // Cleared first so R classes from an earlier run with other packages don't linger; -m
        // creates the package folders inside it.
        deleteTree(javaOut);
        Files.createDirectories(javaOut);
        Path staged = target.resolve("resources-staged.apk");
        // -f overwrites the staged APK, -J writes the R classes, and --auto-add-overlay lets the
        // later -S folders add new resources. gen.getParent() is res-gen, the res root that holds
        // the generated values folder.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes, "-F", staged.toString(), "-J", javaOut.toString(),
                "-S", gen.getParent().toString(), "-S", res.toString()));
        for (Path p : aarRes) {
            cmd.add("-S");
            cmd.add(p.toString());
        }
        // Assets are optional; their path is still written into the test config when the folder is
        // absent.
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // The set keeps the sorted AAR order, so the first package found goes to --custom-package
        // and the rest, joined by colons, to --extra-packages; with no AAR manifest neither flag
        // is passed.
        List<String> pkgs = new ArrayList<>(packages);
        if (!pkgs.isEmpty()) {
            cmd.add("--custom-package");
            cmd.add(pkgs.get(0));
            if (pkgs.size() > 1) {
                cmd.add("--extra-packages");
                cmd.add(String.join(":", pkgs.subList(1, pkgs.size())));
            }
        }
        // aapt's output goes straight to the build log; a non-zero exit stops the build with the
        // full command in the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
        // Order matters: writeApk fills typeMap through patchArsc, and remapJava only remaps
        // correctly after that.
        writeApk(staged, target.resolve("resources.apk"), r);
        remapJava(javaOut);

        // Written under test-classes so it is on the test class path; the package line names the
        // app's package, not the one given to --custom-package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.apk") + "\n"
                + "android_merged_manifest=" + manifest + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=com.miviria.hikingmap\n");
    }

    // ---- AARs ----

    static void unpack(Path aars, Path into, Path classes, List<Path> resDirs, Set<String> packages) throws IOException {
        // A missing AAR folder is not an error: nothing is unpacked and nothing is added.
        if (!Files.isDirectory(aars)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> s = Files.list(aars)) {
            // Sorted so the unpack order, and with it the order of packages and res folders, is
            // the same on every run.
            files = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : files) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = into.resolve(name);
            // Two markers make reruns cheap: .unpacked records a finished unzip and value fix, and
            // .aar-name in the classes folder records that the jars were copied there. Each is
            // written only after its step completes, so an interrupted step is redone, and a
            // half-unpacked folder is deleted before unzipping again.
            Path done = dir.resolve(".unpacked");
            Path classesDone = classes.resolve(".aar-" + name);
            if (!Files.exists(done)) {
                deleteTree(dir);
                unzip(aar, dir);
                fixValues(dir.resolve("res"));
                Files.writeString(done, "");
            }
            if (!Files.exists(classesDone)) {
                List<Path> jars = new ArrayList<>();
                jars.add(dir.resolve("classes.jar"));
                // Jars under libs/ go into the same classes folder as classes.jar; a later jar
                // overwrites files of the same path.
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                for (Path jar : jars) {
                    if (Files.exists(jar)) {
                        unzip(jar, classes);
                    }
                }
                // Needed for the marker when the AAR had no jar to unzip, since writeString does
                // not create folders.
                Files.createDirectories(classes);
                Files.writeString(classesDone, "");
            }
            if (resDirs != null && Files.isDirectory(dir.resolve("res"))) {
                try (Stream<Path> s = Files.list(dir.resolve("res"))) {
                    // Empty res folders are not handed to aapt.
                    if (s.findAny().isPresent()) {
                        resDirs.add(dir.resolve("res"));
                    }
                }
            }
            if (packages != null && Files.exists(dir.resolve("AndroidManifest.xml"))) {
                // Only the first package attribute is taken, by a plain text match on the
                // manifest.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
        }
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Folder entries are skipped because each file creates its own parents; META-INF
                // entries are not copied; any name containing .. is skipped so no entry lands
                // outside the target folder.
                if (e.isDirectory() || e.getName().startsWith("META-INF/") || e.getName().contains("..")) {
                    continue;
                }
                Path out = into.resolve(e.getName());
                Files.createDirectories(out.getParent());
                // REPLACE_EXISTING lets several jars, or a rerun, write over the same path.
                Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt v1 rejects the {@code <id name="..."/>} form of newer value files. */
    static void fixValues(Path res) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        try (Stream<Path> s = Files.walk(res)) {
            // Only .xml files directly inside a values or values-qualifier folder, e.g.
            // values-v21/ids.xml, are rewritten.
            for (Path f : s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String text = Files.readString(f);
                // A plain text replace turns each id element into an item of type id with the same
                // attributes; a file is only written when something changed.
                String fixed = text.replace("<id ", "<item type=\"id\" ").replace("</id>", "</item>");
                if (!fixed.equals(text)) {
                    Files.writeString(f, fixed);
                }
            }
        }
    }

    // ---- R.java and res/ ----

    static Map<String, Map<String, Integer>> readR(Path rJava) throws IOException {
        Map<String, Map<String, Integer>> r = new TreeMap<>();
        // Line-based: a class line sets the current type, and each int field after it belongs to
        // that type until the next class line; fields before any class line are ignored.
        Pattern cls = Pattern.compile("static final class (\\w+)");
        Pattern field = Pattern.compile("static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        String type = null;
        for (String line : Files.readAllLines(rJava)) {
            Matcher m = cls.matcher(line);
            if (m.find()) {
                type = m.group(1);
                continue;
            }
            m = field.matcher(line);
            // styleable holds attribute indexes and int arrays, not resource ids, so it is
            // skipped.
            if (m.find() && type != null && !type.equals("styleable")) {
                // Integer.decode takes both forms the pattern allows, e.g. 0x7f040003 or its
                // decimal 2130968579.
                r.computeIfAbsent(type, k -> new TreeMap<>()).put(m.group(1), Integer.decode(m.group(2)));
            }
        }
        return r;
    }

    /** "type/name" of every resource that res/ defines. */
    static Set<String> definedResources(Path res) throws IOException {
        Set<String> out = new LinkedHashSet<>();
        if (!Files.isDirectory(res)) {
            return out;
        }
        // Matches an opening or self-closing tag with its quoted attributes; nesting is not
        // tracked, so elements inside a declare-styleable or style are seen too.
        Pattern element = Pattern.compile("<([a-z-]+)((?:\\s+[\\w:]+\\s*=\\s*\"[^\"]*\")*)\\s*/?>");
        Pattern attr = Pattern.compile("([\\w:]+)\\s*=\\s*\"([^\"]*)\"");
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Outside values the type is the folder name before its first dash and the name is
                // the file name before its first dot, e.g. drawable-hdpi/ic_map.9.png gives
                // drawable/ic_map.
                String dir = f.getParent().getFileName().toString().split("-")[0];
                String file = f.getFileName().toString();
                if (!dir.equals("values")) {
                    out.add(dir + "/" + file.substring(0, file.indexOf('.') < 0 ? file.length() : file.indexOf('.')));
                    continue;
                }
                // Comments are cut first so commented-out resources are not counted.
                String text = Files.readString(f).replaceAll("(?s)<!--.*?-->", "");
                Matcher m = element.matcher(text);
                while (m.find()) {
                    Map<String, String> a = new TreeMap<>();
                    Matcher am = attr.matcher(m.group(2));
                    while (am.find()) {
                        a.put(am.group(1), am.group(2));
                    }
                    String tag = m.group(1), name = a.get("name");
                    // Elements without a name, such as the resources root, are skipped, as are
                    // names in the android namespace.
                    if (name == null || name.startsWith("android:")) {
                        continue;
                    }
                    String real = name;
                    // R.java field names use underscores where res/ uses dots; the key follows
                    // R.java, and realNames keeps the dotted form for public.xml.
                    name = name.replace('.', '_');
                    // item takes its type from its type attribute and is skipped without one; the
                    // typed array tags count as array; declare-styleable, public and the helper
                    // tags define nothing of their own; any other tag is its own type, e.g. string
                    // or color.
                    switch (tag) {
                        case "item":
                            if (a.containsKey("type")) {
                                add(out, a.get("type") + "/" + name, real);
                            }
                            break;
                        case "string-array":
                        case "integer-array":
                            add(out, "array/" + name, real);
                            break;
                        case "declare-styleable":
                        case "public":
                        case "eat-comment":
                        case "enum":
                        case "flag":
                            break;
                        case "attr":
                            // An attr counts as defined only when it has a format or appears in
                            // the file as an attr element with a body; a bare attr that just names
                            // one defines nothing.
                            if (a.containsKey("format") || text.contains("<attr name=\"" + name + "\">")) {
                                add(out, "attr/" + name, real);
                            }
                            break;
                        default:
                            add(out, tag + "/" + name, real);
                    }
                }
            }
        }
        return out;
    }

    /** "type/name" as in R.java -> the name as res/ writes it. */
    private static final Map<String, String> realNames = new TreeMap<>();

    /**
     * Records the key both in the set and in realNames, which main reads when writing public.xml.
     */
    private static void add(Set<String> out, String key, String real) {
        out.add(key);
        realNames.put(key, real);
    }

    // ---- giving each type its R.java id ----

    /** Staged type id -> final type id (index 0 unused); filled from the staged table's type names. */
    static int[] typeMap = new int[256];

    /** The staged public ids: anim and attr exchanged. */
    static int exchange(int id) {
        // Only app ids, package byte 0x7f, are touched, and only types 1 and 4 swap: 0x7f010005
        // becomes 0x7f040005 and back, while every other id passes through.
        if (id >>> 24 == 0x7f) {
            int type = (id >> 16) & 0xff;
            if (type == ANIM || type == ATTR) {
                return (id & 0xff00ffff) | ((type == ANIM ? ATTR : ANIM) << 16);
            }
        }
        return id;
    }

    static int remap(int id) {
        // Replaces the type byte of an app id with its final type from typeMap; ids of other
        // packages and types with no mapping (0) stay as they are. E.g. with typeMap[1] = 4,
        // 0x7f010003 becomes 0x7f040003.
        if (id >>> 24 == 0x7f && typeMap[(id >> 16) & 0xff] != 0) {
            return (id & 0xff00ffff) | (typeMap[(id >> 16) & 0xff] << 16);
        }
        return id;
    }

    static boolean isReference(int dataType) {
        // The value data types that hold a resource id: reference, attribute and their dynamic
        // forms; colours, strings and numbers are left alone.
        return dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08;
    }

    static void remapAt(ByteBuffer b, int pos) {
        b.putInt(pos, remap(b.getInt(pos)));
    }

    /** A Res_value at pos: its data is remapped when it refers to a resource. */
    static void remapValue(ByteBuffer b, int pos) {
        // The data type byte is at offset 3 of the 8-byte value, after its size and a zero byte;
        // the data follows at offset 4.
        if (isReference(b.get(pos + 3) & 0xff)) {
            remapAt(b, pos + 4);
        }
    }

    static List<String> readPool(ByteBuffer b, int pool) {
        // Reads a string pool chunk: count at +8, flags at +16, the strings' start relative to the
        // chunk at +20, and the offset table right after the header.
        int count = b.getInt(pool + 8), flags = b.getInt(pool + 16), strings = pool + b.getInt(pool + 20);
        int offsets = pool + (b.getShort(pool + 2) & 0xffff);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int p = strings + b.getInt(offsets + 4 * i);
            // UTF-8 pools hold two lengths before each string, its length in UTF-16 units (skipped
            // here) and then its byte length; each is one byte, or two when the first has its high
            // bit set, e.g. bytes 0x81 0x05 give 0x105 = 261.
            if ((flags & 0x100) != 0) {
                p += (b.get(p) & 0x80) != 0 ? 2 : 1;
                int len = b.get(p) & 0xff;
                if ((len & 0x80) != 0) {
                    len = ((len & 0x7f) << 8) | (b.get(p + 1) & 0xff);
                    p++;
                }
                out.add(new String(b.array(), p + 1, len, java.nio.charset.StandardCharsets.UTF_8));
            } else {
                // UTF-16 pools give the length in 16-bit units, so the byte count is twice that.
                int len = b.getShort(p) & 0xffff;
                out.add(new String(b.array(), p + 2, 2 * len, java.nio.charset.StandardCharsets.UTF_16LE));
            }
        }
        return out;
    }

    /** A UTF-16 string pool of names, without styles. */
    static byte[] writePool(List<String> names) {
        int stringsSize = 0;
        for (String n : names) {
            // Each string takes a 16-bit length, two bytes per char and a 16-bit terminator: attr
            // takes 12 bytes and drawable 20. The total is then rounded up to a multiple of 4.
            stringsSize += 2 * n.length() + 4;
        }
        stringsSize = (stringsSize + 3) & ~3;
        int size = 28 + 4 * names.size() + stringsSize;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        // Header: string pool type, 28-byte header, total size, string count, no styles, flags 0
        // so UTF-16, strings starting after the offset table, no style start. For attr and
        // drawable the size is 28 + 8 + 32 = 68.
        b.putShort((short) 0x0001).putShort((short) 28).putInt(size).putInt(names.size()).putInt(0).putInt(0)
                .putInt(28 + 4 * names.size()).putInt(0);
        int offset = 0;
        for (String n : names) {
            b.putInt(offset);
            offset += 2 * n.length() + 4;
        }
        for (String n : names) {
            b.putShort((short) n.length());
            for (char c : n.toCharArray()) {
                b.putChar(c);
            }
            b.putShort((short) 0);
        }
        return b.array();
    }

    /** Each type gets the id that R.java gives it; the types R.java lacks take the free ids. */
    static void mapTypes(List<String> staged, Map<String, Map<String, Integer>> r) {
        Map<String, Integer> wanted = new TreeMap<>();
        for (Map.Entry<String, Map<String, Integer>> t : r.entrySet()) {
            if (!t.getValue().isEmpty()) {
                // A type's wanted id is the type byte of its first field, e.g. 0x7f040003 gives 4;
                // all fields of a type must share that byte.
                wanted.put(t.getKey(), (t.getValue().values().iterator().next() >> 16) & 0xff);
            }
        }
        Set<Integer> used = new java.util.HashSet<>(wanted.values());
        // Staged names are in type id order, so index i is staged type i + 1; a staged type that
        // R.java lacks takes the lowest id that no R.java type and no earlier staged type holds.
        int free = 1;
        for (int i = 0; i < staged.size(); i++) {
            String name = staged.get(i);
            // Empty names are gaps in the staged pool and get no mapping.
            if (name.isEmpty()) {
                continue;
            }
            Integer id = wanted.get(name);
            if (id == null) {
                while (used.contains(free)) {
                    free++;
                }
                id = free;
                used.add(id);
            }
            typeMap[i + 1] = id;
        }
    }

    static byte[] patchArsc(byte[] data, Map<String, Map<String, Integer>> r) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // The table header is copied as is; each top-level chunk follows the one before by its
        // size at offset 4, and package chunks are rewritten.
        int headerSize = b.getShort(2) & 0xffff;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, headerSize);
        for (int pos = headerSize; pos < data.length; ) {
            int type = b.getShort(pos) & 0xffff, size = b.getInt(pos + 4);
            if (type == 0x0200) {
                byte[] pkg = patchPackage(ByteBuffer.wrap(Arrays.copyOfRange(data, pos, pos + size))
                        .order(ByteOrder.LITTLE_ENDIAN), r);
                out.write(pkg, 0, pkg.length);
            } else {
                out.write(data, pos, size);
            }
            pos += size;
        }
        ByteBuffer result = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // Package chunks can grow or shrink, so the table's total size is set to the new length.
        result.putInt(4, result.capacity());
        return result.array();
    }

    static byte[] patchPackage(ByteBuffer b, Map<String, Map<String, Integer>> r) {
        int headerSize = b.getShort(2) & 0xffff;
        // Package header offsets: the type pool offset at 268, after 12 bytes of header and
        // package id and the 256-byte name, and the key pool offset at 276.
        int typeStrings = b.getInt(268), keyStrings = b.getInt(276);
        List<String> staged = readPool(b, typeStrings);
        mapTypes(staged, r);
        int max = 0;
        // max, the highest final id, is the length of the new type pool.
        for (int id : typeMap) {
            max = Math.max(max, id);
        }
        // Indexed by final id - 1: with attr mapped to 4 and anim to 1, anim comes first and attr
        // fourth; ids that no type takes stay empty strings.
        List<String> names = new ArrayList<>(java.util.Collections.nCopies(max, ""));
        for (int i = 0; i < staged.size(); i++) {
            if (typeMap[i + 1] != 0) {
                names.set(typeMap[i + 1] - 1, staged.get(i));
            }
        }
        byte[] pool = writePool(names);

        List<int[]> chunks = new ArrayList<>(); // {start, size, final type id}
        for (int pos = headerSize; pos < b.capacity(); ) {
            int type = b.getShort(pos) & 0xffff, size = b.getInt(pos + 4);
            // Type spec and type chunks hold their type id in the byte at offset 8, which is
            // rewritten to the final id; only type chunks hold entries whose values need
            // remapping.
            if (type == 0x0202 || type == 0x0201) {
                int id = typeMap[b.get(pos + 8) & 0xff];
                b.put(pos + 8, (byte) id);
                if (type == 0x0201) {
                    patchTypeChunk(b, pos);
                }
                chunks.add(new int[]{pos, size, id});
            } else if (pos != typeStrings && pos != keyStrings) {
                chunks.add(new int[]{pos, size, 0});
            }
            pos += size;
        }
        // List.sort is stable, so id-0 chunks come first in their old order and each type's spec
        // chunk stays ahead of its type chunks, now in final id order.
        chunks.sort((x, y) -> Integer.compare(x[2], y[2]));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(b.array(), 0, headerSize);
        out.write(pool, 0, pool.length);
        // The key pool is copied unchanged, its size read from offset 4 of its chunk; entries
        // index into it by position, so its order must stay.
        out.write(b.array(), keyStrings, b.getInt(keyStrings + 4));
        for (int[] c : chunks) {
            out.write(b.array(), c[0], c[1]);
        }
        ByteBuffer result = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        result.putInt(4, result.capacity());
        // Fixes the package header: type pool right after the header, last public type set to the
        // highest id, key pool after the type pool.
        result.putInt(268, headerSize);
        result.putInt(272, max);
        result.putInt(276, headerSize + pool.length);
        return result.array();
    }

    static void patchTypeChunk(ByteBuffer b, int chunk) {
        int headerSize = b.getShort(chunk + 2) & 0xffff;
        // Type chunk header: entry count at +12 and the entries' start, relative to the chunk, at
        // +16; the table of entry offsets follows the header.
        int count = b.getInt(chunk + 12), entriesStart = chunk + b.getInt(chunk + 16);
        for (int i = 0; i < count; i++) {
            int offset = b.getInt(chunk + headerSize + 4 * i);
            // An offset of -1 marks an entry that this configuration does not have.
            if (offset == -1) {
                continue;
            }
            int entry = entriesStart + offset;
            int entrySize = b.getShort(entry) & 0xffff, flags = b.getShort(entry + 2) & 0xffff;
            // Flag bit 1 marks a map entry, e.g. a style: parent id at +8 and map count at +12,
            // then maps of 12 bytes, each an attribute id and an 8-byte value. A simple entry has
            // one value right after its header.
            if ((flags & 0x0001) != 0) {
                remapAt(b, entry + 8); // parent
                int maps = b.getInt(entry + 12);
                for (int m = 0, p = entry + entrySize; m < maps; m++, p += 12) {
                    remapAt(b, p); // attribute
                    remapValue(b, p + 4);
                }
            } else {
                remapValue(b, entry + entrySize);
            }
        }
    }

    static byte[] patchXml(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Starts after the file header and walks the top-level chunks; string pool and namespace
        // chunks pass untouched.
        int pos = b.getShort(2) & 0xffff;
        while (pos + 8 <= data.length) {
            int type = b.getShort(pos) & 0xffff, headerSize = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4);
            // The resource map is a plain array of attribute ids, one every 4 bytes after its
            // header.
            if (type == 0x0180) {
                for (int p = pos + headerSize; p < pos + size; p += 4) {
                    remapAt(b, p);
                }
            } else if (type == 0x0102) {
                // Start element: attribute start at +8, attribute size at +10 and count at +12 of
                // its extension; each attribute's typed value sits 12 bytes in, after namespace,
                // name and raw value.
                int ext = pos + headerSize;
                int start = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff;
                int count = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) {
                    remapValue(b, ext + start + i * attrSize + 12);
                }
            } else if (type == 0x0104) {
                // A text node's typed value follows its 4-byte data index.
                remapValue(b, pos + headerSize + 4);
            }
            pos += size;
        }
        // The array is changed in place and returned.
        return data;
    }

    static void writeApk(Path staged, Path out, Map<String, Map<String, Integer>> r) throws IOException {
        try (ZipFile in = new ZipFile(staged.toFile());
             ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
            byte[] arsc;
            try (InputStream s = in.getInputStream(in.getEntry("resources.arsc"))) {
                arsc = patchArsc(s.readAllBytes(), r); // first: it fills typeMap
            }
            // resources.arsc is read again but replaced by the patched copy; every entry keeps its
            // name and compression method.
            for (ZipEntry e : java.util.Collections.list(in.entries())) {
                byte[] data;
                try (InputStream s = in.getInputStream(e)) {
                    data = s.readAllBytes();
                }
                if (e.getName().equals("resources.arsc")) {
                    data = arsc;
                } else if (e.getName().endsWith(".xml") && data.length > 8 && data[0] == 0x03 && data[1] == 0x00) {
                    data = patchXml(data);
                }
                ZipEntry ne = new ZipEntry(e.getName());
                ne.setMethod(e.getMethod());
                // A stored entry needs size, compressed size and CRC set before putNextEntry, or
                // ZipOutputStream fails; deflated entries get these filled in as they are written.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    ne.setSize(data.length);
                    ne.setCompressedSize(data.length);
                    ne.setCrc(crc.getValue());
                }
                zout.putNextEntry(ne);
                zout.write(data);
                zout.closeEntry();
            }
        }
    }

    static void remapJava(Path javaOut) throws IOException {
        // Matches lowercase hex literals with package byte 0x7f in aapt's generated R classes and
        // writes each back with its final type, e.g. 0x7f010003 as 0x7f040003 when typeMap[1] = 4;
        // the replacement holds only hex digits, so appendReplacement finds no group references in
        // it.
        Pattern id = Pattern.compile("0x7f([0-9a-f]{2})([0-9a-f]{4})");
        try (Stream<Path> s = Files.walk(javaOut)) {
            for (Path f : s.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
                Matcher m = id.matcher(Files.readString(f));
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    m.appendReplacement(sb, String.format("0x%08x", remap(Integer.parseUnsignedInt("7f" + m.group(1) + m.group(2), 16))));
                }
                m.appendTail(sb);
                Files.writeString(f, sb.toString());
            }
        }
        // The app's R class is the R.java under src/main/java that readR took the ids from; only
        // the library R classes are kept here.
        Files.deleteIfExists(javaOut.resolve("com/miviria/hikingmap/R.java"));
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts every file ahead of the folder holding it, so each folder is
            // empty when it is deleted.
            for (Path p : s.sorted(java.util.Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }
}
