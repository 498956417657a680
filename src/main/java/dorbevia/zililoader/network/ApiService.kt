/*
 * Declares one Retrofit GET whose full URL is passed per call.
 */
package dorbevia.zililoader.network

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Url

interface ApiService {
    @GET
    fun fetchContent(@Url url:String): Observable<String>?
}
