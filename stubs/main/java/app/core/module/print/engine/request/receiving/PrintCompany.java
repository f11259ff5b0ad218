// Stand-in for the print engine's receiving request (see PrintManager): the company a receiving printout is headed with.
package app.core.module.print.engine.request.receiving;

public class PrintCompany {
    private String name;
    private String address;
    private String phone;
    private String taxType;
    private String taxNo;
    private String email;
    private String city;
    private String regNo;

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }
}
