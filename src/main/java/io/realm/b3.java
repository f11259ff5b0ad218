/*
 * Declares a wide accessor set for a record holding strings, primitive and boxed doubles, ints,
 * longs, booleans and dates. Each setter takes one value and returns void, and each getter takes
 * no arguments. No method links one member to another.
 */
package io.realm;

import java.util.Date;

public interface b3 {

    public String A0();
    public void A1(double value);

    public String B1();
    public String C0();
    public boolean C1();
    public void D0(double value);

    public double D1();
    public String E();
    public void E0(double value);

    public double E1();
    /**
     * F, H, J and m0 set dates, and T, V, X and r0 read them. F, H, T and V carry the same names
     * and types as in b1.
     */
    public void F(Date value);

    public void F0(String value);

    public String F1();
    /**
     * G, J1, N1 and n1 take an int, while the getters x, Y0, p0 and y1 return one. Which setter
     * feeds which getter cannot be seen from the names.
     */
    public void G(int value);

    public double G1();
    public void H(Date value);

    public double H0();
    public void H1(boolean value);

    public String I();
    public double I0();
    public String I1();
    public void J(Date value);

    public void J0(String value);

    public void J1(int value);

    public void K(String value);

    /**
     * K1, L1, M1 and O1 take a boxed Double, so they can be handed null, which primitive double
     * setters such as A1 cannot receive. To match them, R0, l1, v0 and z1 return Double.
     */
    public void K1(Double value);

    public void L(double value);

    public void L1(Double value);

    public void M1(Double value);

    public void N(String value);

    public double N0();
    public void N1(int value);

    public String O();
    public void O0(String value);

    public void O1(Double value);

    public double P();
    public double P0();
    public String Q();
    public double Q0();
    public void R(String value);

    public Double R0();
    public String S();
    public String S0();
    public Date T();
    public double T0();
    public void U(String value);

    public void U0(double value);

    public Date V();
    public double V0();
    public double W();
    public double W0();
    public Date X();
    public double X0();
    public int Y0();
    public String Z();
    public String Z0();
    /**
     * Returns a primitive long, which conflicts with b1's a() returning Long. No class can
     * implement both interfaces.
     */
    public long a();
    public void a0(String value);

    public void a1(String value);

    public void b(long value);

    public String b0();
    public void b1(double value);

    public void c(String value);

    public String c0();
    public void c1(double value);

    public String d();
    public void d0(String value);

    public void d1(double value);

    public void e(long value);

    public void e0(String value);

    public void e1(String value);

    public long f();
    public void f0(double value);

    public double f1();
    public String g();
    public String g0();
    public void g1(double value);

    public void h(String value);

    public String h0();
    /**
     * h1 and C1 are the only boolean getters, matched by the setters H1 and p1.
     */
    public boolean h1();
    public String i();
    public void i0(double value);

    public void i1(double value);

    public String j();
    public double j1();
    public void k(String value);

    public long k0();
    public void k1(double value);

    public void l(String value);

    public void l0(String value);

    public Double l1();
    public String m();
    public void m0(Date value);

    public void m1(String value);

    public void n(String value);

    public void n0(String value);

    public void n1(int value);

    public String o();
    public void o1(double value);

    public void p(String value);

    public int p0();
    public void p1(boolean value);

    public void q(String value);

    public void q0(long value);

    public void q1(String value);

    public String r();
    public Date r0();
    public void r1(double value);

    public String s();
    public void s0(String value);

    public void s1(double value);

    public double t0();
    public void t1(double value);

    public void u(String value);

    public void u0(String value);

    public double u1();
    public Double v0();
    public void v1(double value);

    public void w1(double value);

    public int x();
    public double x0();
    public String x1();
    public String y0();
    public int y1();
    public void z0(String value);

    public Double z1();
}
