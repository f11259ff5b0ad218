// Part of an in-memory stand-in for Realm (io.realm.RealmQuery).
package io.realm;

import java.lang.reflect.Field;
import java.util.*;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * Filters, sorts and aggregates stored objects by field name, with dotted paths through links and
 * lists (a list matches if any element does).
 */
public class RealmQuery<E> {
    private enum Kind { STRING, NUMBER, BOOLEAN, DATE, ANY }

    /** One group: a disjunction of conjunctions (and binds tighter than or). */
    private static final class Group {
        final List<List<Predicate<Object>>> terms = new ArrayList<>(List.of(new ArrayList<>()));
        final boolean negated;
        Group(boolean negated) { this.negated = negated; }

        Predicate<Object> compile() {
            List<List<Predicate<Object>>> copy = new ArrayList<>();
            for (List<Predicate<Object>> t : terms) if (!t.isEmpty()) copy.add(new ArrayList<>(t));
            Predicate<Object> p = o -> copy.isEmpty() || copy.stream().anyMatch(t -> t.stream().allMatch(q -> q.test(o)));
            return negated ? p.negate() : p;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Supplier<List<E>> source;
    private final Deque<Group> groups = new ArrayDeque<>(List.of(new Group(false)));
    private boolean negateNext;
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();
    private String[] distinctFields;
    private long limit = -1;

    /** clazz is null for a query over an unmanaged list of unknown element class (no field checks then). */
    RealmQuery(Realm realm, Class<E> clazz, Supplier<List<E>> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
    }

    public boolean isValid() { return realm == null || !realm.isClosed(); }
    public Realm getRealm() { return realm; }

    private RealmQuery<E> add(Predicate<Object> p) {
        List<List<Predicate<Object>>> terms = groups.peek().terms;
        terms.get(terms.size() - 1).add(negateNext ? p.negate() : p);
        negateNext = false;
        return this;
    }

    /** Checks the path against the model classes, and the value type against the field type, as Realm does. */
    private Field check(String path, Kind kind) {
        if (path == null || path.isEmpty()) throw new IllegalArgumentException("Non-empty field name required.");
        if (realm != null) realm.checkOpen();
        Class<?> c = clazz;
        Field f = null;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            if (c == null) return null;
            f = RealmStore.info(c).field(parts[i]);
            c = RealmStore.target(f);
            if (i < parts.length - 1 && c == null) throw new IllegalArgumentException("Invalid query: '" + parts[i] + "' in '" + path + "' is not a link.");
        }
        if (kind != Kind.ANY && kind != kindOf(f.getType())) {
            throw new IllegalArgumentException("Field '" + path + "': type mismatch. Was " + f.getType().getSimpleName() + ", expected " + kind + ".");
        }
        return f;
    }

    private static Kind kindOf(Class<?> t) {
        if (t == String.class) return Kind.STRING;
        if (t == boolean.class || t == Boolean.class) return Kind.BOOLEAN;
        if (Date.class.isAssignableFrom(t)) return Kind.DATE;
        return (t.isPrimitive() && t != char.class) || Number.class.isAssignableFrom(t) ? Kind.NUMBER : Kind.ANY;
    }

    private static Kind kindOfValue(Object v) { return v == null ? Kind.ANY : kindOf(v.getClass()); }

    /** Passes when any value at the path passes the test. */
    private RealmQuery<E> any(String path, Kind kind, Predicate<Object> test) {
        check(path, kind);
        String[] parts = path.split("\\.");
        return add(o -> RealmStore.values(o, parts).stream().anyMatch(test));
    }

