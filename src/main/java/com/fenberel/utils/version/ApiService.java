/*
 * Builds one Retrofit instance, with Gson for JSON bodies, when the class loads. getService
 * returns a proxy implementing the given interface over it.
 */
package com.fenberel.utils.version;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 服务工厂; 接口方法都用 @Url 传完整地址, 基础地址只是 Retrofit 的必填项
 */
public class ApiService {

    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://localhost/")
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    public static <T> T getService(Class<T> service) {
        return retrofit.create(service);
    }
}
