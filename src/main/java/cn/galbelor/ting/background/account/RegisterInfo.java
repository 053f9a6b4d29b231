/*
 * Holds the values a registration sends: fixed phone, code, name and password, plus mid and gender
 * that stay at -1 to mean unset.
 */
package cn.galbelor.ting.background.account;

/**
 * 注册的信息
 */

public class RegisterInfo {
    private String phone;
    private String code;
    private String name;
    private String password;
    /**
     * Public and mutable; RegisterRequest sends mid or gender only after a caller changes it from
     * -1.
     */
    public long mid = -1;
    public int gender = -1;

    public RegisterInfo(String phone, String code, String name, String password) {
        this.phone = phone;
        this.password = password;
        this.code = code;
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
