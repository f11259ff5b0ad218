/*
 * Specializes p for byte[] elements. Each override casts the element and forwards it, with its
 * index where one applies, to calls on b. d lets null through and rejects any other value that is
 * not a byte[].
 */
package io.realm;

import io.realm.internal.OsList;

import java.util.Locale;

final class b_2 extends p<byte[]> {
    b_2(a_2 baseRealm, OsList osList,
            Class<byte[]> itemClass) {
        super(baseRealm, osList, itemClass);
    }

    @Override
    public void c(Object value) {
        // A null passes this cast, but any other value that is not a byte[] throws
        // ClassCastException here instead of d's message.
        b.a((byte[]) value);
    }

    @Override
    protected void d(Object value) {
        if (value == null) {
            return;
        }

        if (!(value instanceof byte[])) {
            // For a String value, the message reads "Unacceptable value type. Acceptable: byte[],
            // actual: java.lang.String ."
            throw new IllegalArgumentException(String.format(Locale.ENGLISH, "Unacceptable value type. Acceptable: %1$s, actual: %2$s .",
                    "byte[]", value.getClass().getName()));
        }
    }

    @Override
    public void k(int index, Object value) {
        b.v(index, (byte[]) value);
    }

    @Override
    protected void s(int index, Object value) {
        b.N(index, (byte[]) value);
    }

    @Override
    public byte[] g(int index) {
        return (byte[]) b.u(index);
    }

    @Override
    public boolean f() {
        return false;
    }
}
