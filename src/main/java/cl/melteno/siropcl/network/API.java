/*
 * Declares the Retrofit endpoints of the backend. Each one is a GET to a PHP script, with every
 * argument sent as a query-string parameter named in Spanish. Calls are returned unexecuted, so
 * the caller picks enqueue or execute. MainActivity chains login and then checkChannels.
 */
package cl.melteno.siropcl.network;

import cl.melteno.siropcl.network.response.AddChannelResponse;
import cl.melteno.siropcl.network.response.LoginResponse;
import cl.melteno.siropcl.network.response.RegisterResponse;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface API {

    /**
     * The two password entries go out as separate parameters, clave1 and clave2, next to the other
     * profile fields.
     */
    @GET("registrousuarios.php")
    Call<RegisterResponse> registerlogin(@Query("usuario") String username,
                                         @Query("clave1") String pass1,
                                         @Query("clave2") String pass2,
                                         @Query("mail") String email,
                                         @Query("nombreusuario") String name,
                                         @Query("telefono") String phoneNumber);


    @GET("loginusuarios.php")
    Call<LoginResponse> login(@Query("usuario") String username,
                              @Query("clave") String pass);



    @GET("agregarcanales.php")
    Call<AddChannelResponse> addChannels(@Query("canal") String channelName,
                                         @Query("usuario")  String username,
                                         @Query("clave") String pass);


    /**
     * Typed as an org.json JSONArray, so the converter registered on the client that builds this
     * interface must be able to produce that type.
     */
    @GET("comprobarcanales.php")
    Call<JSONArray> checkChannels(@Query("usuario") String username);


    /**
     * The result is typed as Object, so the response body is not mapped to a model class.
     */
    @GET("eliminarcanal.php")
    Call<Object> deleteChannel(@Query("usuario") String username,
                               @Query("canal") String channelName);


    @GET("listanotificaciones.php")
    Call<JSONArray> notificationsList(@Query("canal") String channelName);

}