    static int compare(Object a, Object b) {
        if (a == b) return 0;
        if (a == null || b == null) return a == null ? -1 : 1;
        if (a instanceof Number && b instanceof Number) {
            boolean whole = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
            return whole ? Long.compare(((Number) a).longValue(), ((Number) b).longValue())
                    : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        if (a instanceof Boolean && b instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof String && b instanceof String) return ((String) a).compareTo((String) b);
        throw new IllegalArgumentException("Cannot compare " + a.getClass().getSimpleName() + " with " + b.getClass().getSimpleName());
    }

    private static boolean same(Object a, Object b, Case casing) {
        if (a instanceof String && b instanceof String && casing == Case.INSENSITIVE) return ((String) a).equalsIgnoreCase((String) b);
        return a == null || b == null ? a == b : compare(a, b) == 0;
    }

    private RealmQuery<E> eq(String field, Object value, Case casing) { return any(field, kindOfValue(value), v -> same(v, value, casing)); }
    private RealmQuery<E> ne(String field, Object value, Case casing) { return any(field, kindOfValue(value), v -> !same(v, value, casing)); }
    private RealmQuery<E> cmp(String field, Object value, IntPredicate test) { return any(field, kindOfValue(value), v -> v != null && test.test(compare(v, value))); }

    private RealmQuery<E> in(String field, Object[] values, Case casing) {
        if (values == null || values.length == 0) throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        return any(field, kindOfValue(values[0]), v -> Arrays.stream(values).anyMatch(x -> same(v, x, casing)));
    }

    private RealmQuery<E> between(String field, Object from, Object to) {
        return any(field, kindOfValue(from), v -> v != null && compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    private RealmQuery<E> text(String field, String value, Case casing, Pattern pattern) {
        // Folds case across all of Unicode; Realm's case-insensitive matching covers only the
        // Latin Basic, Latin Supplement and Latin Extended A and B ranges.
        int flags = casing == Case.INSENSITIVE ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
        Pattern p = Pattern.compile(pattern.pattern(), flags | Pattern.DOTALL);
        return any(field, Kind.STRING, v -> v != null && value != null && p.matcher((String) v).matches());
    }

    private static Pattern regex(String before, String value, String after) {
        return Pattern.compile(before + Pattern.quote(value == null ? "" : value) + after);
    }

    private static boolean emptyValue(Object v) {
        return (v instanceof String && ((String) v).isEmpty()) || (v instanceof Collection && ((Collection<?>) v).isEmpty())
                || (v instanceof byte[] && ((byte[]) v).length == 0);
    }

    public RealmQuery<E> isNull(String fieldName) { return any(fieldName, Kind.ANY, Objects::isNull); }
    public RealmQuery<E> isNotNull(String fieldName) { return any(fieldName, Kind.ANY, Objects::nonNull); }
    /** Empty string or empty list. */
    public RealmQuery<E> isEmpty(String fieldName) { return any(fieldName, Kind.ANY, RealmQuery::emptyValue); }
    /** Non-empty string or list (null matches neither this nor isEmpty). */
    public RealmQuery<E> isNotEmpty(String fieldName) { return any(fieldName, Kind.ANY, v -> v != null && !emptyValue(v)); }

    public RealmQuery<E> equalTo(String fieldName, String value) { return eq(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) { return eq(fieldName, value, casing); }
    public RealmQuery<E> equalTo(String fieldName, Integer value) { return eq(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> equalTo(String fieldName, Long value) { return eq(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> equalTo(String fieldName, Double value) { return eq(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> equalTo(String fieldName, Boolean value) { return eq(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> equalTo(String fieldName, Date value) { return eq(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> notEqualTo(String fieldName, String value) { return ne(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) { return ne(fieldName, value, casing); }
    public RealmQuery<E> notEqualTo(String fieldName, Integer value) { return ne(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> notEqualTo(String fieldName, Long value) { return ne(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> notEqualTo(String fieldName, Double value) { return ne(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) { return ne(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> notEqualTo(String fieldName, Date value) { return ne(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> in(String fieldName, String[] values) { return in(fieldName, values, Case.SENSITIVE); }
    public RealmQuery<E> in(String fieldName, String[] values, Case casing) { return in(fieldName, (Object[]) values, casing); }
    public RealmQuery<E> in(String fieldName, Integer[] values) { return in(fieldName, values, Case.SENSITIVE); }
    public RealmQuery<E> in(String fieldName, Long[] values) { return in(fieldName, values, Case.SENSITIVE); }

    public RealmQuery<E> greaterThan(String fieldName, int value) { return cmp(fieldName, value, c -> c > 0); }
    public RealmQuery<E> greaterThan(String fieldName, long value) { return cmp(fieldName, value, c -> c > 0); }
    public RealmQuery<E> greaterThan(String fieldName, double value) { return cmp(fieldName, value, c -> c > 0); }
    public RealmQuery<E> greaterThan(String fieldName, float value) { return cmp(fieldName, value, c -> c > 0); }
    public RealmQuery<E> greaterThan(String fieldName, Date value) { return cmp(fieldName, value, c -> c > 0); }
    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) { return cmp(fieldName, value, c -> c >= 0); }
    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) { return cmp(fieldName, value, c -> c >= 0); }
    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) { return cmp(fieldName, value, c -> c >= 0); }
    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, float value) { return cmp(fieldName, value, c -> c >= 0); }
    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) { return cmp(fieldName, value, c -> c >= 0); }
    public RealmQuery<E> lessThan(String fieldName, int value) { return cmp(fieldName, value, c -> c < 0); }
    public RealmQuery<E> lessThan(String fieldName, long value) { return cmp(fieldName, value, c -> c < 0); }
    public RealmQuery<E> lessThan(String fieldName, double value) { return cmp(fieldName, value, c -> c < 0); }
    public RealmQuery<E> lessThan(String fieldName, float value) { return cmp(fieldName, value, c -> c < 0); }
    public RealmQuery<E> lessThan(String fieldName, Date value) { return cmp(fieldName, value, c -> c < 0); }
    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) { return cmp(fieldName, value, c -> c <= 0); }
    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) { return cmp(fieldName, value, c -> c <= 0); }
    public RealmQuery<E> lessThanOrEqualTo(String fieldName, double value) { return cmp(fieldName, value, c -> c <= 0); }
    public RealmQuery<E> lessThanOrEqualTo(String fieldName, float value) { return cmp(fieldName, value, c -> c <= 0); }
    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) { return cmp(fieldName, value, c -> c <= 0); }
    public RealmQuery<E> between(String fieldName, int from, int to) { return between(fieldName, (Object) from, to); }
    public RealmQuery<E> between(String fieldName, long from, long to) { return between(fieldName, (Object) from, to); }
    public RealmQuery<E> between(String fieldName, double from, double to) { return between(fieldName, (Object) from, to); }
    public RealmQuery<E> between(String fieldName, float from, float to) { return between(fieldName, (Object) from, to); }
    public RealmQuery<E> between(String fieldName, Date from, Date to) { return between(fieldName, (Object) from, to); }

    public RealmQuery<E> contains(String fieldName, String value) { return contains(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> contains(String fieldName, String value, Case casing) { return text(fieldName, value, casing, regex(".*", value, ".*")); }
    public RealmQuery<E> beginsWith(String fieldName, String value) { return beginsWith(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) { return text(fieldName, value, casing, regex("", value, ".*")); }
    public RealmQuery<E> endsWith(String fieldName, String value) { return endsWith(fieldName, value, Case.SENSITIVE); }
    public RealmQuery<E> endsWith(String fieldName, String value, Case casing) { return text(fieldName, value, casing, regex(".*", value, "")); }
    public RealmQuery<E> like(String fieldName, String value) { return like(fieldName, value, Case.SENSITIVE); }

    /** {@code *} matches any run of characters, {@code ?} one character. */
    public RealmQuery<E> like(String fieldName, String value, Case casing) {
        StringBuilder regex = new StringBuilder();
        for (char ch : (value == null ? "" : value).toCharArray()) {
            regex.append(ch == '*' ? ".*" : ch == '?' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return text(fieldName, value, casing, Pattern.compile(regex.toString()));
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new UnsupportedOperationException("endGroup() without a matching beginGroup().");
        return add(groups.pop().compile());
    }

    public RealmQuery<E> or() {
        List<List<Predicate<Object>>> terms = groups.peek().terms;
        if (terms.get(terms.size() - 1).isEmpty()) throw new UnsupportedOperationException("Missing left-hand side of OR.");
        terms.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() { return this; }

    public RealmQuery<E> not() {
        negateNext = !negateNext;
        return this;
    }

    public RealmQuery<E> sort(String fieldName) { return sort(new String[] {fieldName}, new Sort[] {Sort.ASCENDING}); }
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) { return sort(new String[] {fieldName}, new Sort[] {sortOrder}); }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[] {fieldName1, fieldName2}, new Sort[] {sortOrder1, sortOrder2});
    }

    /** Nulls sort first in ascending order; strings by their natural (case-sensitive) order. */
    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames == null || sortOrders == null || fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders must match.");
        }
        // Any path that check accepts is allowed here, including one through a list, which then
        // sorts by the first value found; Realm rejects sorting over to-many links.
        for (String f : fieldNames) check(f, Kind.ANY);
        sortFields.addAll(Arrays.asList(fieldNames));
        this.sortOrders.addAll(Arrays.asList(sortOrders));
        return this;
    }

    public RealmQuery<E> distinct(String fieldName, String... remainingFieldNames) {
        List<String> all = new ArrayList<>(List.of(fieldName));
        all.addAll(Arrays.asList(remainingFieldNames));
        for (String f : all) check(f, Kind.ANY);
        distinctFields = all.toArray(new String[0]);
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        this.limit = limit;
        return this;
    }

    private static Object first(Object o, String path) {
        List<Object> v = RealmStore.values(o, path.split("\\."));
        return v.isEmpty() ? null : v.get(0);
    }

    /** The query as it stands, as a repeatable computation: results re-run it when read after a change. */
    private Supplier<List<E>> pipeline() {
        if (groups.size() != 1) throw new UnsupportedOperationException("Missing endGroup() for a beginGroup().");
        Predicate<Object> filter = groups.peek().compile();
        String[] distinct = distinctFields;
        long max = limit;
        Comparator<Object> order = null;
        for (int i = 0; i < sortFields.size(); i++) {
            String f = sortFields.get(i);
            Comparator<Object> c = (a, b) -> compare(first(a, f), first(b, f));
            c = sortOrders.get(i) == Sort.DESCENDING ? c.reversed() : c;
            order = order == null ? c : order.thenComparing(c);
        }
        Comparator<Object> sorter = order;
        // Distinct runs first and keeps the earliest match in source order, then the sort, then
        // the limit, whatever the order of the calls; Realm applies sort, distinct and limit in
        // the order they were added, which can change the result.
        return () -> {
            List<E> out = new ArrayList<>();
            Set<List<Object>> seen = new HashSet<>();
            for (E o : source.get()) {
                if (o == null || RealmStore.isDeleted(o) || !filter.test(o)) continue;
                if (distinct != null && !seen.add(Arrays.stream(distinct).map(f -> first(o, f)).collect(ArrayList::new, ArrayList::add, ArrayList::addAll))) continue;
                out.add(o);
            }
            if (sorter != null) out.sort(sorter);
            return max >= 0 && out.size() > max ? new ArrayList<>(out.subList(0, (int) max)) : out;
        };
    }

    public RealmResults<E> findAll() {
        if (realm != null) realm.checkOpen();
        return new RealmResults<>(realm, clazz, pipeline());
    }

    /** Runs at once; the results are loaded when returned. */
    public RealmResults<E> findAllAsync() { return findAll(); }

    public E findFirst() {
        if (realm != null) realm.checkOpen();
        List<E> all = pipeline().get();
        return all.isEmpty() ? null : all.get(0);
    }

    /** Runs at once; null (not an empty placeholder object) when nothing matches. */
    public E findFirstAsync() { return findFirst(); }

    public long count() { return pipeline().get().size(); }

    private List<Object> valuesOf(String fieldName, Kind kind) {
        check(fieldName, kind);
        String[] parts = fieldName.split("\\.");
        List<Object> out = new ArrayList<>();
        for (E o : pipeline().get()) for (Object v : RealmStore.values(o, parts)) if (v != null) out.add(v);
        return out;
    }

    /** True for integer fields (or, when the class is unknown, integer values). */
    private boolean integral(String fieldName, List<Object> values) {
        Field f = check(fieldName, Kind.NUMBER);
        Class<?> t = f != null ? f.getType() : values.isEmpty() ? Long.class : values.get(0).getClass();
        return !(t == double.class || t == Double.class || t == float.class || t == Float.class);
    }

    /** A Long for integer fields, a Double for floating ones. */
    public Number sum(String fieldName) {
        List<Object> values = valuesOf(fieldName, Kind.NUMBER);
        if (integral(fieldName, values)) return values.stream().mapToLong(v -> ((Number) v).longValue()).sum();
        return values.stream().mapToDouble(v -> ((Number) v).doubleValue()).sum();
    }

    public double average(String fieldName) {
        return valuesOf(fieldName, Kind.NUMBER).stream().mapToDouble(v -> ((Number) v).doubleValue()).average().orElse(0);
    }

    private Object extreme(String fieldName, Kind kind, int sign) {
        Object best = null;
        for (Object v : valuesOf(fieldName, kind)) if (best == null || compare(v, best) * sign > 0) best = v;
        if (kind == Kind.NUMBER && best != null && integral(fieldName, List.of(best))) return ((Number) best).longValue();
        return best;
    }

    public Number min(String fieldName) { return (Number) extreme(fieldName, Kind.NUMBER, -1); }
    public Number max(String fieldName) { return (Number) extreme(fieldName, Kind.NUMBER, 1); }
    public Date minimumDate(String fieldName) { return (Date) extreme(fieldName, Kind.DATE, -1); }
    public Date maximumDate(String fieldName) { return (Date) extreme(fieldName, Kind.DATE, 1); }
}
