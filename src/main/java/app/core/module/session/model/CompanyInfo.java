/*
 * Read-only holder of the company details for printouts. Nothing in the class assigns its fields,
 * so each getter returns null unless the object was filled by reflection, as Gson does.
 */
package app.core.module.session.model;

/**
 * The company the signed-in account belongs to, as printouts head it.
 */
public class CompanyInfo {
    private String name;
    private String address;
    private String phone;
    private String taxNo;
    private String email;
    private String city;
    private String regNo;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public String getRegNo() {
        return regNo;
    }
}
