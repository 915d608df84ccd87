/*
 * Retrofit interface for the version JSON and the APK download, both taking absolute URLs.
 */
package com.fenberel.utils.version;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 版本接口与文件下载
 */
public interface VersionService {

    @GET
    Call<VersionInfo> getVersion(@Url String url);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * 版本接口返回的 JSON
     */
    class VersionInfo {
        /** 版本编号, 大于应用的 versionCode 时强制更新 */
        public long versionCode;
        public String versionName;
        /** APK 下载地址 */
        public String downloadUrl;
        /** 更新说明 */
        public String content;
    }
}
