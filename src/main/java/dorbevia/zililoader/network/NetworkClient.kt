/*
 * Fetches a URL's body as text on the IO scheduler and delivers it to a callback on the Android
 * main thread.
 */
package dorbevia.zililoader.network

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

fun fetchText(url: String, callback: (String) -> Unit): Disposable? {

    return Retrofit.Builder().baseUrl("https://mojapp.in/")
        .addConverterFactory(ScalarsConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(ApiService::class.java).fetchContent(url)
        ?.subscribeOn(Schedulers.io())
        ?.observeOn(AndroidSchedulers.mainThread())
        ?.subscribe({
            callback(it)
        },{
            // Any failure reaches the callback as an empty string, so callers can't tell an error
            // from an empty body.
            callback("")
        })
}
