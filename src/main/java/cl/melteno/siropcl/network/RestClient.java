/*
 * Builds one Retrofit client for the backend the first time it is asked for, then returns that
 * same client on every later call. Retrofit asks converter factories in the order they were added.
 * The custom factory answers only for responses declared as JSONArray, and Gson reads every other
 * type.
 */
package cl.melteno.siropcl.network;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend API. JSONArray bodies are read as org.json arrays, every other body with Gson.
 */
public class RestClient {

    // The backend's address: the stand-in on this machine unless -Dsirop.api=http://host:port/ says otherwise.
    public static final String BASE_URL = System.getProperty("sirop.api", "http://127.0.0.1:8642/");

    /**
     * Cached after the first get, so every caller shares the same client and its converters.
     */
    private static API api;

    public static API get() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(new Converter.Factory() {
                        @Override
                        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                            // Returning null makes Retrofit move on to the Gson factory added
                            // next. If Gson came first, it would claim JSONArray too.
                            if (type != JSONArray.class) {
                                return null;
                            }
                            return new Converter<ResponseBody, JSONArray>() {
                                @Override
                                public JSONArray convert(ResponseBody body) throws IOException {
                                    try {
                                        // Reads the whole body as text and parses it as an array.
                                        // Malformed JSON is rethrown as IOException, so Retrofit
                                        // reports it as a failed call.
                                        return new JSONArray(body.string());
                                    } catch (JSONException e) {
                                        throw new IOException(e);
                                    }
                                }
                            };
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(API.class);
        }
        return api;
    }
}
