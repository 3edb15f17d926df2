package com.pelsarix.archive.network.api;

import com.pelsarix.archive.retrofit.response.ChannelListResponse;
import com.pelsarix.archive.retrofit.response.restful.ArchiveSectionResponse;
import com.pelsarix.archive.retrofit.response.restful.DummyResponse;
import com.pelsarix.archive.retrofit.response.restful.SectionListResponse;
import com.pelsarix.archive.retrofit.response.restful.TncListResponse;
import com.pelsarix.archive.retrofit.response.restful.base.BaseModel;
import com.pelsarix.archive.retrofit.response.restful.bean.TimetableBean;
import com.pelsarix.archive.retrofit.response.restful.bean.TncConfirmBean;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The REST endpoints the app calls. Every answer is a BaseModel envelope.
 */
public interface ApiService {

    /**
     * A programme's sections, chosen by the options: search_month (yyyyMM), or direction
     * (forward/backward), limit and start_date.
     */
    @GET("programs/{programId}/sections")
    Call<BaseModel<SectionListResponse>> getSectionList(@Path("programId") int programId, @QueryMap Map<String, String> options);

    /**
     * A channel's programmes from startDate to endDate (both "yyyy-MM-dd", Hong Kong dates), in
     * order of their start.
     */
    @GET("timetable")
    Call<BaseModel<List<TimetableBean>>> getTimetable(@Query("channel_id") int channelId, @Query("start_date") String startDate, @Query("end_date") String endDate);

    /**
     * The stream URLs of a programme's sections on one day (sectionDate "yyyy-MM-dd"), in section
     * order. Only a paid member's token gets them.
     */
    @GET("programs/{programId}/archive")
    Call<BaseModel<ArchiveSectionResponse>> getArchiveSection(@Path("programId") int programId, @Query("section_date") String sectionDate);

    /**
     * The live channels with their names, icons and stream URLs.
     */
    @GET("channels")
    Call<BaseModel<ChannelListResponse>> getChannelList();

    /**
     * The terms to show: a logged-in user's list leaves out those the user confirmed.
     */
    @GET("tnc")
    Call<BaseModel<TncListResponse>> getTncList();

    @POST("tnc/confirm")
    Call<BaseModel<DummyResponse>> confirmTnc(@Body TncConfirmBean tnc);

    @FormUrlEncoded
    @POST("logout")
    Call<BaseModel<DummyResponse>> logout(@Field("token") String token);
}
