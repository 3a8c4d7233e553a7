package com.norvenex.api;

import com.norvenex.util.UserFunction;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the API controllers: a Retrofit on the server's base URL from the settings.
 */
public abstract class BaseController<T> {

    protected Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(UserFunction.baseURL())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public abstract void start(T body);
}
