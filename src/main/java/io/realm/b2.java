/*
 * Declares accessors for a record of boolean flags, two longs, three doubles, four strings and one
 * d0<StockLevel> collection. Each setter takes one value and returns void, and each getter takes
 * none. Per type the setter and getter counts match, with twelve of each for booleans.
 */
package io.realm;

import app.inventory.cache.StockLevel;

public interface b2 {

    public boolean A();

    public boolean B();

    public boolean C();

    public void D(d0<StockLevel> value);

    public void E(boolean value);

    public boolean F();

    public void G(boolean value);

    public boolean H();

    public void I(boolean value);

    public void J(boolean value);

    public double W();

    public long a();

    public void b(long value);

    public void c(boolean value);

    /**
     * Returns boolean here, but b1 and b3 declare d() returning String. One class therefore cannot
     * implement this interface together with either of them.
     */
    public boolean d();

    public void e(long value);

    public long f();

    public void f0(double value);

    public String g();

    public String g0();

    public void h(boolean value);

    public void h0(String value);

    public void i(String value);

    public void i0(double value);

    public void j(boolean value);

    public void j0(double value);

    public String k();

    public d0<StockLevel> l();

    public void m(boolean value);

    public void n(String value);

    public void o(String value);

    public double o0();

    public String p();

    public boolean q();

    public void r(boolean value);

    public boolean s();

    public boolean t();

    public void u(boolean value);

    public void v(boolean value);

    public boolean w();

    public boolean x();

    public double x0();

    public void y(boolean value);

    public boolean z();
}
