package com.d6.lib.coupons.model.api.wigroup;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services for the coupon API. Each request carries the API user and password as
 * HTTP Basic credentials and, when one is given, the user reference in a userRef header.
 */
public class ApiClientGenerator {

    public static final String WIGROUP_BASE_URL = "http://coupons.wigroup.example/";

    public static <S> S createService(Class<S> serviceClass, String apiUser, String apiPassword, final String userRef) {
        final String credentials = Credentials.basic(apiUser, apiPassword);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder()
                                .header("Authorization", credentials);
                        if (userRef != null) {
                            builder.header("userRef", userRef);
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WIGROUP_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(serviceClass);
    }
}
