package com.sonyericsson.musicmate;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletThread;

/**
 * Test harness, not a test: runs the MIDlet in MicroEmulator 2.0.4 Headless inside the test JVM
 * (one MIDlet at a time) and drives it with keys, reflection, screenshots and record-store reads.
 * <p>
 * Typical use: {@code Phone p = new Phone().language("xx").start(); p.click(Phone.DOWN); ... p.stop();}
 * The MIDlet's classes are loaded by MicroEmulator's own class loader, so they are separate copies
 * of the ones on the test class path: reach them only through {@link #cls}, {@link #field},
 * {@link #call} and friends, never through direct references in test code.
 */
public final class Phone implements AutoCloseable {

    public static final int SOFT1 = -6, SOFT2 = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
            CLEAR = -8, BACK = -11, STAR = 42, POUND = 35, KEY0 = 48;
    public static final int WIDTH = 240, HEIGHT = 320;
    /** The module folder (007_musicmate); surefire sets "basedir". */
    public static final File MODULE = moduleDir();

    // ---- configuration (set before start) ----
    private final File home;
    private File appClasspath = new File(MODULE, "target/classes");
    private String midletClass = "com.sonyericsson.musicmate.MusicMate";
    private File jadTemplate = new File(MODULE, "src/main/jad/MusicMate.jad");
    private File cardSource = new File(MODULE, "src/main/resources/musicmate5");
    private boolean memoryCard = true;
    private String rms = "file";
    private String language;
    private long clickPause = 60;
    private final Map<String, String> jadOverrides = new LinkedHashMap<>();
    private final List<String> extraArgs = new ArrayList<>();

    // ---- run state ----
    private MIDlet midlet;
    private ThreadGroup group;
    private int starts;
    private boolean prepared;
    private static Tee tee;

    /** A fresh home folder under target/phone-homes/. */
    public Phone() {
        this(newHome());
    }

    /** Uses the given folder as user.home (MicroEmulator keeps RMS files and file:///c/, file:///e/ under it). */
    public Phone(File home) {
        this.home = home.getAbsoluteFile();
    }

    // =====================================================================================
    // configuration
    // =====================================================================================

    /** Sets a JAD property for the next start (null removes it from the JAD). */
    public Phone jad(String key, String value) {
        jadOverrides.put(key, value);
        return this;
    }

    /**
     * Platform language (microedition.locale = Locale.getDefault().getLanguage()), e.g. "de" or "xx";
     * unset = the JVM default ("en" under surefire). A supported language (en, de, es, fr, it) is
     * saved on the first start and skips the language list; any other shows it.
     */
    public Phone language(String lang) {
        language = lang;
        return this;
    }

    /** true (default): copy src/main/resources/musicmate5 to file:///c/musicmate5/ (file mode); false: no card (record-store mode). */
    public Phone memoryCard(boolean present) {
        memoryCard = present;
        return this;
    }

    /** "file" (default, persists across restarts) or "memory". */
    public Phone rms(String mode) {
        rms = mode;
        return this;
    }

    /** Pause between press and release in {@link #click}, default 60 ms. */
    public Phone clickPause(long ms) {
        clickPause = ms;
        return this;
    }

    /** Other MIDlet (for trying the harness): class name, classes folder or jar, JAD template (null = none). */
    public Phone midlet(String className, File classpath, File jadTemplateFile) {
        midletClass = className;
        appClasspath = classpath;
        jadTemplate = jadTemplateFile;
        return this;
    }

    /** Source of the memory card content copied to file:///c/musicmate5/. */
    public Phone cardSource(File dir) {
        cardSource = dir;
        return this;
    }

    /** Extra MicroEmulator arguments, put before the MIDlet class name. */
    public Phone args(String... args) {
        extraArgs.addAll(Arrays.asList(args));
        return this;
    }

    public File home() {
        return home;
    }

    /** Host folder behind file:///c/ . */
    public File rootC() {
        return new File(home, ".microemulator/filesystem/c");
    }

    /** Host folder behind file:///e/ . */
    public File rootE() {
        return new File(home, ".microemulator/filesystem/e");
    }

    /** Host folder behind file:///c/musicmate5/ . */
    public File storage() {
        return new File(rootC(), "musicmate5");
    }

    /** The JAD written for the latest start. */
    public File jadFile() {
        return new File(home, "MusicMate.jad");
    }

    // =====================================================================================
    // start / stop / restart
    // =====================================================================================

