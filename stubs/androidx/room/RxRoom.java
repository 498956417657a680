/*
 * Stand-in for Room's RxJava 2 support (androidx.room.RxRoom in room-rxjava2), which the registry
 * serves only at versions that do not match the Room runtime used here: only the members that the
 * app calls, written from its callers.
 */
package androidx.room;

import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class RxRoom {
    private static final Object CHANGED = new Object();

    /**
     * Runs the query once, then again after each change to the given tables, on the database's
     * executor; the observer on the tables goes when the subscription is cancelled.
     */
    public static <T> Flowable<T> createFlowable(RoomDatabase database, boolean inTransaction, String[] tableNames, Callable<T> callable) {
        Scheduler scheduler = Schedulers.from(inTransaction ? database.getTransactionExecutor() : database.getQueryExecutor());
        Flowable<Object> changes = Flowable.create(emitter -> {
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(Set<String> tables) {
                    if (!emitter.isCancelled()) {
                        emitter.onNext(CHANGED);
                    }
                }
            };
            database.getInvalidationTracker().addObserver(observer);
            emitter.setCancellable(() -> database.getInvalidationTracker().removeObserver(observer));
            emitter.onNext(CHANGED);
        }, BackpressureStrategy.LATEST);
        // Unlike Room, which skips a query result of null, map here fails the stream with a
        // NullPointerException.
        return changes.subscribeOn(scheduler).unsubscribeOn(scheduler).observeOn(scheduler).map(change -> callable.call());
    }

    /** Runs the query once for each subscriber. */
    public static <T> Single<T> createSingle(Callable<T> callable) {
        return Single.fromCallable(callable);
    }
}
