/*
 * Declares paired accessors for a record of dates, strings, one Long and two d0 collections. Each
 * setter takes one value and returns void, and each getter takes none. Per type the counts match
 * each way: four Date and eight String.
 */
package io.realm;

import com.example.app.module.summary.model.SummaryDetail;
import com.example.app.module.summary.model.SummaryLine;

import java.util.Date;

public interface b1 {

    public void F(Date value);

    public void H(Date value);

    public void R(String value);

    public Date T();

    public Date V();

    /**
     * Returns a boxed Long, which can be null. It clashes with the long a() of b2 and b3, so no
     * class can implement this interface together with either of them.
     */
    public Long a();

    public String b0();

    public void c(String value);

    public String d();

    public void d0(String value);

    public String e0();

    public void f0(Long value);

    public String g();

    public void g0(d0<SummaryLine> value);

    public void h0(String value);

    public void i(String value);

    public void j0(d0<SummaryDetail> value);

    public String k0();

    public void l(String value);

    public void l0(String value);

    public String m();

    public d0<SummaryDetail> m0();

    public d0<SummaryLine> n0();

    public void o0(String value);

    public Date p0();

    public void q0(Date value);

    public Date r0();

    public String s0();

    public String t();

    public void t0(Date value);
}
