/*
 * Rewrites compiled classes and layout XML so that references to the old support classes listed in
 * MAP point at their androidx replacements. main walks each directory it is given. Class files
 * that contain the support prefix go through ASM's ClassRemapper, whose REMAPPER asks mapName for
 * each name and records any rename in the shared changed flag. XML files get plain text
 * replacement using MAP's dotted names. A file is written back in place only when its content
 * actually changed.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import jdk.internal.org.objectweb.asm.ClassReader;
import jdk.internal.org.objectweb.asm.ClassWriter;
import jdk.internal.org.objectweb.asm.commons.ClassRemapper;
import jdk.internal.org.objectweb.asm.commons.Remapper;

/**
 * A small Jetifier: some served AARs (material-dialogs 0.9.6.0, materialprogressbar, SmartRefreshLayout 2.x)
 * are built against the support library, which is not served. This moves their references to the androidx
 * classes in class files (JDK's internal ASM) and in layout XML.
 * Usage: java --add-exports ... build/Jetify.java <dir>... (rewrites *.class and *.xml below each dir in place)
 */
public class Jetify {
    /**
     * Keys are outer classes only, and mapName carries nested classes along by their '$' suffix.
     * Keys and values are JVM internal names with slashes; the XML pass derives the dotted forms
     * from them.
     */
    static final Map<String, String> MAP = Map.ofEntries(
            Map.entry("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"),
            Map.entry("android/support/v4/content/res/ResourcesCompat", "androidx/core/content/res/ResourcesCompat"),
            Map.entry("android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils"),
            Map.entry("android/support/v4/graphics/drawable/DrawableCompat", "androidx/core/graphics/drawable/DrawableCompat"),
            Map.entry("android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"),
            Map.entry("android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"),
            Map.entry("android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"),
            Map.entry("android/support/v4/view/NestedScrollingChild", "androidx/core/view/NestedScrollingChild"),
            Map.entry("android/support/v4/view/NestedScrollingChildHelper", "androidx/core/view/NestedScrollingChildHelper"),
            Map.entry("android/support/v4/view/NestedScrollingParent", "androidx/core/view/NestedScrollingParent"),
            Map.entry("android/support/v4/view/NestedScrollingParentHelper", "androidx/core/view/NestedScrollingParentHelper"),
            Map.entry("android/support/v4/view/animation/PathInterpolatorCompat", "androidx/core/view/animation/PathInterpolatorCompat"),
            Map.entry("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
            Map.entry("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
            Map.entry("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"),
            Map.entry("android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"),
            Map.entry("android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager"),
            Map.entry("android/support/v7/widget/AppCompatEditText", "androidx/appcompat/widget/AppCompatEditText"),
            Map.entry("android/support/v7/widget/AppCompatCheckBox", "androidx/appcompat/widget/AppCompatCheckBox"),
            Map.entry("android/support/v7/widget/AppCompatRadioButton", "androidx/appcompat/widget/AppCompatRadioButton"),
            Map.entry("android/support/v7/widget/TintTypedArray", "androidx/appcompat/widget/TintTypedArray"),
            Map.entry("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
            Map.entry("android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"),
            Map.entry("android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"),
            Map.entry("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
            Map.entry("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"));
    /**
     * The whole annotation package moves by prefix rather than by entry:
     * android/support/annotation/NonNull becomes androidx/annotation/NonNull.
     */
    static final String ANNOTATION = "android/support/annotation/";
    /**
     * ISO-8859-1 gives one byte per character, matching the ASCII bytes of this prefix as a class
     * file's constant pool stores them. A raw byte search can then skip classes without the prefix
     * before ASM parses them.
     */
    static final byte[] MARK = "android/support/".getBytes(StandardCharsets.ISO_8859_1);

    /**
     * Example: android/support/v7/widget/RecyclerView$ViewHolder splits at '$' into RecyclerView,
     * which is mapped, and $ViewHolder is re-appended, giving
     * androidx/recyclerview/widget/RecyclerView$ViewHolder. A name with no entry comes back
     * unchanged.
     */
    static String mapName(String name) {
        if (name.startsWith(ANNOTATION)) return "androidx/annotation/" + name.substring(ANNOTATION.length());
        int nested = name.indexOf('$');
        String outer = nested < 0 ? name : name.substring(0, nested);
        String to = MAP.get(outer);
        return to == null ? name : to + (nested < 0 ? "" : name.substring(nested));
    }

    /**
     * REMAPPER only ever sets this to true, so main clears it before each class and reads it after
     * the class has been visited.
     */
    static boolean changed;
    static final Remapper REMAPPER = new Remapper() {
        @Override
        public String map(String internalName) {
            String to = mapName(internalName);
            changed |= !to.equals(internalName);
            return to;
        }
    };

    public static void main(String[] args) throws IOException {
        int classes = 0, xml = 0;
        for (String dir : args) {
            List<Path> files;
            try (Stream<Path> s = Files.walk(Path.of(dir))) {
                // All paths are collected, and the walk stream is closed, before any file is
                // rewritten.
                files = s.filter(Files::isRegularFile).collect(Collectors.toList());
            }
            for (Path f : files) {
                String n = f.getFileName().toString();
                if (n.endsWith(".class")) {
                    byte[] b = Files.readAllBytes(f);
                    if (!contains(b, MARK)) continue;
                    // Flags 0 copy max stack values and stack map frames as read, since renaming
                    // does not alter them. No frame recomputation is asked for, which would need
                    // the referenced classes loaded.
                    ClassWriter w = new ClassWriter(0);
                    changed = false;
                    new ClassReader(b).accept(new ClassRemapper(w, REMAPPER), 0);
                    if (changed) { Files.write(f, w.toByteArray()); classes++; }
                } else if (n.endsWith(".xml")) {
                    String s = Files.readString(f), t = s;
                    // This is a cheap precheck: files without the dotted prefix are neither
                    // rewritten nor counted.
                    if (!t.contains("android.support.")) continue;
                    // The iteration order of Map.ofEntries is unspecified, and some keys are
                    // prefixes of others, such as Fragment and FragmentActivity. Each such pair
                    // shares a target package, so either order gives
                    // androidx.fragment.app.FragmentActivity.
                    for (Map.Entry<String, String> e : MAP.entrySet()) {
                        t = t.replace(e.getKey().replace('/', '.'), e.getValue().replace('/', '.'));
                    }
                    if (!t.equals(s)) { Files.writeString(f, t); xml++; }
                }
            }
        }
        if (classes + xml > 0) System.out.println("jetify: rewrote " + classes + " classes, " + xml + " xml files");
    }

    /**
     * Tests every start offset whose window fits: for b of 10 bytes and m of 3, i runs from 0 to
     * 7. An empty m matches at offset 0.
     */
    static boolean contains(byte[] b, byte[] m) {
        outer:
        for (int i = 0; i + m.length <= b.length; i++) {
            for (int j = 0; j < m.length; j++) if (b[i + j] != m[j]) continue outer;
            return true;
        }
        return false;
    }
}
