// Stand-in for com.google.firebase:firebase-database (not served): a path into the in-memory tree of
// FirebaseDatabase.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** Stores the value as plain data: objects become maps of their public fields and getters (less {@link Exclude}). */
    public void setValue(Object value) {
        // Firebase's setValue and removeValue return a Task, but here the tree changes before the
        // call returns and nothing is returned.
        int slash = path.lastIndexOf('/');
        database.write(slash < 0 ? "" : path.substring(0, slash), path.substring(slash + 1), toData(value));
    }

    public void removeValue() {
        setValue(null);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(path, listener);
    }

    private static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) return value;
        if (value instanceof Date) return ((Date) value).getTime();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        TreeMap<String, Object> data = new TreeMap<>();
        if (value instanceof Map) {
            // Firebase rejects maps whose keys are not strings, while here every key is turned
            // into its String.valueOf.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) data.put(String.valueOf(entry.getKey()), toData(entry.getValue()));
            return data;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) list.add(toData(item));
            return list;
        }
        for (Field field : value.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Exclude.class)) continue;
            try {
                data.put(field.getName(), toData(field.get(value)));
            } catch (IllegalAccessException ignored) {
            }
        }
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || name.equals("getClass") || method.getParameterCount() > 0
                    || Modifier.isStatic(method.getModifiers()) || method.isAnnotationPresent(Exclude.class)) continue;
            // Firebase fails the whole write when a getter throws.
            try {
                data.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), toData(method.invoke(value)));
            } catch (ReflectiveOperationException | RuntimeException e) {
                // a getter that can't answer (e.g. a value never set) gives no child
            }
        }
        return data;
    }
}
