package com.veldeto.smartparent.api;

import retrofit.RestAdapter;

/**
 * Makes Retrofit services for a base URL.
 */
public class ServiceGenerator {

    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        return new RestAdapter.Builder().setEndpoint(baseUrl).build().create(serviceClass);
    }
}
