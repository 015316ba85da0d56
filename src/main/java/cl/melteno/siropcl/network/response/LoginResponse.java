/*
 * Gson model of the login answer: the keys success, nombreusuario, mail and telefono fill the
 * fields, and the getters read them.
 */
package cl.melteno.siropcl.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("success")
    @Expose
    private int loginStatus;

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
     * Only a success value of exactly 1 counts. A 0, any other number, or a missing key (left at
     * 0) gives false.
     */
    public boolean getLoginStatus() {
        return loginStatus == 1;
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
