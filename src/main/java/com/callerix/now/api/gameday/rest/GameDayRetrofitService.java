package com.callerix.now.api.gameday.rest;

import com.callerix.now.api.gameday.model.GameDayWeek;

import retrofit.http.GET;

import rx.Observable;

/**
 * Interface between us and the game day API.
 */
public interface GameDayRetrofitService {
    /**
     * This path is resolved against the endpoint of whichever RestAdapter creates this service.
     */
    @GET("/scores.json")
    Observable<GameDayWeek> getCurrentWeekGameDay();
}
