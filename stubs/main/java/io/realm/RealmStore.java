// Part of an in-memory stand-in for Realm.
package io.realm;

import io.realm.annotations.*;
import io.realm.exceptions.*;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The data behind all Realm handles of one name: objects per class, primary keys, transactions with
 * undo, change notices. Field access is by reflection.
 */
final class RealmStore {
    /** Stores by configuration name: handles opened with the same name share one store. */
    static final Map<String, RealmStore> STORES = new HashMap<>();
    /** Every object a store has managed, by identity; deleted ones stay, marked. */
    static final Map<Object, Meta> META = new IdentityHashMap<>();
    private static final Map<Class<?>, ClassInfo> INFOS = new ConcurrentHashMap<>();

    final String name;
    final List<Realm> handles = new ArrayList<>();
    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    private final Map<Class<?>, Map<Object, Object>> keys = new HashMap<>();
    private final List<Observer> observers = new ArrayList<>();
    private Snapshot snapshot;
    /** Raised by every commit and cancel; results re-run their query when it moved. */
    long version;

    private RealmStore(String name) { this.name = name; }

    /**
     * Handles opened with the same file name share one store that lives only in memory, in this
     * static map; nothing is read from or written to a file, unlike Realm, which keeps the data in
     * the named file.
     */
    static RealmStore open(RealmConfiguration c) { return STORES.computeIfAbsent(c.getRealmFileName(), RealmStore::new); }

    /** Drops the data: its objects become invalid. */
    void discard() {
        STORES.remove(name, this);
        for (Meta m : META.values()) if (m.store == this) m.deleted = true;
        tables.clear();
        keys.clear();
        observers.clear();
    }

    static final class Meta {
        final RealmStore store;
        final Realm owner;
        boolean deleted;
        Meta(RealmStore store, Realm owner) { this.store = store; this.owner = owner; }
    }

    static Meta meta(Object o) { return o == null ? null : META.get(o); }
    static boolean isDeleted(Object o) { Meta m = META.get(o); return m != null && m.deleted; }
    boolean isOpen() { return !handles.isEmpty(); }
    boolean inTransaction() { return snapshot != null; }

    /** The handle an object answers to: its creator while open, else any open handle of the name. */
    Realm realmFor(Realm preferred) {
        if (preferred != null && !preferred.isClosed()) return preferred;
        return handles.isEmpty() ? preferred : handles.get(handles.size() - 1);
    }

