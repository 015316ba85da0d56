/*
 * Gson model of the register answer: success, usuario, nombreusuario, mail and telefono fill the
 * fields.
 */
package cl.melteno.siropcl.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterResponse {

    @SerializedName("success")
    @Expose
    private int registerStatus;

    @SerializedName("usuario")
    @Expose
    private String username;

    @SerializedName("nombreusuario")
    @Expose
    private String name;

    @SerializedName("mail")
    @Expose
    private String email;

    @SerializedName("telefono")
    @Expose
    private String phoneNumber;

    /**
     * True only when success is exactly 1. A missing key leaves the int at 0 and reads as false.
     */
    public boolean getRegisterStatus() {
        return registerStatus == 1;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
