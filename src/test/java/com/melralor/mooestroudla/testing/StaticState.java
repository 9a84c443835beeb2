package com.melralor.mooestroudla.testing;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import sun.misc.Unsafe;

/**
 * The app keeps its Application context, preferences and model singletons in static fields, as
 * one process keeps them for its life. Robolectric gives each test a new Application in the same
 * class loader, so before each test these fields are pointed at the new Application (a field that
 * held an Application, and preferences) or cleared (one that held an Activity, and singletons), as
 * a new process would find them; then the Application starts again on them, as in a new process.
 */
final class StaticState {

    private static final String PACKAGE = "com/melralor/mooestroudla/";

    static void reset(Application app) throws Exception {
        // Unsafe can write static final fields, which Field.set refuses.
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Unsafe unsafe = (Unsafe) f.get(null);
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Must run from the folder holding target/classes.
        Path root = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(root.resolve(PACKAGE))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = root.relativize(p).toString();
                // R classes hold resource ids and are left alone.
                if (!name.endsWith(".class") || name.contains("R$") || name.endsWith("R.class")) continue;
                Class<?> c = Class.forName(name.replace(File.separatorChar, '.').replace(".class", ""), false,
                        StaticState.class.getClassLoader());
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) continue;
                    Object value;
                    if (Context.class.isAssignableFrom(field.getType())) {
                        // A field that held an Application gets the new one; any other Context is
                        // cleared.
                        Object old = unsafe.getObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field));
                        value = old instanceof Application ? app : null;
                    }
                    else if (field.getType() == SharedPreferences.class) value = prefs;
                    else if (field.getType() == c && !c.isEnum()) value = null;
                    else continue;
                    unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
                }
            }
        }
        // Runs last, so the Application starts on the reset fields.
        app.onCreate();
    }
}
