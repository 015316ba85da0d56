/*
 * Maps one notification record from a JSON payload onto fields through Gson. Each public field
 * names the Spanish key it is read from and is marked for inclusion with @Expose. Every value,
 * including the id, date and coordinates, is kept as a String, so any numeric parsing is left to
 * callers. The getters only return the fields.
 */
package cl.melteno.siropcl.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Notification {

    /**
     * Kept as a String, while Channel stores the last checked notification id as an int, so
     * comparing the two needs a conversion.
     */
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("fecha")
    @Expose
    public String date;

    @SerializedName("canal")
    @Expose
    public String channelName;

    @SerializedName("nombrecanal")
    @Expose
    public String channelRealName;

    @SerializedName("titulo")
    @Expose
    public String title;

    @SerializedName("cuerpo")
    @Expose
    public String mainMessage;

    @SerializedName("textocompartir")
    @Expose
    public String textToShare;

    @SerializedName("direccion")
    @Expose
    public String address;

    @SerializedName("tipodetalle")
    @Expose
    public String detailType;

    @SerializedName("detalle")
    @Expose
    public String detail;

    /**
     * Latitude and longitude arrive as text; a key missing from the JSON leaves the field null
     * rather than zero.
     */
    @SerializedName("latitud")
    @Expose
    public String latitude;

    @SerializedName("longitud")
    @Expose
    public String longitude;

    @SerializedName("grifos")
    @Expose
    public String fireHydrants;

    @SerializedName("clavepalabras")
    @Expose
    public String keyWords;

    @SerializedName("clavefoto")
    @Expose
    public String keyPicture;

    /**
     * The fields are public too, so these getters are not the only way in. Gson fills the fields
     * directly by reflection, not through these methods.
     */
    public String getId() {
        return id;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelRealName() {
        return channelRealName;
    }

    public String getMainMessage() {
        return mainMessage;
    }

    public String getTitle() {
        return title;
    }

    public String getTextToShare() {
        return textToShare;
    }

    public String getDetailType() {
        return detailType;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getFireHydrants() {
        return fireHydrants;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public String getKeyPicture() {
        return keyPicture;
    }

    public String getAddress() {
        return address;
    }

    public String getDate() {
        return date;
    }

    public String getDetail() {
        return detail;
    }
}