    /** Starts the MIDlet and returns once its startApp has returned (at most 60 s). */
    public synchronized Phone start() {
        if (midlet != null) {
            throw new IllegalStateException("already started");
        }
        captureOutput();
        prepareHome();
        if (language != null) {
            Locale.setDefault(new Locale(language));
            System.setProperty("user.language", language);
        }
        System.setProperty("user.home", home.getPath());
        setStatic(org.microemu.app.Config.class, "meHome", null); // re-read user.home
        File jad = writeJad();

        List<String> args = new ArrayList<>(Arrays.asList("--impl", "org.microemu.cldc.file.FileSystem", "--rms", rms,
                "--resizableDevice", "" + WIDTH, "" + HEIGHT, "--appclasspath", appClasspath.getAbsolutePath()));
        args.addAll(extraArgs);
        args.add(midletClass);
        if (jad != null) {
            args.add("--propertiesjad");
            args.add(jad.getAbsolutePath());
        }
        final String[] argv = args.toArray(new String[0]);
        final MIDlet previous = MIDletBridge.getCurrentMIDlet();
        final Throwable[] failure = new Throwable[1];
        // Every thread the MIDlet and its Display create inherits this group and the daemon flag,
        // so stop() can find them and they never keep the JVM alive.
        group = new ThreadGroup("phone-" + (++starts));
        Thread starter = new Thread(group, () -> {
            try {
                Headless.main(argv);
            } catch (Throwable e) {
                failure[0] = e;
            }
        }, "phone-start-" + starts);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join(60000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (starter.isAlive() || failure[0] != null || m == null || m == previous
                || !m.getClass().getName().equals(midletClass)) {
            endThreads(group, 0);
            throw new IllegalStateException("MIDlet did not start (starter alive=" + starter.isAlive() + ", current="
                    + (m == null ? null : m.getClass().getName()) + "); see the log above", failure[0]);
        }
        midlet = m;
        return this;
    }

    /** Destroys the MIDlet (destroyApp(true), as the platform would) and ends its threads. */
    public synchronized void stop() {
        MIDlet m = midlet;
        if (m == null) {
            return;
        }
        midlet = null;
        final MIDletContext ctx = MIDletBridge.getMIDletContext(m);
        if (ctx != null) {
            // No thread context here: MIDletBridge falls back to the current MIDlet, which is m.
            Thread destroyer = new Thread(group, () -> {
                try {
                    ctx.getMIDletAccess().destroyApp(true);
                } catch (Throwable e) {
                    System.err.println("Phone.stop: destroyApp threw " + e);
                    e.printStackTrace();
                }
            }, "phone-destroy-" + starts);
            destroyer.setDaemon(true);
            destroyer.start();
            try {
                destroyer.join(10000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (MIDletBridge.getMIDletContext(m) != null) { // destroyApp failed or hung: clean up as MIDletAccess would
                MIDletAccess access = ctx.getMIDletAccess();
                DisplayAccess da = access.getDisplayAccess();
                if (da != null) {
                    da.clean();
                    access.setDisplayAccess(null);
                }
                MIDletBridge.destroyMIDletContext(ctx);
            }
        }
        endThreads(group, 1500);
    }

    /** stop(), then start() again with the same home, JAD, locale and record stores. */
    public Phone restart() {
        stop();
        return start();
    }

    @Override
    public void close() {
        stop();
    }

    /** Started and not destroyed (false once the MIDlet has called notifyDestroyed, e.g. after Exit). */
    public boolean isRunning() {
        return midlet != null && MIDletBridge.getMIDletContext(midlet) != null;
    }

    // =====================================================================================
    // keys
    // =====================================================================================

    /** The MIDlet's DisplayAccess (key and paint entry points). */
    public DisplayAccess display() {
        MIDlet m = midlet();
        MIDletContext ctx = MIDletBridge.getMIDletContext(m);
        DisplayAccess da = ctx == null ? null : ctx.getMIDletAccess().getDisplayAccess();
        if (da == null) {
            throw new IllegalStateException("MIDlet has no display");
        }
        return da;
    }

    /** Key press; returns after the event was handled on the event thread (or 5 s). */
    public Phone press(int code) {
        display().keyPressed(code);
        sync();
        return this;
    }

    public Phone release(int code) {
        display().keyReleased(code);
        sync();
        return this;
    }

    public Phone repeat(int code) {
        display().keyRepeated(code);
        sync();
        return this;
    }

    /** press, short pause, release. */
    public Phone click(int code) {
        press(code);
        pause(clickPause);
        return release(code);
    }

    /** Clicks each code in turn, with a short pause between. */
    public Phone click(int... codes) {
        for (int c : codes) {
            click(c);
            pause(clickPause);
        }
        return this;
    }

    /** press, a repeat every 100 ms while held, release. */
    public Phone hold(int code, long ms) {
        press(code);
        for (long t = 100; t <= ms; t += 100) {
            pause(100);
            repeat(code);
        }
        return release(code);
    }

    /** Waits until all events queued so far (keys, callSerially, paints) have run; false after 5 s. */
    public boolean sync() {
        CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(done::countDown);
        try {
            return done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // =====================================================================================
    // waiting
    // =====================================================================================

    /** Polls every 20 ms until cond is true (exceptions count as false); AssertionError after timeoutMs. */
    public static void waitFor(String what, Callable<Boolean> cond, long timeoutMs) {
        Throwable last = null;
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            try {
                if (Boolean.TRUE.equals(cond.call())) {
                    return;
                }
                last = null;
            } catch (Throwable e) {
                last = e;
            }
            pause(20);
        } while (System.currentTimeMillis() < end);
        AssertionError err = new AssertionError("timed out after " + timeoutMs + " ms waiting for " + what);
        if (last != null) {
            err.initCause(last);
        }
        throw err;
    }

    public static void waitFor(Callable<Boolean> cond, long timeoutMs) {
        waitFor("condition", cond, timeoutMs);
    }

    /** Like waitFor, but returns false on timeout. */
    public static boolean poll(Callable<Boolean> cond, long timeoutMs) {
        try {
            waitFor("condition", cond, timeoutMs);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    // =====================================================================================
    // MIDlet state (reflection through the MIDlet's class loader)
    // =====================================================================================

    /** The running MIDlet (the MusicMate instance). */
    public MIDlet midlet() {
        if (midlet == null) {
            throw new IllegalStateException("not started");
        }
        return midlet;
    }

    /** Alias of midlet(): the MusicMate instance. */
    public Object app() {
        return midlet();
    }

    /** MainCanvas.getInstance(), or null before it exists. */
    public Object canvas() {
        return callStatic("MainCanvas", "getInstance");
    }

    /** The current Displayable (SplashCanvas, MainCanvas, ...). */
    public Displayable current() {
        return display().getCurrent();
    }

    /** Simple class name of the current Displayable, or null. */
    public String currentName() {
        Displayable d = current();
        return d == null ? null : d.getClass().getSimpleName();
    }

    /** First start: waits for the splash language list, picks the language on that row (0 English)
     *  and waits for the main menu with its default images. */
    public Object pickLanguage(int row) {
        waitFor("the splash language list", () -> "SplashCanvas".equals(currentName())
                && (Boolean) callStatic("MusicMate", "isLanguageUnset", app()), 20000);
        for (int i = 0; i < row; i++) {
            click(DOWN);
        }
        click(SELECT);
        return mainMenu();
    }

    /** Waits for MainCanvas on the main menu (currentScreen 1) with its default images loaded. */
    public Object mainMenu() {
        waitFor("the main menu with its images", () -> canvas() != null && "MainCanvas".equals(currentName())
                && intField(canvas(), "currentScreen") == 1 && boolField(canvas(), "sampleReady"), 30000);
        return canvas();
    }

    public ClassLoader loader() {
        return midlet().getClass().getClassLoader();
    }

    /** A MIDlet class; a name without a dot is taken from the MIDlet's package. */
    public Class<?> cls(String name) {
        if (name.indexOf('.') < 0) {
            name = midletClass.substring(0, midletClass.lastIndexOf('.') + 1) + name;
        }
        try {
            return Class.forName(name, true, loader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Field value; path may be dotted ("canvas.beatboxView.tempo"); a Class target reads a static field. */
    public static Object field(Object target, String path) {
        Object o = target;
        for (String name : path.split("\\.")) {
            if (o == null) {
                throw new NullPointerException("null before ." + name + " in " + path);
            }
            try {
                o = findField(o, name).get(o instanceof Class ? null : o);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return o;
    }

    public static int intField(Object target, String path) {
        return ((Number) field(target, path)).intValue();
    }

    public static boolean boolField(Object target, String path) {
        return (Boolean) field(target, path);
    }

    /** Sets a field; a dotted path sets the last field of the chain; a Class target sets a static field. */
    public static void setField(Object target, String path, Object value) {
        int dot = path.lastIndexOf('.');
        Object o = dot < 0 ? target : field(target, path.substring(0, dot));
        try {
            findField(o, path.substring(dot + 1)).set(o instanceof Class ? null : o, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Static field of a MIDlet class, e.g. staticField("MainCanvas", "instance"). */
    public Object staticField(String cls, String path) {
        return field(cls(cls), path);
    }

    public void setStaticField(String cls, String name, Object value) {
        setField(cls(cls), name, value);
    }

    /** Calls a method (any visibility) by name and argument count; a Class target calls a static method. */
    public static Object call(Object target, String method, Object... args) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length && fits(m.getParameterTypes(), args)) {
                    // A method handle, not Method.invoke: after 15 calls Java 17 would generate an
                    // accessor class inside the MIDlet class loader, which cannot load it.
                    List<Object> all = new ArrayList<>(Arrays.asList(args));
                    if (!Modifier.isStatic(m.getModifiers())) {
                        all.add(0, target);
                    }
                    try {
                        m.setAccessible(true);
                        return MethodHandles.lookup().unreflect(m).invokeWithArguments(all);
                    } catch (Error | RuntimeException e) {
                        throw e;
                    } catch (Throwable e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + method + "/" + args.length + " in " + target);
    }

    /** Static method of a MIDlet class, e.g. callStatic("MusicMate", "isLanguageUnset", app()). */
    public Object callStatic(String cls, String method, Object... args) {
        return call(cls(cls), method, args);
    }

    private static Field findField(Object target, String name) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + c.getName());
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (args[i] == null) {
                if (t.isPrimitive()) {
                    return false;
                }
            } else if (t.isPrimitive()) {
                Class<?> a = args[i].getClass();
                if (!(t == int.class && a == Integer.class || t == boolean.class && a == Boolean.class
                        || t == long.class && a == Long.class || t == byte.class && a == Byte.class
                        || t == short.class && a == Short.class || t == char.class && a == Character.class
                        || t == float.class && a == Float.class || t == double.class && a == Double.class)) {
                    return false;
                }
            } else if (!t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    // =====================================================================================
    // screen
    // =====================================================================================

    /**
     * Paints the current Displayable into a 240x320 MIDP Image through DisplayAccess.paint (on the
     * event thread, so it does not race with the MIDlet's own key handling and painting) and copies
     * its pixels into an AWT image. Colours are 0xRRGGBB.
     */
    public BufferedImage screenshot() {
        final DisplayAccess da = display();
        Image img = Image.createImage(WIDTH, HEIGHT);
        final Graphics g = img.getGraphics();
        final CountDownLatch done = new CountDownLatch(1);
        da.getDisplay().callSerially(() -> {
            try {
                da.paint(g);
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(5, TimeUnit.SECONDS)) { // event thread busy: paint from here
                da.paint(img.getGraphics());
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        int[] rgb = new int[WIDTH * HEIGHT];
        img.getRGB(rgb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        BufferedImage out = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, WIDTH, HEIGHT, rgb, 0, WIDTH);
        return out;
    }

    /** screenshot(), also saved as target/screenshots/&lt;name&gt;.png. */
    public BufferedImage screenshot(String name) {
        BufferedImage img = screenshot();
        File f = new File(MODULE, "target/screenshots/" + name + ".png");
        f.getParentFile().mkdirs();
        try {
            ImageIO.write(img, "png", f);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return img;
    }

    /** Pixel colour 0xRRGGBB. */
    public static int rgb(BufferedImage img, int x, int y) {
        return img.getRGB(x, y) & 0xffffff;
    }

    // =====================================================================================
    // record stores
    // =====================================================================================

    /**
     * All records of a store in record-id order (deleted ids skipped), read through the MIDP
     * RecordStore API of the emulator; null if the store does not exist. Works while the MIDlet
     * runs and after stop(). With --rms memory the store is left open (one close would close the
     * MIDlet's shared instance too).
     */
    public List<byte[]> records(String store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            try {
                List<byte[]> out = new ArrayList<>();
                int next = rs.getNextRecordID();
                for (int id = 1; id < next; id++) {
                    try {
                        byte[] r = rs.getRecord(id);
                        out.add(r == null ? new byte[0] : r);
                    } catch (InvalidRecordIDException e) {
                        // deleted
                    }
                }
                return out;
            } finally {
                if ("file".equals(rms)) {
                    rs.closeRecordStore();
                }
            }
        } catch (RecordStoreNotFoundException e) {
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** records() as strings (platform default charset, as String(byte[]) in the MIDlet). */
    public List<String> recordStrings(String store) {
        List<byte[]> recs = records(store);
        if (recs == null) {
            return null;
        }
        List<String> out = new ArrayList<>();
        for (byte[] r : recs) {
            out.add(new String(r));
        }
        return out;
    }

    /** Names of the existing record stores. */
    public List<String> recordStores() {
        String[] names = RecordStore.listRecordStores();
        return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    }

    // =====================================================================================
    // output
    // =====================================================================================

    /** Everything written to System.out/err since the first Phone start (or clearOutput()). */
    public static String output() {
        return tee == null ? "" : tee.text();
    }

    public static void clearOutput() {
        if (tee != null) {
            tee.clear();
        }
    }

    // =====================================================================================
    // helpers
    // =====================================================================================

    /** A free TCP port on 127.0.0.1 (for a content server and serverPath). */
    public static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void prepareHome() {
        if (prepared) {
            return;
        }
        prepared = true;
        rootC().mkdirs();
        rootE().mkdirs(); // MicroEmulator creates c/ and e/ only when filesystem/ is missing
        if (memoryCard) {
            copyTree(cardSource.toPath(), storage().toPath());
        }
    }

    private File writeJad() {
        if (jadTemplate == null) {
            return null;
        }
        try {
            String version = projectVersion();
            Map<String, String> props = new LinkedHashMap<>();
            for (String line : Files.readAllLines(jadTemplate.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    props.put(line.substring(0, colon).trim(),
                            line.substring(colon + 1).trim().replace("${project.version}", version));
                }
            }
            for (Map.Entry<String, String> e : jadOverrides.entrySet()) {
                if (e.getValue() == null) {
                    props.remove(e.getKey());
                } else {
                    props.put(e.getKey(), e.getValue());
                }
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : props.entrySet()) {
                sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
            }
            File f = jadFile();
            Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            return f;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String projectVersion() throws IOException {
        String v = System.getProperty("project.version");
        if (v != null) {
            return v;
        }
        File pomFile = new File(MODULE, "pom.xml");
        String pom = pomFile.exists() ? new String(Files.readAllBytes(pomFile.toPath()), StandardCharsets.UTF_8) : "";
        Matcher m = Pattern.compile("<parent>.*?<version>([^<]+)</version>", Pattern.DOTALL).matcher(pom);
        return m.find() ? m.group(1).trim() : "5.0";
    }

    /**
     * Waits up to graceMs for the MIDlet's own threads (MIDletThread) to end, then interrupts and
     * stops what is left of the group (also the emulator's idle event, timer and input threads).
     */
    private static void endThreads(ThreadGroup g, long graceMs) {
        if (g == null) {
            return;
        }
        long end = System.currentTimeMillis() + graceMs;
        while (System.currentTimeMillis() < end && threads(g).stream().anyMatch(t -> t instanceof MIDletThread)) {
            pause(20);
        }
        if (g.activeCount() == 0) {
            return;
        }
        g.interrupt();
        pause(100);
        for (Thread t : threads(g)) {
            if (t.isAlive()) {
                try {
                    Thread.class.getMethod("stop").invoke(t);
                } catch (Throwable e) {
                    // gone from newer JDKs; the threads are daemons anyway
                }
            }
        }
    }

    private static List<Thread> threads(ThreadGroup g) {
        Thread[] all = new Thread[g.activeCount() + 16];
        return new ArrayList<>(Arrays.asList(all).subList(0, g.enumerate(all, true)));
    }

    private static void copyTree(Path from, Path to) {
        if (!Files.isDirectory(from)) {
            throw new IllegalStateException("no memory card source " + from);
        }
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path q = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(q);
                } else {
                    Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static File newHome() {
        try {
            File base = new File(MODULE, "target/phone-homes");
            base.mkdirs();
            return Files.createTempDirectory(base.toPath(), "home").toFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static File moduleDir() {
        String base = System.getProperty("basedir");
        if (base != null) {
            return new File(base).getAbsoluteFile();
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        File sub = new File(dir, "007_musicmate");
        return sub.isDirectory() ? sub : dir;
    }

    private static synchronized void captureOutput() {
        if (tee == null) {
            tee = new Tee();
            System.setOut(new PrintStream(tee.branch(System.out), true));
            System.setErr(new PrintStream(tee.branch(System.err), true));
        }
    }

    /** Collects what goes to System.out/err while still passing it on. */
    private static final class Tee {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        OutputStream branch(final PrintStream orig) {
            return new OutputStream() {
                @Override
                public void write(int b) {
                    orig.write(b);
                    synchronized (buf) {
                        buf.write(b);
                    }
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    orig.write(b, off, len);
                    synchronized (buf) {
                        buf.write(b, off, len);
                    }
                }

                @Override
                public void flush() {
                    orig.flush();
                }
            };
        }

        String text() {
            synchronized (buf) {
                return new String(buf.toByteArray());
            }
        }

        void clear() {
            synchronized (buf) {
                buf.reset();
            }
        }
    }
}
