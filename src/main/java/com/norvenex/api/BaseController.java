package com.norvenex.api;

import android.os.Handler;
import android.os.Looper;

import com.norvenex.util.UserFunction;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the API controllers: a Retrofit on the server's base URL from the settings. Answers come
 * back on the main thread, as Retrofit gives them on a device.
 */
public abstract class BaseController<T> {

    protected Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(UserFunction.baseURL())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build();
    }

    public abstract void start(T body);
}