    void requireTransaction() {
        if (snapshot == null) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    // ------------------------------------------------------------------ model classes by reflection

    static final class ClassInfo {
        final Class<?> type;
        final List<Field> fields = new ArrayList<>();
        final List<Field> backlinks = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field primaryKey;

        ClassInfo(Class<?> type) {
            this.type = type;
            // Walks up through superclasses and takes their fields too, so a model class may
            // inherit persisted fields here, which Realm does not support for its model classes.
            for (Class<?> k = type; k != null && k != Object.class && k != RealmObject.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class) || byName.containsKey(f.getName())) continue;
                    f.setAccessible(true);
                    byName.put(f.getName(), f);
                    if (f.isAnnotationPresent(LinkingObjects.class)) backlinks.add(f);
                    else fields.add(f);
                    if (f.isAnnotationPresent(PrimaryKey.class)) primaryKey = f;
                }
            }
        }

        Field field(String name) {
            Field f = byName.get(name);
            if (f == null) throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + type.getSimpleName() + "'.");
            return f;
        }
    }

    static ClassInfo info(Class<?> type) { return INFOS.computeIfAbsent(type, ClassInfo::new); }
    static boolean isModel(Class<?> c) { return c != null && RealmModel.class.isAssignableFrom(c); }
    static boolean isList(Field f) { return List.class.isAssignableFrom(f.getType()); }
    static boolean hasKey(Object o) { return info(o.getClass()).primaryKey != null; }

    /** The class a link, list or backlink field points to; null for plain values. */
    static Class<?> target(Field f) {
        if (isModel(f.getType())) return f.getType();
        Type t = f.getGenericType();
        if (!Collection.class.isAssignableFrom(f.getType()) || !(t instanceof ParameterizedType)) return null;
        Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
        return a instanceof Class && isModel((Class<?>) a) ? (Class<?>) a : null;
    }

    static Object get(Field f, Object o) {
        try { return f.get(o); } catch (IllegalAccessException e) { throw new RealmException("Cannot read " + f, e); }
    }

    static void set(Field f, Object o, Object value) {
        try { f.set(o, value); } catch (IllegalAccessException e) { throw new RealmException("Cannot write " + f, e); }
    }

    static Object newInstance(Class<?> c) {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Model class " + c.getName() + " needs a no-argument constructor", e);
        }
    }

    /** Primary key values compare as Long for every integer type. */
    static Object key(Object v) {
        return v instanceof Number && !(v instanceof Double || v instanceof Float) ? (Object) ((Number) v).longValue() : v;
    }

    /** A number as the boxed type a field holds. */
    static Object convert(Object v, Class<?> t) {
        if (!(v instanceof Number)) return v;
        Number n = (Number) v;
        if (t == long.class || t == Long.class) return n.longValue();
        if (t == int.class || t == Integer.class) return n.intValue();
        if (t == short.class || t == Short.class) return n.shortValue();
        if (t == byte.class || t == Byte.class) return n.byteValue();
        if (t == double.class || t == Double.class) return n.doubleValue();
        return t == float.class || t == Float.class ? (Object) n.floatValue() : v;
    }

    private static Object copyValue(Object v) {
        if (v instanceof Date) return new Date(((Date) v).getTime());
        return v instanceof byte[] ? ((byte[]) v).clone() : v;
    }

    /** Values at a dotted path. Lists on the way are expanded (any element may match); a list at the end comes whole. */
    static List<Object> values(Object root, String[] path) {
        List<Object> current = Collections.singletonList(root);
        for (int i = 0; i < path.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                Field f = o == null ? null : info(o.getClass()).field(path[i]);
                Object v = f == null ? null : get(f, o);
                if (v == null && f != null && Collection.class.isAssignableFrom(f.getType())) v = Collections.emptyList();
                if (i < path.length - 1 && v instanceof Collection) next.addAll((Collection<?>) v);
                else next.add(v);
            }
            current = next;
        }
        return current;
    }

    // ------------------------------------------------------------------ tables and keys

    @SuppressWarnings("unchecked")
    <E> List<E> table(Class<E> c) { return (List<E>) tables.computeIfAbsent(c, k -> new ArrayList<>()); }

    Object findByKey(Class<?> c, Object value) { return keys.computeIfAbsent(c, k -> new HashMap<>()).get(key(value)); }

    boolean isEmpty() { return allObjects().isEmpty(); }

    List<Object> allObjects() {
        List<Object> all = new ArrayList<>();
        for (List<Object> t : tables.values()) all.addAll(t);
        return all;
    }

    private void reindex() {
        keys.clear();
        for (Object o : allObjects()) {
            Field pk = info(o.getClass()).primaryKey;
            if (pk != null) keys.computeIfAbsent(o.getClass(), k -> new HashMap<>()).put(key(get(pk, o)), o);
        }
    }

    // ------------------------------------------------------------------ copying in and out

    /** The managed object for src: src itself if managed here, else a managed copy, or with update the stored object of its key, overwritten. */
    Object manage(Realm realm, Object src, boolean update, Map<Object, Object> done) {
        if (src == null) return null;
        Meta m = META.get(src);
        if (m != null && m.deleted) throw new IllegalArgumentException("Only valid objects can be copied to Realm: the object was deleted.");
        if (m != null && m.store == this) return src;
        if (done.containsKey(src)) return done.get(src);
        ClassInfo ci = info(src.getClass());
        Object target = null;
        if (ci.primaryKey != null) {
            Object k = get(ci.primaryKey, src);
            target = findByKey(ci.type, k);
            if (target != null && !update) throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + k + " .");
        }
        boolean isNew = target == null;
        if (isNew) target = newInstance(ci.type);
        done.put(src, target);
        for (Field f : ci.fields) assign(realm, target, f, get(f, src), update, done);
        if (isNew) register(realm, target);
        return target;
    }

    /** Makes obj itself managed (createObject), bringing in what it links to. */
    Object adopt(Realm realm, Object obj) {
        Map<Object, Object> done = new IdentityHashMap<>();
        done.put(obj, obj);
        for (Field f : info(obj.getClass()).fields) assign(realm, obj, f, get(f, obj), true, done);
        register(realm, obj);
        return obj;
    }

    /** Writes one field of a managed object: linked objects and list elements are made managed. */
    void assign(Realm realm, Object target, Field f, Object value, boolean update, Map<Object, Object> done) {
        if (f.getType() == RealmList.class || (isList(f) && value instanceof RealmList)) {
            List<Object> elements = value == null ? new ArrayList<>() : new ArrayList<>((List<?>) value);
            RealmList<Object> list = managedList(realm, target, f);
            list.data.clear();
            for (Object e : elements) list.data.add(e != null && isModel(e.getClass()) ? manage(realm, e, update || hasKey(e), done) : e);
        } else if (value != null && isModel(value.getClass())) {
            set(f, target, manage(realm, value, update || hasKey(value), done));
        } else {
            set(f, target, copyValue(value));
        }
    }

    @SuppressWarnings("unchecked")
    private RealmList<Object> managedList(Realm realm, Object owner, Field f) {
        Object v = get(f, owner);
        if (v instanceof RealmList && ((RealmList<?>) v).store == this && ((RealmList<?>) v).owner == owner) return (RealmList<Object>) v;
        RealmList<Object> list = new RealmList<>();
        list.store = this;
        list.realm = realm;
        list.owner = owner;
        list.elementClass = target(f);
        set(f, owner, list);
        return list;
    }

    private void register(Realm realm, Object obj) {
        ClassInfo ci = info(obj.getClass());
        tables.computeIfAbsent(ci.type, k -> new ArrayList<>()).add(obj);
        if (ci.primaryKey != null) keys.computeIfAbsent(ci.type, k -> new HashMap<>()).put(key(get(ci.primaryKey, obj)), obj);
        META.put(obj, new Meta(this, realm));
        for (Field f : ci.backlinks) {
            if (target(f) != null) set(f, obj, backlinks(realm, obj, target(f), f.getAnnotation(LinkingObjects.class).value()));
        }
    }

    /** A live result of the objects of class source whose field (link or list) holds obj. */
    @SuppressWarnings("unchecked")
    private <E> RealmResults<E> backlinks(Realm realm, Object obj, Class<E> source, String field) {
        return new RealmResults<>(realm, source, () -> {
            Field f = info(source).field(field);
            List<E> out = new ArrayList<>();
            for (Object o : table(source)) {
                Object v = get(f, o);
                if (v == obj || (v instanceof List && ((List<?>) v).stream().anyMatch(e -> e == obj))) out.add((E) o);
            }
            return out;
        });
    }

    /** A detached deep copy; links deeper than depth are left null. */
    static Object detach(Object src, int depth, Map<Object, Object> done) {
        if (src == null || depth < 0) return null;
        if (done.containsKey(src)) return done.get(src);
        ClassInfo ci = info(src.getClass());
        Object copy = newInstance(ci.type);
        done.put(src, copy);
        for (Field f : ci.fields) {
            Object v = get(f, src);
            if (v instanceof List) {
                RealmList<Object> list = depth > 0 || target(f) == null ? new RealmList<>() : null;
                if (list != null) for (Object e : (List<?>) v) list.data.add(e != null && isModel(e.getClass()) ? detach(e, depth - 1, done) : e);
                set(f, copy, list);
            } else {
                set(f, copy, v != null && isModel(v.getClass()) ? detach(v, depth - 1, done) : copyValue(v));
            }
        }
        for (Field f : ci.backlinks) set(f, copy, null);
        return copy;
    }

    /** Deletes objects: they become invalid and are taken out of every list and link. */
    void delete(Collection<?> objects) {
        requireTransaction();
        Set<Object> dead = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object o : objects) {
            Meta m = META.get(o);
            if (m == null || m.store != this) throw new IllegalArgumentException("Object is not managed by this Realm.");
            if (m.deleted) throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
            m.deleted = true;
            dead.add(o);
        }
        if (dead.isEmpty()) return;
        for (List<Object> t : tables.values()) t.removeIf(dead::contains);
        reindex();
        for (Object o : allObjects()) {
            for (Field f : info(o.getClass()).fields) {
                Object v = get(f, o);
                if (v instanceof RealmList) ((RealmList<?>) v).data.removeIf(dead::contains);
                else if (v != null && dead.contains(v)) set(f, o, null);
            }
        }
    }

    // ------------------------------------------------------------------ transactions

    private static final class Snapshot {
        final Map<Class<?>, List<Object>> tables = new HashMap<>();
        final Map<Object, Object[]> values = new IdentityHashMap<>();
        final Map<RealmList<?>, List<Object>> lists = new IdentityHashMap<>();
    }

    void begin() {
        // A second begin on the same store throws at once, even from another handle or another
        // thread; Realm instead makes beginTransaction wait until the other write transaction
        // ends, and throws only when the same instance is already in one.
        if (snapshot != null) throw new IllegalStateException("The Realm is already in a write transaction in " + name);
        Snapshot s = new Snapshot();
        for (Map.Entry<Class<?>, List<Object>> e : tables.entrySet()) s.tables.put(e.getKey(), new ArrayList<>(e.getValue()));
        for (Object o : allObjects()) {
            List<Field> fields = info(o.getClass()).fields;
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                Object v = get(fields.get(i), o);
                values[i] = copyValue(v);
                if (v instanceof RealmList) s.lists.put((RealmList<?>) v, new ArrayList<>(((RealmList<?>) v).data));
            }
            s.values.put(o, values);
        }
        snapshot = s;
    }

    void commit() {
        requireTransaction();
        // Unmanaged objects or lists written onto managed objects are brought in only here, at
        // commit; Realm's setters copy them at the moment of the write, so until commit such a
        // field here still holds the unmanaged object.
        normalize();
        Snapshot s = snapshot;
        snapshot = null;
        version++;
        notifyObservers(s);
    }

    /** Puts back the objects, field values and list contents as they were at begin. */
    void cancel() {
        requireTransaction();
        Snapshot s = snapshot;
        snapshot = null;
        for (Object o : allObjects()) if (!s.values.containsKey(o)) META.get(o).deleted = true;
        tables.clear();
        for (Map.Entry<Class<?>, List<Object>> e : s.tables.entrySet()) tables.put(e.getKey(), new ArrayList<>(e.getValue()));
        for (Map.Entry<Object, Object[]> e : s.values.entrySet()) {
            List<Field> fields = info(e.getKey().getClass()).fields;
            for (int i = 0; i < fields.size(); i++) set(fields.get(i), e.getKey(), copyValue(e.getValue()[i]));
            META.get(e.getKey()).deleted = false;
        }
        for (Map.Entry<RealmList<?>, List<Object>> e : s.lists.entrySet()) {
            @SuppressWarnings("unchecked") List<Object> data = (List<Object>) e.getKey().data;
            data.clear();
            data.addAll(e.getValue());
        }
        reindex();
        version++;
    }

    /** Brings in an unmanaged object or list set directly on a managed object, as Realm's setters do. */
    private void normalize() {
        for (Object o : allObjects()) {
            for (Field f : info(o.getClass()).fields) {
                Object v = get(f, o);
                Meta vm = v != null && isModel(v.getClass()) ? META.get(v) : null;
                boolean foreignLink = v != null && isModel(v.getClass()) && (vm == null || vm.store != this);
                boolean foreignList = f.getType() == RealmList.class
                        && (!(v instanceof RealmList) || ((RealmList<?>) v).store != this || ((RealmList<?>) v).owner != o);
                if (foreignLink || foreignList) assign(META.get(o).owner, o, f, v, true, new IdentityHashMap<>());
            }
        }
    }

    // ------------------------------------------------------------------ change notices

    private static final class Observer {
        final Realm realm;
        final Object target;
        final Object listener;
        List<Object> last;
        Observer(Realm realm, Object target, Object listener, List<Object> last) {
            this.realm = realm;
            this.target = target;
            this.listener = listener;
            this.last = last;
        }
    }

    void observe(Realm realm, Object target, Object listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        for (Observer o : observers) if (o.target == target && o.listener.equals(listener)) return;
        List<Object> last = target instanceof RealmCollectionBase ? new ArrayList<>(((RealmCollectionBase<?>) target).elements()) : null;
        observers.add(new Observer(realm, target, listener, last));
    }

    /** Removes one listener of target, or all of them when listener is null. */
    void unobserve(Object target, Object listener) {
        observers.removeIf(o -> o.target == target && (listener == null || o.listener.equals(listener)));
    }

    void unobserveAll(Realm realm) { observers.removeIf(o -> o.realm == realm); }

    /** Runs at the end of a commit, synchronously: listeners whose collection or object changed are called. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void notifyObservers(Snapshot s) {
        if (observers.isEmpty()) return;
        Set<Object> direct = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object o : allObjects()) if (!s.values.containsKey(o) || differs(o, s)) direct.add(o);
        for (Object o : s.values.keySet()) if (isDeleted(o)) direct.add(o);
        Map<Object, Boolean> memo = new IdentityHashMap<>();
        Predicate<Object> changed = o -> changedDeep(o, direct, memo, 0);
        for (Observer ob : new ArrayList<>(observers)) {
            if (!observers.contains(ob)) continue;
            if (ob.target instanceof RealmCollectionBase) {
                List<Object> now = new ArrayList<>(((RealmCollectionBase<?>) ob.target).elements());
                ChangeSet cs = ChangeSet.diff(ob.last, now, changed);
                if (cs.deletions.length + cs.insertions.length + cs.changes.length == 0) continue;
                ob.last = now;
                if (ob.listener instanceof OrderedRealmCollectionChangeListener) ((OrderedRealmCollectionChangeListener) ob.listener).onChange(ob.target, cs);
                else ((RealmChangeListener) ob.listener).onChange(ob.target);
            } else if (changed.test(ob.target)) {
                ((RealmChangeListener) ob.listener).onChange(ob.target);
            }
        }
    }

    private boolean differs(Object o, Snapshot s) {
        Object[] old = s.values.get(o);
        List<Field> fields = info(o.getClass()).fields;
        for (int i = 0; i < fields.size(); i++) {
            Object now = get(fields.get(i), o);
            Object was = old[i];
            if (now instanceof RealmList || was instanceof RealmList) {
                if (now != was || !same(s.lists.get(now), ((RealmList<?>) now).data)) return true;
            } else if ((now != null && isModel(now.getClass())) || (was != null && isModel(was.getClass()))) {
                if (now != was) return true;
            } else if (!Objects.deepEquals(now, was)) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(List<?> a, List<?> b) {
        if (a == null || b == null || a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (a.get(i) != b.get(i)) return false;
        return true;
    }

    /** Changed itself, or through objects it links to (up to four links away), as Realm reports it. */
    private boolean changedDeep(Object o, Set<Object> direct, Map<Object, Boolean> memo, int depth) {
        if (o == null || direct.contains(o)) return o != null;
        if (depth >= 4 || !isModel(o.getClass()) || memo.containsKey(o)) return Boolean.TRUE.equals(memo.get(o));
        memo.put(o, false);
        boolean result = false;
        for (Field f : info(o.getClass()).fields) {
            Object v = target(f) == null ? null : get(f, o);
            for (Object e : v instanceof List ? (List<?>) v : Collections.singletonList(v)) result = result || changedDeep(e, direct, memo, depth + 1);
        }
        memo.put(o, result);
        return result;
    }

    static final class ChangeSet implements OrderedCollectionChangeSet {
        final int[] deletions, insertions, changes;

        ChangeSet(int[] deletions, int[] insertions, int[] changes) {
            this.deletions = deletions;
            this.insertions = insertions;
            this.changes = changes;
        }

        /** Identity diff; a reordering is reported as deletion of all old rows and insertion of all new ones. */
        static ChangeSet diff(List<Object> old, List<Object> now, Predicate<Object> changed) {
            Set<Object> inOld = Collections.newSetFromMap(new IdentityHashMap<>());
            Set<Object> inNew = Collections.newSetFromMap(new IdentityHashMap<>());
            inOld.addAll(old);
            inNew.addAll(now);
            List<Object> keptOld = new ArrayList<>(old), keptNew = new ArrayList<>(now);
            keptOld.removeIf(o -> !inNew.contains(o));
            keptNew.removeIf(o -> !inOld.contains(o));
            if (!same(keptOld, keptNew)) return new ChangeSet(indices(old, o -> true), indices(now, o -> true), new int[0]);
            return new ChangeSet(indices(old, o -> !inNew.contains(o)), indices(now, o -> !inOld.contains(o)),
                    indices(now, o -> inOld.contains(o) && changed.test(o)));
        }

        private static int[] indices(List<Object> l, Predicate<Object> p) {
            int n = 0;
            int[] out = new int[l.size()];
            for (int i = 0; i < l.size(); i++) if (p.test(l.get(i))) out[n++] = i;
            return Arrays.copyOf(out, n);
        }

        private static Range[] ranges(int[] indices) {
            List<Range> out = new ArrayList<>();
            for (int i = 0, j; i < indices.length; i = j + 1) {
                for (j = i; j + 1 < indices.length && indices[j + 1] == indices[j] + 1; ) j++;
                out.add(new Range(indices[i], j - i + 1));
            }
            return out.toArray(new Range[0]);
        }

        @Override public int[] getDeletions() { return deletions.clone(); }
        @Override public int[] getInsertions() { return insertions.clone(); }
        @Override public int[] getChanges() { return changes.clone(); }
        @Override public Range[] getDeletionRanges() { return ranges(deletions); }
        @Override public Range[] getInsertionRanges() { return ranges(insertions); }
        @Override public Range[] getChangeRanges() { return ranges(changes); }
        @Override public Throwable getError() { return null; }
        @Override public boolean isCompleteResult() { return true; }
        /**
         * Always UPDATE, with no error and a complete result, and observe does not call a listener
         * when it is added; Realm reports State.INITIAL for the first notice a listener gets and
         * State.ERROR, with its error, when the query failed.
         */
        @Override public State getState() { return State.UPDATE; }
    }
}
